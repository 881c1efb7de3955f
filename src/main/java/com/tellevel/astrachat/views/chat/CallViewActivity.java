/*
 * Drives the voice-call screen from a CallController, whose numeric position selects which panel
 * and status text are shown. On the first updateViewFromModel it looks up views, wires the button
 * listeners to injected Command objects and runs callCommand. Later calls only re-apply the
 * position. When the app is in encrypted mode, the contact's avatar, name and key are replaced by
 * hashed forms, and the end, accept and reject buttons lead to the screen lock instead. The
 * proximity sensor listener turns the screen off with a wake lock while the phone is near the
 * face, and onDestroy stops the call timer and releases that lock.
 */
package com.tellevel.astrachat.views.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.xmpp.PresenceUtils;

import com.tellevel.astrachat.views.HashUtils;
import com.tellevel.astrachat.views.ViewActivityBase;
import com.tellevel.mangga.AndroidApplication;

import app.resources.AppResources;
import app.resources.AppResources.DrawableIds;
import app.resources.AppResources.LayoutIds;
import app.resources.AppResources.StringIds;
import app.resources.AppResources.ViewIds;

import unnamed.AppConfig;
import unnamed.CallController;
import unnamed.Command;
import unnamed.Log2;

public class CallViewActivity extends ViewActivityBase implements SensorEventListener {
    /**
     * Wake-lock level passed to newWakeLock in screenOff for the lock that blanks the screen while
     * the proximity sensor reports something near.
     */
    private static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 32;
    ImageView avatar_image;
    TextView username;
    TextView encryptionKey;
    private CallController model;
    private Command callCommand;
    private Command acceptCallCommand;
    private Command rejectCallCommand;
    private Command muteCommand;
    private Command unMutedCommand;
    private Command speakerCommand;
    private Command disableSpeakerCommand;
    private Command endCallCommand;
    private Command terminateCommand;
    /**
     * Intrinsic width of the large default avatar, used as both width and height when decrypt
     * loads the contact's avatar bitmap.
     */
    int dimension;
    private TextView status;
    private ImageView speakerButton;
    private ImageView headphoneButton;
    private ImageView muteButton;
    private ImageView unMutedButton;
    /**
     * Taken from model.getElapsedTime() and subtracted from System.currentTimeMillis() in
     * showTimer, so it is handled as a start instant in milliseconds.
     */
    private long startTime;
    private Handler mHandler;
    private Runnable stopwatchRunnable;
    private LinearLayout incoming_call_view;
    private LinearLayout connected_view;
    /**
     * Set once position 7, 10 or 11 has scheduled termination, so position 11 does not schedule it
     * a second time.
     */
    private boolean isEnded = false;
    private PowerManager.WakeLock screenOffLock;
    /**
     * Stays false if the first update ends early at position 0, so the view setup is attempted
     * again on the next update.
     */
    private boolean initialized;
    private Sensor sensor;
    private SensorManager sensorManager;
    /**
     * Set when the sensor reports unreliable accuracy; screenOff then builds a new lock if the old
     * one is not held. Reset on every resume.
     */
    private boolean disableSensor;
    /**
     * Set only by routeToOpenScreenLock; the code shown here never reads it.
     */
    private boolean routeToOpenScreenlock = false;

    public void setModel(CallController model) {
        this.model = model;
    }

