/*
 * Runs one VoIP media session over UDP. An IceAgent gathers candidates, and when it selects a
 * pair, onPairSelected takes over its socket, starts the audio engine and a playback thread, and
 * arms keep-alives. Captured audio is cut into 320-byte frames, encoded, optionally EAX-encrypted
 * and sent. Incoming packets are either keep-alive STUN messages or audio that is decrypted,
 * decoded and queued for the playback thread. stopAll tears everything down.
 */
package unnamed;

import app.inflate.CircularBuffer;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import javax.crypto.spec.SecretKeySpec;
import net.teldetra.PacketListener;
import net.teldetra.PortMapper;
import net.teldetra.StunHeader;
import net.teldetra.StunMessage;
import net.teldetra.UdpSocket;
import otr.CipherResult;
import otr.DataEncryptor;

public class VoipManager implements PacketListener, IceListener{

    /**
     * Set only once a pair is selected and its socket is connected; it gates sending, receiving
     * and keep-alive.
     */
    public boolean connected;

    private Timer stunTimer;
    private Timer keepAliveTimer;
    private Thread sendThread;
    private UdpSocket udpSocket;
    private String logTag = "VoIP Service";
    /**
     * Counts keep-alive timeouts since the last keep-alive received; the second timeout reports
     * connection loss.
     */
    private int keepAliveCount;
    private IceAgent engine = new IceAgent();
    /**
     * Held weakly, so the caller must keep its own reference. The callbacks dereference this field
     * directly, so setListener must run before the agent reports.
     */
    private WeakReference listener;
    private CircularBuffer playbackBuffer;
    private CircularBuffer captureBuffer;
    /**
     * Drives the playback thread's loop; it is volatile so that clearing it in stopEngine ends
     * that thread.
     */
    private volatile boolean started;

    private AudioEngine codec;

    private DataEncryptor decryptor;
    private DataEncryptor encryptor;
    private SecretKeySpec secretKey;
    private boolean encrypted;

