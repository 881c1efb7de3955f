package unnamed;

/**
 * Receives the text messages sent to this phone while it is open, in the order they arrive.
 */
public interface SmsService {
    void setListener(StickerListener listener);

    /** The port messages are received on; 0 for plain text messages. */
    int getPort();

    boolean hasMessages();

    Sms nextMessage();

    void close();

    /** A received text message. */
    class Sms {
        private final String message;

        public Sms(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
