package net.teldetra;

/**
 * The address of the default router, looked up through ServiceLocator by PortMapper.
 */
public interface NetworkInfo2 {
    /**
     * IPv4 address in Android's int order: the low byte is the first octet.
     */
    int getIpAddress();
}
