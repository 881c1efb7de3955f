/*
 * Parser exceptions whose message is followed by the place where the error arose. The raw text is
 * kept apart so getMessage can join it with the location, and toString reuses getMessage.
 */
package stax.base;

import xmlpull.LocationInfo;
import xmlpull.XmlPullParserException2;

/**
 * Exception whose message is followed by a description of its location,
 * when a {@link LocationInfo} is available via {@link #getLocation}.
 */
public class LocatedException
    extends XmlPullParserException2
{
    /**
     * Raw message without location text; getMessage builds from this, not from the superclass
     * message.
     */
    final String message;

    /*
    /////////////////////////////////////////////////////
    // Life-cycle
    /////////////////////////////////////////////////////
     */

    public LocatedException(String message)
    {
        super(message);
        this.message = message;
    }

    public LocatedException(Throwable th)
    {
        super(th.getMessage(), th);
        this.message = th.getMessage();
        // initCause throws IllegalStateException once a cause is set, so it is only called when
        // the superclass constructor did not record one.
        if (th != null && getCause() == null) {
            initCause(th);
        }
    }

    public LocatedException(String message, LocationInfo location)
    {
        super(message, location);
        this.message = message;
    }

    /*
    /////////////////////////////////////////////////////
    // Public API overrides
    /////////////////////////////////////////////////////
     */

    public String getMessage()
    {
        String msg = describeLocation();
        if (msg == null) {
            msg = super.getMessage();
        } else {
            StringBuilder sb = new StringBuilder(message.length() + msg.length() + 20);
            sb.append(message);
            sb.append('\n');
            sb.append(" at ").append(msg);
            msg = sb.toString();
        }
        return msg;
    }

    public String toString()
    {
        return getClass().getName() + ": " + getMessage();
    }

    /*
    /////////////////////////////////////////////////////
    // Internal methods
    /////////////////////////////////////////////////////
     */

    protected String describeLocation()
    {
        // With no location, getMessage falls back to the superclass message.
        LocationInfo loc = getLocation();
        if (loc == null) {
            return null;
        }
        return loc.toString();
    }
}
