/*
 * Two-way voice audio for calls at 8000 Hz mono 16-bit PCM, plus Speex encoding and decoding and
 * looping ring sounds. start() opens a recorder whose thread hands raw frames to the listener, and
 * a player thread that drains bytes queued by playAudio into an AudioTrack; both loops run while
 * the volatile recording flag is true. bufferLock guards the pending byte buffer and the track,
 * and is also the monitor that playAudio and stop notify to wake the player thread. stop() tears
 * this down, releases any ring player, restores normal audio mode and resumes music that a ring
 * sound paused.
 */
package unnamed;

import app.resources.AppResources;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AndroidAudio implements AudioEngine {

  private AudioRecord audioRecord = null;
  private AudioTrack audioTrack;
  private Thread recordThread;
  private Thread playThread;
  private AudioEngine.Listener listener;
  private MediaPlayer ringPlayer;
  /**
   * Volatile because the record and play threads read it while stop clears it on the caller's
   * thread.
   */
  private volatile boolean recording = false;
  private String logTag = "AndroidAudioUtil";
  public final Object bufferLock = new Object();
  private Context context;
  private int frameMs = 20;
  private int channels = 2;
  /**
   * With frameMs 20 and channels 2 this is 20 * 20 * 2 * 2 = 1600 bytes, used as the AudioTrack
   * buffer size.
   */
  private int bufferSize = frameMs * frameMs * channels * 2;

  /**
   * Decoded PCM waiting for playback; playAudio writes it and the play thread empties it, both
   * only while holding bufferLock.
   */
  private ByteArrayOutputStream pending = new ByteArrayOutputStream();
  private AudioManager audioManager;
  private boolean paused = false;
  private boolean musicWasPlaying = false;

  /**
   * Jobs sit here only between the add and the drain inside encode or decode.
   */
  private ConcurrentLinkedQueue encodeQueue = new ConcurrentLinkedQueue();
  private ConcurrentLinkedQueue decodeQueue = new ConcurrentLinkedQueue();
  private final SpeexEncoder encoder = new SpeexEncoder();
  private final SpeexDecoder decoder = new SpeexDecoder();

  private final Object encodeLock = new Object();
  private final Object decodeLock = new Object();

  public AndroidAudio(Context applicationContext) {
    if (applicationContext == null) {
      throw new NullPointerException("AndroidClipboard.ctor");
    }
    this.context = applicationContext;
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    audioManager.setMode(AudioManager.MODE_NORMAL);
    // Narrowband mode 0, quality 10, 8000 Hz, one channel, matching the recorder format so raw
    // frames can be encoded directly.
    encoder.init(0, 10, 8000, 1);
    // Same mode, rate and channel count as the encoder, with perceptual enhancement off.
    decoder.init(0, 8000, 1, false);
  }

  @Override
  public void setListener(Listener listener) {
    this.listener = listener;
  }

  @Override
  public void start() {
    setCallAudioMode();

    // The VOICE_COMMUNICATION source exists from API 11; older devices fall back to the VOICE_CALL
    // source.
    if (Build.VERSION.SDK_INT >= 11) {
      audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
          AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 2048);
    } else {
      audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_CALL, 8000,
          AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 2048);
    }

    // start recording
    try {
      audioRecord.startRecording();
      // If startRecording throws, recording stays false, so both threads started below leave their
      // loops at once.
      recording = true;
    } catch (Exception e) {
      Log2.error(e.getMessage());
    }
    recordThread = new Thread(new Runnable() {
      public void run() {
        // 320 bytes is 160 16-bit samples, one 20 ms frame at 8000 Hz mono.
        byte[] buffer = new byte[320];
        while (recording) {
          int read = audioRecord.read(buffer, 0, buffer.length);
          if (read >= 1) {
            // Pause only stops delivery to the listener; the recorder keeps reading and those
            // frames are dropped.
            if (listener != null && !paused) {
              // The same array is reused for every read, so the listener has to consume or copy
              // the frame before the next read overwrites it.
              listener.onAudio(buffer);
            }
          }
        }
        return;
      }
    });

    recordThread.start();

    audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000,
        AudioFormat.CHANNEL_OUT_MONO,
        AudioFormat.ENCODING_PCM_16BIT, bufferSize,
        AudioTrack.MODE_STREAM);
    audioTrack.play();

    playThread = new Thread(new Runnable() {
      public void run() {
        Log2.debug(logTag, "thread id : " + Thread.currentThread().getId());
        while (recording) {

          synchronized (bufferLock) {

            // Taking and clearing the whole buffer in one locked step means each byte added by
            // playAudio is written to the track once and in order.
            byte[] audio = pending.toByteArray();

            pending.reset(); // clean baos

            // Sleeps only when nothing was queued; wait releases bufferLock so playAudio can
            // append, and stop clears recording before notifying so the loop ends after waking.
            if (recording && (audio == null || audio.length == 0)) {
              try {
                // Waits until playAudio or stop notifies.
                bufferLock.wait();
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }

            // The write runs under bufferLock so stop cannot release the track in the middle of
            // it; an IllegalStateException from a track that was just stopped is ignored.
            if (audioTrack != null && audio != null) {
              try {
                int retval = audioTrack.write(audio, 0, audio.length);
                Log2.debug(logTag, "audio track write : " + retval + "samples'");
              } catch (IllegalStateException e) {
                // audiotrack play have just stoped
              }
            }
          }
        }
        return;
      }
    });
    playThread.start();
  }

  @Override
  public void stop() {
    if (audioRecord != null) {
      synchronized (bufferLock) {
        // Clearing the flag under the lock and then notifying wakes the play thread if it is
        // waiting for data, so it sees recording is false.
        recording = false;
        bufferLock.notify();
      }
      try {
        // Only the record thread is joined; it exits after its current read once recording is
        // false.
        recordThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      recordThread = null;
      playThread = null;
      try {
        audioRecord.stop();
      } catch (IllegalStateException e) {
        Log2.error(e.getMessage());
      }
      audioRecord.release();
      audioRecord = null;
      // Stopping and releasing under bufferLock keeps this from overlapping a write in the play
      // thread.
      synchronized (bufferLock) {
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
      }
      // Dropped here, so a later start needs setListener again before frames are delivered.
      listener = null;
      encodeQueue.clear();
      decodeQueue.clear();
      pending.reset();
    }
    // Runs even if start was never called, so stop also ends ring sounds and resets the audio
    // mode.
    audioManager.setMode(AudioManager.MODE_NORMAL);
    if (ringPlayer != null) {
      ringPlayer.release();
      ringPlayer = null;
    }
    resumeMusicPlayer();
  }

  @Override
  public void playAudio(byte[] data) {
    synchronized (bufferLock) {
      try {
        // Everything appended since the play thread's last pass goes out in a single AudioTrack
        // write.
        pending.write(data);
        bufferLock.notify();
      } catch (IOException e) {
        Log2.debug(logTag, "Can't add data to baos " + e);
      }
    }
  }

  @Override
  public void routeToEarpiece() {
    // Earpiece output needs the call audio mode as well as speakerphone off; speaker routing only
    // flips the speakerphone flag.
    setCallAudioMode();
    audioManager.setSpeakerphoneOn(false);
  }

  @Override
  public void routeToSpeaker() {
    audioManager.setSpeakerphoneOn(true);
  }

  @Override
  public void encode(final byte[] data, final Callback callback) {
    // The lock makes each encode run its job at once on the caller's thread, one at a time, since
    // the single SpeexEncoder keeps state between frames; the callback also runs on that thread
    // while encodeLock is held.
    synchronized (encodeLock) {
      encodeQueue.add(new Runnable() {
        public void run() {
          encoder.processData(data, 0, data.length);
          byte[] result = new byte[encoder.getProcessedDataByteSize()];
          encoder.getProcessedData(result, 0);
          callback.onData(result);
        }
      });

      drainEncodeQueue();
    }
  }

  private void drainEncodeQueue() {
    Runnable job;
    while ((job = (Runnable) encodeQueue.poll()) != null) {
      job.run();
    }
  }

  @Override
  public void decode(final byte[] data, final Callback callback) {
    synchronized (decodeLock) {
      decodeQueue.add(new Runnable() {
        public void run() {
          try {
            // A corrupt packet is printed and the callback is not called for that frame.
            decoder.processData(data, 0, data.length);
            byte[] result = new byte[decoder.getProcessedDataByteSize()];
            decoder.getProcessedData(result, 0);
            callback.onData(result);
          } catch (StreamCorruptedException e) {
            e.printStackTrace();
          }
        }
      });

      drainDecodeQueue();
    }
  }

  private void drainDecodeQueue() {
    Runnable job;
    while ((job = (Runnable) decodeQueue.poll()) != null) {
      job.run();
    }
  }

  @Override
  public void pause() {
    // Affects only frame delivery in the record thread; playback and recording keep running.
    if (!paused) {
      paused = true;
    }
  }

  @Override
  public void resume() {
    if (paused) {
      paused = false;
    }
  }

  @Override
  public void startRingback() {
    // Music is paused before switching to call mode; stop later resumes it only if this pause
    // actually happened.
    pauseMusicPlayer();
    
    setCallAudioMode();
    
    AssetFileDescriptor afd = context.getResources().openRawResourceFd(AppResources.RawIds.outgoing_ringing_sound);
    // Any earlier player, from ringback or ringtone, is released before being replaced, so at most
    // one ring player is held.
    if (ringPlayer != null) {
      ringPlayer.release();
    }
    ringPlayer = new MediaPlayer();
    ringPlayer.reset();
    ringPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
    ringPlayer.setLooping(true);
    try {
      ringPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
      // The descriptor is closed once the data source is set.
      afd.close();
      ringPlayer.prepare();
    } catch (IOException e) {
      e.printStackTrace();
    }
    ringPlayer.start();
  }

  private void setCallAudioMode() {
    if (Build.VERSION.SDK_INT >= 11) {
      audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    } else {
      audioManager.setMode(AudioManager.MODE_IN_CALL);
    }
  }

  @Override
  public void stopRingback() {
    try {
      // The catch-all also covers a null ringPlayer when no ring sound was started; the player is
      // only stopped here and is released by the next ring sound or by stop.
      if (ringPlayer.isPlaying()) {
        ringPlayer.stop();
      }
    } catch (Exception e) {
    }
  }

  @Override
  public void startRingtone() {
    pauseMusicPlayer();
    
    stopRingback(); //if ringback was running, stop sound and use ringtone mode.
    // Ringtone mode on the ring stream, unlike ringback, which plays in call mode on the voice
    // call stream.
    audioManager.setMode(AudioManager.MODE_RINGTONE);
    AssetFileDescriptor afd = context.getResources().openRawResourceFd(AppResources.RawIds.incoming_ringing_sound);
    if (ringPlayer != null) {
      ringPlayer.release();
    }
    ringPlayer = new MediaPlayer();
    ringPlayer.reset();
    ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
    ringPlayer.setLooping(true);
    try {
      ringPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
      afd.close();
      ringPlayer.prepare();
    } catch (IOException e) {
      e.printStackTrace();
    }
    ringPlayer.start();
  }

  private void pauseMusicPlayer() {
    // The pause broadcast and the flag are set only when music is active, so resumeMusicPlayer
    // never starts music that was not playing.
    if (audioManager.isMusicActive()) {
      Intent i = new Intent("com.android.music.musicservicecommand");
      i.putExtra("command", "pause");
      context.sendBroadcast(i);
      musicWasPlaying = true;
    }
  }
  
  private void resumeMusicPlayer() {
    // Clearing the flag after the play broadcast means repeated stop calls send it at most once.
    if (musicWasPlaying) {
      Intent i = new Intent("com.android.music.musicservicecommand");
      i.putExtra("command", "play");
      context.sendBroadcast(i);
      musicWasPlaying = false;
    }    
  }

  @Override
  public void stopRingtone() {
    try {
      // A null ringPlayer raises NullPointerException here, which is swallowed so the call does
      // nothing when no ring sound was started.
      if (ringPlayer.isPlaying()) {
        ringPlayer.stop();
      }
    } catch (NullPointerException e) {
    }
  }
}
