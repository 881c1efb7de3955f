package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import android.media.AudioTrack;
import net.teldetra.StunResponder;

@RunWith(RobolectricTestRunner.class)
public class VoipManagerTest {
    private StunResponder stun;
    /** Set when a played frame holds sound rather than silence. */
    private final CountDownLatch heard = new CountDownLatch(1);

    /** One end of a call and what its manager reported. */
    static class End implements VoipListener {
        final VoipManager voip = new VoipManager();
        final String ufrag;
        final CountDownLatch gathered = new CountDownLatch(1);
        final CountDownLatch connected = new CountDownLatch(1);
        volatile List candidates;

        End(String ufrag, SecretKeySpec key) {
            this.ufrag = ufrag;
            voip.setServer("localhost");
            voip.setLocalUfrag(ufrag);
            voip.setPassword("password-" + ufrag);
            voip.setListener(this);
            voip.setSecretKey(key);
            voip.setEncrypted(true);
        }

        public void onContactsChanged(List contacts) {
            candidates = contacts;
            gathered.countDown();
        }

        public void onConnecting() {
            connected.countDown();
        }

        public void onConnected() {
        }

        public void onConnectionLost() {
        }
    }

    @Before
    public void setUp() throws Exception {
        stun = new StunResponder();
        IceAgent.stunHost = "127.0.0.1";
        IceAgent.stunPort = stun.getPort();
        ServiceLocator.registerFactory(AudioEngine.class, new OtrException() {
            public Object create() {
                return new AndroidAudio(RuntimeEnvironment.getApplication());
            }
        });
        // the microphones hear a 400 Hz tone, one 20 ms frame at a time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int sample;

            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 400 * sample / 8000.0));
                    data[i] = (byte) value;
                    data[i + 1] = (byte) (value >> 8);
                }
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            public void onAudioDataWritten(AudioTrack track, byte[] data, android.media.AudioFormat format) {
                for (int i = 0; i + 1 < data.length; i += 2) {
                    if (Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))) > 1000) {
                        heard.countDown();
                        return;
                    }
                }
            }
        });
    }

    @After
    public void tearDown() {
        stun.close();
        ShadowAudioRecord.clearSource();
    }

    private static void connect(End a, End b) throws InterruptedException {
        a.voip.flushEngine();
        b.voip.flushEngine();
        assertTrue(a.gathered.await(20, TimeUnit.SECONDS));
        assertTrue(b.gathered.await(20, TimeUnit.SECONDS));
        a.voip.setRemoteCandidates(b.candidates);
        a.voip.setRemoteUfrag(b.ufrag);
        a.voip.setRemotePassword("password-" + b.ufrag);
        b.voip.setRemoteCandidates(a.candidates);
        b.voip.setRemoteUfrag(a.ufrag);
        b.voip.setRemotePassword("password-" + a.ufrag);
        a.voip.setMicEnabled(true);
        b.voip.setMicEnabled(false);
        a.voip.stopMic();
        b.voip.stopMic();
        assertTrue(a.connected.await(20, TimeUnit.SECONDS));
        assertTrue(b.connected.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void encryptedVoiceReachesThePeer() throws Exception {
        SecretKeySpec key = new SecretKeySpec(new byte[16], "AES");
        End a = new End("aaaa", key);
        End b = new End("bbbb", key);
        connect(a, b);

        assertTrue(heard.await(10, TimeUnit.SECONDS));
        a.voip.stopAll();
        b.voip.stopAll();
    }

    @Test
    public void framesSealedWithAnotherKeyAreDropped() throws Exception {
        End a = new End("aaaa", new SecretKeySpec(new byte[16], "AES"));
        byte[] other = new byte[16];
        other[0] = 1;
        End b = new End("bbbb", new SecretKeySpec(other, "AES"));
        connect(a, b);

        assertFalse(heard.await(3, TimeUnit.SECONDS));
        a.voip.stopAll();
        b.voip.stopAll();
    }
}