    /**
     * Requires model and every Command setter to have been called first, because the one-time
     * setup runs commands and registers listeners that use them.
     */
    @Override
    protected void updateViewFromModel() {
        if(!initialized) {
            if(model.isRunning()) {
                model.setMuted(false);
                // A running call that is already at position 0 is terminated at once, and the view
                // is never built.
                if (model.getPosition() == 0) {
                    terminateCommand.execute();
                    return;
                }
            }
            // sensorManager stays null until this point, so onResume and onPause skip sensor
            // registration if they run before the first update.
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

            getSupportActionBar().hide();

            // Lets the call screen turn the display on and appear over the keyguard, and keeps it
            // on while the call is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

            Drawable d = getResources().getDrawable(DrawableIds.big_default_avatar);
            dimension = d.getIntrinsicWidth();

            avatar_image = (ImageView) findViewById(ViewIds.avatar);
            username = (TextView) findViewById(ViewIds.username);
            encryptionKey = (TextView) findViewById(ViewIds.encryption_key);

            // Must come after the views and dimension are set above, because both encrypt and
            // decrypt write to avatar_image, username and encryptionKey.
            if(!AndroidApplication.isEncrypted()){
                decrypt();
            }else{
                encrypt();
            }

            ImageView endCallButton = (ImageView) findViewById(ViewIds.endCall);
            ImageView acceptCallButton = (ImageView) findViewById(ViewIds.acceptCall);
            ImageView rejectCallButton = (ImageView) findViewById(ViewIds.rejectCall);
            status = (TextView) findViewById(ViewIds.status);
            speakerButton = (ImageView) findViewById(ViewIds.speaker);
            headphoneButton = (ImageView) findViewById(ViewIds.headphone);

            muteButton = (ImageView) findViewById(ViewIds.muted);
            unMutedButton = (ImageView) findViewById(ViewIds.unMuted);

            incoming_call_view = (LinearLayout) findViewById(ViewIds.incoming_call_view);
            connected_view = (LinearLayout) findViewById(ViewIds.connected_view);

            // In encrypted mode a tap does not end the call; it opens the screen lock, which also
            // mutes the call. The accept and reject buttons below work the same way.
            endCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(AndroidApplication.isEncrypted()){
                        routeToOpenScreenLock();
                    }else{
                        endCallCommand.execute();
                    }
                }
            });

            acceptCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(AndroidApplication.isEncrypted()){
                        routeToOpenScreenLock();
                    }else{
                        acceptCallCommand.execute();
                    }
                }
            });

            rejectCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(AndroidApplication.isEncrypted()){
                        routeToOpenScreenLock();
                    }else{
                        rejectCallCommand.execute();
                    }
                }
            });

            // The mute and unmute buttons take turns being visible, so exactly one of them shows
            // the action still available. The speaker and headphone pair below works the same way.
            muteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    muteCommand.execute();
                    muteButton.setVisibility(View.GONE);
                    unMutedButton.setVisibility(View.VISIBLE);
                }
            });

            unMutedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unMutedCommand.execute();
                    muteButton.setVisibility(View.VISIBLE);
                    unMutedButton.setVisibility(View.GONE);

                }
            });

            speakerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    speakerButton.setVisibility(View.GONE);
                    headphoneButton.setVisibility(View.VISIBLE);
                    speakerCommand.execute();
                }
            });

            headphoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headphoneButton.setVisibility(View.GONE);
                    speakerButton.setVisibility(View.VISIBLE);
                    disableSpeakerCommand.execute();
                }
            });
            // Runs only once, after all listeners are attached, so any model update it triggers
            // finds the views ready.
            callCommand.execute();
            initialized = true;
        }

        // Positions 4 and any not listed leave the views unchanged.
        switch (model.getPosition()){

            case 0:

                connected_view.setVisibility(View.GONE);
                incoming_call_view.setVisibility(View.GONE);

                break;

            // initiating the call
            case 1:
            case 2:

                connected_view.setVisibility(View.VISIBLE);
                incoming_call_view.setVisibility(View.GONE);

                status.setText(getResources().getString(StringIds.call_initiating));

                break;

            // calling
            case 5:

                connected_view.setVisibility(View.VISIBLE);
                incoming_call_view.setVisibility(View.GONE);

                status.setText(getResources().getString(StringIds.calling));

                break;

            // incoming call
            case 6:

                connected_view.setVisibility(View.GONE);
                incoming_call_view.setVisibility(View.VISIBLE);

                status.setText(getResources().getString(StringIds.incoming_call));

                break;

            // no answer
            case 7:

                status.setText(getResources().getString(StringIds.call_no_answer));
                // Status text is set before the delayed terminate, so "no answer" stays on screen
                // for about one second.
                terminateWithDelay();
                isEnded = true;

                break;

            // connecting
            case 8:

                incoming_call_view.setVisibility(View.GONE);
                connected_view.setVisibility(View.VISIBLE);

                status.setText(getResources().getString(StringIds.label_connecting));

                break;

            // connected
            case 9:

                // Refreshed on every position-9 update, but the timer and key display below are
                // created only on the first one, while mHandler is still null.
                startTime = model.getElapsedTime();
                if(mHandler == null) {
                    mHandler = new Handler();

                    stopwatchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            showTimer();
                            // Reschedules itself every second until onDestroy removes it from the
                            // handler.
                            mHandler.postDelayed(this, 1000);
                        }
                    };
                    mHandler.postDelayed(stopwatchRunnable, 1000);

                    if(AppConfig.useProxy){
                        encryptionKey.setVisibility(View.VISIBLE);
                        if(!AndroidApplication.isEncrypted()){
                            showEncryptionKey();
                        }else{
                            // Uses the same salt as encrypt, so the key hash shown here matches
                            // the one shown after a later encrypt.
                            final String salt = model.getContact().getUsername() + model.getSession().getJid().getNode();
                            doNotShowEncryptionKey(salt);
                        }
                    }else{
                        encryptionKey.setVisibility(View.GONE);
                    }

                }

                break;

            // call dropped
            case 10:

                status.setText(getResources().getString(StringIds.call_dropped));

                terminateWithDelay();
                isEnded = true;
                break;

            // call ended
            case 11:
                // Skips termination if position 7 or 10 already scheduled it.
                if(!isEnded) {
                    terminateWithDelay();
                    isEnded = true;
                }
                break;

            // the contact does not support the call
            case 12:
                Toast.makeText(this, StringIds.call_contact_not_support_otr, Toast.LENGTH_LONG).show();
                endCallCommand.execute();
                break;

            // VoIP is not supported
            case 3:
                Toast.makeText(this, StringIds.voip_not_supported, Toast.LENGTH_LONG).show();
                endCallCommand.execute();
                break;
        }
    }

    /**
     * Puts the first eight characters of the status text into the encryption_Key string, then
     * shows a short salted hash of that result instead of the text itself.
     */
    private void doNotShowEncryptionKey(String salt){
        // substring(0, 8) throws if the status text is shorter than eight characters.
        String x = String.format(getString(StringIds.encryption_Key), model.getStatusText().substring(0, 8));
        encryptionKey.setText(HashUtils.deriveShortHash(x, null, salt));
    }

    private void showEncryptionKey(){
        String x = String.format(getString(StringIds.encryption_Key), model.getStatusText().substring(0, 8));
        encryptionKey.setText(x);
    }

    /**
     * Shows the encrypted placeholder avatar and a salted short hash of the display name. The key
     * line is visible only when a proxy is in use and the call is connected (position 9).
     */
    @Override
    public void encrypt(){
        super.encrypt();
        final String salt = model.getContact().getUsername()+model.getSession().getJid().getNode();
        avatar_image.setImageResource(AppResources.DrawableIds.default_avatar_encrypted);
        final String decryptedUsername = model.getSession().getDisplayName();
        final String shortUsername = HashUtils.deriveShortHash(decryptedUsername, null, salt);
        username.setText(shortUsername);
        if (AppConfig.useProxy && model.getPosition() == 9) {
            encryptionKey.setVisibility(View.VISIBLE);
            doNotShowEncryptionKey(salt);
        }else{
            encryptionKey.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses encrypt: loads the real avatar at dimension by dimension and shows the plain
     * display name and, when connected through a proxy, the plain key text.
     */
    @Override
    public void decrypt(){
        super.decrypt();
        Bitmap bm = PresenceUtils.getAvatar(this, model.getSession().getJid(), model.getContact(), dimension, dimension, false);
        avatar_image.setImageBitmap(bm);
        username.setText(model.getSession().getDisplayName());
        if (AppConfig.useProxy && model.getPosition() == 9) {
            encryptionKey.setVisibility(View.VISIBLE);
            showEncryptionKey();
        }else{
            encryptionKey.setVisibility(View.GONE);
        }
    }

    /**
     * Mutes the call while the lock screen is shown; no code in this class unmutes it.
     */
    @Override
    protected void routeToOpenScreenLock(){
        super.routeToOpenScreenLock();
        model.setMuted(true);
        routeToOpenScreenlock = true;
    }

    /**
     * Each call creates its own Handler and posts terminateCommand one second later. Nothing
     * cancels that post, including onDestroy.
     */
    private void terminateWithDelay(){

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                terminateCommand.execute();
            }
        }, 1000);
    }

    /**
     * Example: a difference of 3,725,000 ms gives s = 3725, so seconds = 5, minutes = 62 % 60 = 2
     * and hours = 1, which displays "01:02:05".
     */
    private void showTimer() {

        // get seconds only
        Long s = (System.currentTimeMillis()-startTime)/1000;
        long seconds = s % 60;
        long minutes = (s / 60) % 60;
        long hours = (s / 3600) % 60;

        status.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables normal lock handling each time the screen returns, even if the sensor was
        // marked unreliable earlier.
        disableSensor = false;
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Unregisters here so the sensor does not keep firing while the activity is not in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, sensor);
            Log2.debug("sensor", "unregister from on pause");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop the stopwatch and release the wake lock
        if (mHandler != null) {
            // Removes the self-reposting timer so it stops writing to status after the activity is
            // gone.
            mHandler.removeCallbacks(stopwatchRunnable);
            stopwatchRunnable = null;
            mHandler = null;
        }

        if (screenOffLock != null) {
            if (screenOffLock.isHeld()) {
                screenOffLock.release();
            }
            screenOffLock = null;
        }
    }

    @Override
    public int getContentViewId() {
        return LayoutIds.call_view;
    }

    /**
     * None of the Command setters checks for null, and updateViewFromModel uses each command
     * without a check, so all of them must be set before the first update.
     */
    public void setCallCommand(Command callCommand) {
        this.callCommand = callCommand;
    }

    public void setAcceptCallCommand(Command acceptCallCommand) {
        this.acceptCallCommand = acceptCallCommand;
    }

    public void setRejectCallCommand(Command rejectCallCommand) {
        this.rejectCallCommand = rejectCallCommand;
    }

    public void setEndCallCommand(Command endCallCommand){
        this.endCallCommand = endCallCommand;
    }

    public void setMuteCommand(Command muteCommand) {
        this.muteCommand = muteCommand;
    }

    public void setUnMutedCommand(Command unMutedCommand){
        this.unMutedCommand = unMutedCommand;
    }

    public void setSpeakerCommand(Command speakerCommand) {
        this.speakerCommand = speakerCommand;
    }

    public void setDisableSpeakerCommand(Command disableSpeakerCommand){
        this.disableSpeakerCommand = disableSpeakerCommand;
    }

    public void setTerminateCommand(Command terminateCommand){
        this.terminateCommand = terminateCommand;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // A reading below the sensor's maximum range counts as near, so the screen goes off. A
        // reading at maximum range counts as far, so it comes back on.
        if (event.values[0] < event.sensor.getMaximumRange()) {
            screenOff();
        } else {
            screenOn();
        }
    }

    /**
     * Clears preventEncrypt. If the proximity lock was held, it releases it and briefly takes and
     * drops a full wake lock with ACQUIRE_CAUSES_WAKEUP to switch the display back on.
     */
    private void screenOn() {
        preventEncrypt = false;
        if(screenOffLock != null && screenOffLock.isHeld()) {
            screenOffLock.release();
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            PowerManager.WakeLock wullLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "full_on");
            wullLock.acquire();
            if(wullLock.isHeld()){
                wullLock.release();
            }
        }
    }

    /**
     * Sets preventEncrypt while the screen is blanked, and reuses one lock across sensor events
     * instead of creating a new one each time.
     */
    private void screenOff() {
        preventEncrypt = true;
        // A fresh lock is created when none exists, or after the sensor was flagged unreliable
        // while the old lock is not held.
        if(screenOffLock == null || (disableSensor && !screenOffLock.isHeld())) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            screenOffLock = pm.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, "proximity_off");
        }
        // Acquires only when the lock is not already held, so repeated near readings do not stack
        // acquisitions on the lock.
        if(!screenOffLock.isHeld()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            screenOffLock.acquire();
        }
    }

    /**
     * An unreliable reading restores the screen at once and marks the sensor as unreliable. Any
     * other accuracy clears that mark.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if(accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE){
            screenOn();
            disableSensor = true;
        }else{
            disableSensor = false;
        }
    }

    /**
     * super is not called, so Back ends the call instead of only closing the screen.
     */
    @Override
    public void onBackPressed() {
        //Disable back button
        endCallCommand.execute();
    }
    @Override
    protected boolean canUnlockFromThisActivity(){
        return true;
    }
}
