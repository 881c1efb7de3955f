package xmlpull.impl;

/**
 * The class for a location that is unknown.
 * 
 */
final class UnknownLocation implements ExtendedLocation {
    @Override
    public int getColumnNumber() {
        return -1;
    }

    @Override
    public int getLineNumber() {
        return -1;
    }
}
