package stax.base;

import java.util.HashMap;

/**
 * Base class for configuration objects: holds the table of known
 * property names and the bit masks of the configuration flags.
 */
public abstract class StaxPropertyBase
{
    /**
     * Known and accepted properties for the base class, and
     * their flag/index values.
     */
    final static HashMap knownProperties = new HashMap(16);

    /**
     * Property index: implementation name.
     */
    final static int PROP_IMPL_NAME = 1;

    /**
     * Property index: implementation version.
     */
    final static int PROP_IMPL_VERSION = 2;
 
    /**
     * Property index: XML 1.1 support.
     */
    final static int PROP_SUPPORTS_XML11 = 3;

    /**
     * Property index: xml:id support.
     */
    final static int PROP_SUPPORTS_XML_ID = 4;

    static {
        // Each name maps to one of the PROP_ indexes, and several names may share an index, so
        // lookups must go through this table rather than compare names.
        knownProperties.put("org.codehaus.stax2.implName", Integer.valueOf(PROP_IMPL_NAME));
        knownProperties.put("org.codehaus.stax2.implVersion", Integer.valueOf(PROP_IMPL_VERSION));
        knownProperties.put("org.codehaus.stax2.supportsXml11", Integer.valueOf(PROP_SUPPORTS_XML11));
        knownProperties.put("org.codehaus.stax2.supportXmlId", Integer.valueOf(PROP_SUPPORTS_XML_ID));
        // The JDK name of the implementation name property maps to the same index
        knownProperties.put("http://java.sun.com/xml/stream/properties/implementation-name", Integer.valueOf(PROP_IMPL_NAME));
    }

    /*
    ////////////////////////////////////////
    // Standard information
    ////////////////////////////////////////
     */

    /**
     * Bit mask of the flags that are currently enabled.
     */
    protected int mCfgFlags;

    /**
     * This bit mask determines which of the flags have been set explicitly:
     * values are added whenever new settings are made.
     */
    protected int mCfgFlagsSet;

    /**
     * Both arguments are bit masks of flags, not PROP_ indexes, and are stored as given.
     */
    protected StaxPropertyBase(int flags, int flagsSet)
    {
        mCfgFlags = flags;
        mCfgFlagsSet = flagsSet;
    }

    /*
    ////////////////////////////////////////
    // Public API
    ////////////////////////////////////////
     */

    /**
     * Checks that the property is known; unknown names are rejected.
     * Known properties are not handled here, so false is returned.
     */
    public boolean validateProperty(String name, Object value)
    {
        // The value is never examined: a known name returns false, meaning it is not handled here,
        // and an unknown or null name throws IllegalArgumentException.
        Integer I = (Integer) knownProperties.get(name);

        if (I != null) {
            return false;
        } else {
            throw new IllegalArgumentException("Unrecognized property '"+name+"'");
        }
    }

    protected final boolean isFlagSet(int flagId)
    {
        // True if any bit of flagId is enabled, so a mask with several bits passes when just one
        // of them is on.
        return (mCfgFlags & flagId) != 0;
    }

    protected final void setFlag(int flagId, boolean state)
    {
        if (state) {
            mCfgFlags |= flagId;
        } else {
            mCfgFlags &= ~flagId;
        }
        // Recorded as explicitly set whether enabled or disabled, so a cleared flag can be told
        // apart from one never touched.
        mCfgFlagsSet |= flagId;
    }
}
