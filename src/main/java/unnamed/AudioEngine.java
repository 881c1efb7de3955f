package unnamed;

/**
 * The device's voice path for a call: microphone capture, speech coding, playback, audio routing,
 * and the ringback and ringtone sounds. VoipManager looks it up through ServiceLocator.
 */
public interface AudioEngine {

    /**
     * Receives each chunk of captured PCM.
     */
    interface Listener {
        void onAudio(byte[] pcm);
    }

    /**
     * Receives the result of one encode or decode.
     */
    interface Callback {
        void onData(byte[] data);
    }

    void setListener(Listener listener);

    void start();

    void stop();

    void playAudio(byte[] pcm);

    void routeToEarpiece();

    void routeToSpeaker();

    void encode(byte[] pcm, Callback callback);

    void decode(byte[] encoded, Callback callback);

    /**
     * Mutes the microphone: captured audio is dropped until resume.
     */
    void pause();

    void resume();

    void startRingback();

    void stopRingback();

    void startRingtone();

    void stopRingtone();
}
