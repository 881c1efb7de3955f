package xmlpull.impl;

import xmlpull.LocationInfo;

/**
 * 
 * The extended location interface.
 * 
 */
public interface ExtendedLocation extends LocationInfo {

    /**
     * An unknown location implementation singleton.
     */
    public static final ExtendedLocation UNKNOWN = new UnknownLocation();
}
