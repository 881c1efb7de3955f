package xmlpull.validation;

import xmlpull.LocationInfo;
import xmlpull.XmlPullParserException2;

/**
 * 
 * Signals that something is wrong with the xml. The context is required and
 * describes where the problem was found.
 * 
 */
public class ValidationException extends XmlPullParserException2 {
    protected ValidationInfo context;

    protected ValidationException(ValidationInfo context, String message, LocationInfo location) {
        super(message, location);
        if (context == null) {
            throwNullArgument();
        }
        this.context = context;
    }

    protected ValidationException(ValidationInfo context, String message) {
        super(message);
        if (context == null) {
            throwNullArgument();
        }
        this.context = context;
    }

    public ValidationInfo getContext() {
        return context;
    }

    protected static void throwNullArgument() throws RuntimeException {
        throw new IllegalArgumentException("Validation problem argument can not be null");
    }
}
