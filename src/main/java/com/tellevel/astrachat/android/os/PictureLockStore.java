/*
 * Persists picture-lock state in the app's default SharedPreferences: an encoded image, a
 * failed-attempt count, the time until which entry is disabled, and a tutorial flag. Storing the
 * attempt count also sets the disabled time, and getRetries returns the count at which that
 * lockout starts. Every write commits synchronously.
 */
package com.tellevel.astrachat.android.os;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

import unnamed.TransferState;

public class PictureLockStore implements TransferState {
    private final String pictureKey = "picture_lock_data";
    private final String attemptCountKey = "number_of_attempt";
    private final String disabledTimeKey = "disabled_time";
    private final String tutorialShownKey = "tutorial_shown";
    private Context context;

    public PictureLockStore(Context context) {
        this.context = context;
    }

    @Override
    public void setGuid(String filename) {
        // The file must hold an image BitmapFactory can decode. It is re-encoded as PNG and stored
        // as Base64 text, and the source file is deleted afterwards.
        Bitmap bm = BitmapFactory.decodeFile(filename);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        String guidString = Base64.encodeToString(byteArray, 0);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        editor.putString("picture_lock_data", guidString);
        editor.commit();
        File file = new File(filename);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void clear() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        editor.remove("picture_lock_data");
        editor.commit();
    }

    @Override
    public String getGuid() {
        // Returns an empty string when nothing is stored or after clear.
        return PreferenceManager.getDefaultSharedPreferences(this.context).getString("picture_lock_data", "");
    }

    @Override
    public void setOffset(long time) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        editor.putLong("disabled_time", time);
        editor.commit();
    }

    @Override
    public long getOffset() {
        // Zero means no lockout is set; any other value is a System.currentTimeMillis time.
        return PreferenceManager.getDefaultSharedPreferences(this.context).getLong("disabled_time", 0);
    }

    // The sixth failed attempt locks for a minute, every later one for five minutes.
    @Override
    public void setType(int noFailedAttempt) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        // Any count below 6 stores 0 and so lifts an earlier lockout. A count of 3 gives 0, 6
        // gives now plus 60000, and 7 gives now plus 300000.
        long disabledTime = 0;
        editor.putInt("number_of_attempt", noFailedAttempt);
        editor.commit();
        if (noFailedAttempt == 6) {
            disabledTime = System.currentTimeMillis() + 60000;
        } else if (noFailedAttempt > 6) {
            disabledTime = System.currentTimeMillis() + 300000;
        }
        setOffset(disabledTime);
    }

    @Override
    public int getType() {
        return PreferenceManager.getDefaultSharedPreferences(this.context).getInt("number_of_attempt", 0);
    }

    @Override
    public int getRetries() {
        // Matches the count at which setType starts a lockout.
        return 6;
    }

    @Override
    public boolean isDone() {
        // False until setDone(true) has been stored.
        return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("tutorial_shown", false);
    }

    @Override
    public void setDone(boolean tutorial_shown) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        editor.putBoolean("tutorial_shown", tutorial_shown);
        editor.commit();
    }
}
