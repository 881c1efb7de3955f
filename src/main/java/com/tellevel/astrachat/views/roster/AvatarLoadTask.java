/*
 * Loads one contact's avatar off the UI thread, scales it and caches it. The avatar is shown in
 * its icon only if that icon still wants it. The holder's timestamp, read at construction, serves
 * both as the cache key and as a version check. doInBackground runs loadAvatar, and onPostExecute
 * hands the result to showAvatar.
 */
package com.tellevel.astrachat.views.roster;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.tellevel.astrachat.views.IconEntry;
import java.util.Date;
import java.util.concurrent.Executors;
import app.task.BackgroundTask;
import unnamed.Avatar;
import unnamed.AvatarProvider;
import unnamed.BitmapImage;
import unnamed.Contact;
import unnamed.Log2;
import xmpp.stream.Jid;

public class AvatarLoadTask extends BackgroundTask {

    static {
        // Sets the executor to a pool of a single named thread.
        executor = Executors.newFixedThreadPool(1, namedThreadFactory("xmpp-avatar-load"));
    }

    private AvatarProvider avatarProvider;
    private Jid            contactJid;
    private long           version;
    private int            width;
    private int            height;
    private IconEntry          holder;
    private LruCache cache;

    public AvatarLoadTask(AvatarProvider avatarProvider,
                          LruCache cache,
                          Contact contact,
                          int width,
                          int height,
                          IconEntry holder) {
        this.avatarProvider = avatarProvider;
        this.cache = cache;
        this.contactJid = contact.getJid();
        this.width = width;
        this.height = height;

        // The version is read under the holder's lock, the same lock that the load and show steps
        // take before the cache lock.
        synchronized (holder) {
            this.holder = holder;
            this.version = holder.timestamp;
        }
    }

    @Override
    public Object doInBackground(Object... params) {
        return loadAvatar();
    }

    @Override
    protected void onPostExecute(Object result) {
        showAvatar((Bitmap) result);
    }

    public Bitmap loadAvatar(Void...params) {
        synchronized (this.holder) {
            // A changed timestamp means the holder now wants a different image, so null is
            // returned without loading.
            if (this.holder.timestamp != this.version) {
                return null;
            }

            synchronized (this.cache) {
                Object value = this.cache.get(this.version);
                // A Date cached after a failed load is not a Bitmap, so a new load is still
                // attempted.
                if (value instanceof Bitmap) {
                    return (Bitmap)value;
                }
            }
        }

        try {
            Avatar avatar = this.avatarProvider.getAvatar(this.contactJid);
            if (avatar != null) {
                BitmapImage image = (BitmapImage)avatar.getImage();
                return Bitmap.createScaledBitmap(image.getBitmap(), this.width, this.height, true);
            }
        } catch (Exception ex) {
            Log2.error(getClass().getName() + ".execute", ex);
        }

        return null;
    }

    protected void showAvatar(Bitmap bitmap) {
        synchronized (this.holder) {
            synchronized (this.cache) {
                if (bitmap != null) {
                    this.cache.put(this.version, bitmap);
                } else {
                    // A failed load stores, under the same key, a Date 30 seconds ahead in place
                    // of a bitmap.
                    this.cache.put(this.version, new Date(System.currentTimeMillis() + 30000L));
                }
            }

            // The image is set only while the holder still carries this version, so a late result
            // never overwrites a newer image.
            if (bitmap != null && this.holder.timestamp == this.version) {
                this.holder.image.setImageBitmap(bitmap);
            }
        }
    }
}