    public VoipManager(){
        engine.setDelegate(this);
        try {
            // If creation fails, the exception is only printed and codec stays null, so every
            // later audio call throws NullPointerException.
            codec = (AudioEngine) ServiceLocator.create(AudioEngine.class);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    private void sendEncoded(byte[] encoded){
        // Encryption needs setSecretKey to have been called first. A packet that fails to encrypt
        // is logged and dropped.
        if(encrypted){
            try {
                byte[] encrypted = encryptor.encryptEax(encoded).getBytes();
                sendToNetwork(encrypted);
            } catch (GeneralSecurityException e) {
                Log2.debug("Exception in encrypt for VoIP Data " + e);
            }
        } else{
            sendToNetwork(encoded);
        }
    }

    private void onVoiceDataReceived(byte[] data){
        // Packets shorter than 10 bytes are ignored.
        if(data.length >= 10){

            // A 20-byte STUN message of type TYPE_0010 counts as a keep-alive. It restarts the
            // 10-second timeout, zeroes the miss count, and is never played.
            if(data.length == 20){
                byte[] type = new byte[2];
                System.arraycopy(data,0,type,0,2);
                if(StunMessage.isStunMessage(data) && Arrays.equals(type, StunHeader.TYPE_0010)){
                    resetKeepAlive();
                    keepAliveCount = 0;
                    Log2.debug("Get stun binding indication to keep-alive ");
                    return;
                }
            }

            if(encrypted){
                CipherResult encrypted = new CipherResult(data);
                try {
                    // A packet that fails to decrypt is dropped.
                    data = decryptor.decryptEax(encrypted);
                } catch (GeneralSecurityException e) {
                    Log2.debug("Exception in decrypt of VoIP data " + e);
                    return;
                }
            }
            codec.decode(data, new AudioEngine.Callback() {
                @Override
                public void onData(byte[] pcm) {
                    if(pcm != null && pcm.length > 0){
                        // A decoded frame that does not fit in the playback buffer is dropped
                        // whole rather than written in part.
                        if(playbackBuffer.getFreeSpace() < pcm.length){
                            Log2.debug("circular buffer not enough space to write");
                        } else{
                            playbackBuffer.write(pcm);
                        }
                    } else{
                        Log2.debug(logTag,"Speex to PCM decode failed");
                    }
                }
            });
        }
    }

    public void setMicEnabled(boolean value){
        // Reaches the ICE agent only before streaming starts; once started is set, this method and
        // stopMic do nothing.
        if(!started){
            engine.prepareChecks(value);
        }
    }

    public void stopMic(){
        if(!started){
            engine.startChecks();
        }
    }

    private void stopEngine(){
        if(started){
            Log2.debug(logTag, "stop VoIP");
            started = false;
        }
        codec.stop();
    }

    public void startCodec(){
        codec.startRingback();
    }

    public void startSpeaker(){
        codec.routeToSpeaker();
    }

    public void stopSpeaker(){
        codec.routeToEarpiece();
    }

    public void startCapture(){
        codec.resume();
    }

    public void stopCapture(){
        codec.pause();
    }

    public void stopCodec(){
        codec.stopRingback();
    }

    public void setListener(VoipListener listener) {
        this.listener = new WeakReference(listener);
    }

    /**
     * Order matters: streaming stops and the socket closes while connected is still true, then the
     * ICE agent is dropped, routing returns to the earpiece and capture resumes. Next, started is
     * cleared so the playback thread exits, ringback and timers stop, and the keys are forgotten.
     * Nulling sendThread does not stop that thread; it exits because started is false.
     */
    public void stopAll(){
        Log2.debug("stop all");
        stopStreaming();
        udpSocket = null;
        if(engine != null) {
            engine.cleanUp();
            engine = null;
        }
        stopSpeaker();
        startCapture();
        stopEngine();
        stopCodec();
        cancelTimers();
        keepAliveCount = 0;
        if(sendThread != null){
            sendThread = null;
        }

        decryptor = null;
        encryptor = null;
        secretKey = null;
        encrypted = false;
    }

    private void stopStreaming(){
        if(connected){
            connected = false;
            if(udpSocket != null) {
                udpSocket.close();
            }
        }
    }

    @Override
    public void onPacketReceived(UdpSocket socket, byte[] data, String address, int port) {
        Log2.debug(logTag, "Received voice Data");
        // Packets arriving before connection or after teardown are ignored.
        if(connected){
            onVoiceDataReceived(data);
        }
    }

    @Override
    public void onPacketSent(UdpSocket udpSocket, byte[] bytes) {

    }

    private void sendToNetwork(byte[] bytes){
        // Sends nothing unless connected with a socket; a failed send is logged and the packet is
        // dropped.
        if(connected && udpSocket != null){
            try {
                udpSocket.sendPacket(bytes);
            } catch (IOException e) {
                Log2.warn("VoIP - Can't not send data via UDP");
                e.printStackTrace();
            }
        }
    }

    public void flushEngine(){
        engine.gatherCandidates();
    }

    @Override
    public void onCandidates(List list) {

        VoipListener l = (VoipListener) listener.get();
        if(l != null){
            l.onContactsChanged(list);
        }
    }

    @Override
    public void onFailure() {
        // An ICE failure reaches the listener as onConnected().
        VoipListener l = (VoipListener) listener.get();
        if(l != null){
            l.onConnected();
        }
    }

    @Override
    public void onPairSelected(UdpSocket socket, PortMapper mapper, String addr, int port) {
        // Acts only on the first selected pair; later calls while connected are ignored.
        if(!connected){
            VoipListener l = (VoipListener) listener.get();
            if(l != null){
                l.onConnecting();
            }
            // The ICE agent is discarded here, so setServer must recreate it before any agent
            // setter is used again.
            engine.cleanUp();
            engine = null;
            udpSocket = socket;
            // A null socket or an unresolved host aborts with onConnected() and leaves connected
            // false, so no audio or keep-alive starts.
            if(socket == null) {
                Log2.debug("udp socket was null" + this.getClass().getName());
                if (l != null) {
                    l.onConnected();
                }
                return;
            }
            socket.setDelegate(this);
            try {
                socket.connect(addr, port);
                Log2.debug(String.format("Connected to host %s port %d", addr, port));
            } catch (UnknownHostException e) {
                Log2.debug(String.format("Cannot connect to host %s port %d", addr, port));
                socket.close();
                if (l != null) {
                    l.onConnected();
                }
                return;
            }
            // Both buffers hold 32768 bytes and are recreated for each session.
            playbackBuffer = new CircularBuffer(32768);
            captureBuffer = new CircularBuffer(32768);

            codec.setListener(new AudioEngine.Listener() {
                @Override
                public void onAudio(byte[] data) {
                    captureBuffer.write(data);
                    // Only one 320-byte frame is taken per callback. For example, two 200-byte
                    // callbacks leave 200 and then 400 bytes buffered, so the second encodes one
                    // frame and keeps 80 bytes.
                    if(captureBuffer.getSize() >= 320){
                        byte[] pcm = new byte[320];
                        captureBuffer.read(pcm);
                        codec.encode(pcm, new AudioEngine.Callback() {
                            @Override
                            public void onData(byte[] encoded) {
                                if(encoded != null && encoded.length > 0){
                                    sendEncoded(encoded);
                                } else{
                                    Log2.debug(logTag, "PCM to Speex encoding failed");
                                }
                            }
                        });
                    }
                }
            });
            // started must be true before the thread starts, or its loop exits at once. connected
            // must be true before startKeepAlive, because sendStunBinding checks it.
            codec.start();
            started = true;
            connected = true;
            sendThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while(started){
                        // Each pass reads everything currently buffered and plays it. An empty
                        // buffer gives a zero-length read, and nothing is played.
                        byte[] pcm = new byte[playbackBuffer.getSize()];
                        Log2.debug("Circular buffer available data to read " + pcm.length);
                        if(playbackBuffer.read(pcm) > 0){
                            codec.playAudio(pcm);
                        }
                    }
                }
            });
            sendThread.start();
            startKeepAlive();
        }
    }

    private void startKeepAlive() {
        // Sends the first binding now, which also begins the 5-second resend cycle, and arms the
        // first 10-second timeout.
        sendStunBinding();
        keepAliveTimer = new Timer();
        keepAliveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onKeepAliveTimeout();
            }
        }, 10000);
    }

    private void scheduleStunRetry() {
        // Cancels the pending resend so that only one cycle runs. Each resend schedules the next,
        // repeating every 5 seconds while connected.
        if(stunTimer != null){
            stunTimer.cancel();
        }
        stunTimer = new Timer();
        stunTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendStunBinding();
            }
        }, 5000);
    }

    private void resetKeepAlive() {
        // Replaces the keep-alive timer with a fresh 10-second one. It runs on each keep-alive
        // received and after the first miss.
        if(keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer.purge();
        }
        keepAliveTimer = new Timer();
        keepAliveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onKeepAliveTimeout();
            }
        }, 10000);
    }

    private void cancelTimers(){
        if(keepAliveTimer != null){
            keepAliveTimer.cancel();
            keepAliveTimer.purge();
        }
        if(stunTimer != null){
            stunTimer.cancel();
            stunTimer.purge();
        }
    }

    public void setRemoteCandidates(List canidadtes){
        engine.setRemoteCandidates(canidadtes);
    }

    public void setRemotePassword(String password){
        engine.setRemotePassword(password);
    }

    public void setRemoteUfrag(String ufrag){
        engine.setRemoteUfrag(ufrag);
    }

    public void setServer(String server){
        // The only method that recreates the ICE agent after stopAll or pair selection, so call it
        // before the other agent setters.
        if(engine == null){
            engine = new IceAgent();
            engine.setDelegate(this);
        }
        engine.setServer(server);
    }

    public void setPassword(String password){
        engine.setPassword(password);
    }

    public void setLocalUfrag(String ufrag){
        engine.setLocalUfrag(ufrag);
    }

    public void startCodecEncoding(){
        codec.startRingtone();
    }

    public void stopCodecEncoding(){
        codec.stopRingtone();
    }

    public void setEncrypted(boolean value){
        encrypted = value;
    }

    public void setSecretKey(SecretKeySpec key){
        // Encryptor and decryptor are built from the same key, so this side decrypts with the key
        // it encrypts with.
        secretKey = key;
        encryptor = new DataEncryptor(secretKey);
        decryptor = new DataEncryptor(secretKey);
    }

    private void sendStunBinding(){
        // Sends nothing before connection or after teardown, which ends the resend cycle. A null
        // socket reports onConnected() and schedules no retry, while a failed send is printed but
        // still schedules the retry.
        if (connected) {
            byte[] data = StunMessage.createEmpty().toBytes();
            VoipListener l = (VoipListener) listener.get();
            if(udpSocket == null) {
                Log2.debug("udp socket was null" + this.getClass().getName());
                if (l != null) {
                    l.onConnected();
                }
                return;
            }
            try {
                udpSocket.sendPacket(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
            scheduleStunRetry();
        }
    }

    private void onKeepAliveTimeout() {
        if (connected) {
            // For example, with the last keep-alive at 0 s, the timeout at 10 s sets the count to
            // 1 and rearms. The timeout at 20 s reaches 2 and reports onConnectionLost without
            // rearming.
            keepAliveCount++;
            if (keepAliveCount >= 2) {
                VoipListener l = (VoipListener) listener.get();
                if (l != null) {
                    l.onConnectionLost();
                }
            } else {
                resetKeepAlive();
            }
        }
    }
}
