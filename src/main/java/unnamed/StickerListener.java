package unnamed;

/**
 * Told by the SmsService of what happens to the messages it waits for.
 */
public interface StickerListener {
    /** A message has arrived. */
    void onCatalogReady();

    /** No more messages can be received. */
    void onStickersChanged();
}
