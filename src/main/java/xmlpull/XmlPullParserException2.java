package xmlpull;

/**
 * This exception is thrown to signal XML Pull Parser related faults.
 * 
 */
public class XmlPullParserException2 extends Exception {
    protected LocationInfo location;
    protected Throwable detail;

    /**
     * Default no-args constructor.
     */
    public XmlPullParserException2() {
        super();
    }

    /**
     * Create a new exception with a message and without LocationInfo.
     * @param message the message for the exception.
     */
    public XmlPullParserException2(final String message) {
        super(message);
    }

    public XmlPullParserException2(Throwable detail) {
        super(detail);
        this.detail = detail;
    }

    public XmlPullParserException2(final String message, final Throwable detail) {
        super(message, detail);
        this.detail = detail;
    }

    /**
     * Create a new exception with LocationInfo and a message.
     * @param message the message for the exception.
     * @param location the location for the exception.
     */
    public XmlPullParserException2(final String message, final LocationInfo location) {
        super("ParseError at [row,col]:[" + location.getLineNumber() + "," +
            location.getColumnNumber() + "]\nMessage: " + message);
        this.location = location;
    }

	/**
	 * Return the associated LocationInfo if there is one.
	 *
	 * @return The location of the exception.
	 */
	public LocationInfo getLocation() {
        return location;
    }


}
