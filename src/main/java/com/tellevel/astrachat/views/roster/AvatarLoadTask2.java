/*
 * Loads a contact's photo on a background thread, scales it to the requested size and caches it
 * under the holder's timestamp. The constructor records holder.timestamp as `version`. loadBitmap
 * gives up if the holder has been re-stamped since then, returns a cached Bitmap for that version
 * if one exists, and otherwise queries the contacts provider. The result reaches showBitmap
 * through onPostExecute. showBitmap caches the bitmap, or a Date marker when nothing was found,
 * and shows it only if the holder still carries the same version. Both methods lock the holder
 * first and the cache second.
 */
package com.tellevel.astrachat.views.roster;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.util.LruCache;

import app.task.BackgroundTask;
import com.tellevel.astrachat.views.IconEntry;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.Executors;

@TargetApi(11)
public class AvatarLoadTask2 extends BackgroundTask {

	static {
		// Gives the inherited static executor a pool of one named thread, so avatar loads run one
		// at a time.
		executor = Executors.newFixedThreadPool(1, namedThreadFactory("phone-avatar-load"));
	}
	
	  /**
	   * Held weakly so a pending task does not keep the Context alive; once it is collected,
	   * queryContactPhoto returns null.
	   */
	  private WeakReference contextRef;
      private LruCache cache;
      private String contactId;
      private int width;
      private int height;
      
      /**
       * Snapshot of holder.timestamp at construction, boxed to a Long and used as the cache key
       * and as the staleness check.
       */
      private long version;
      private IconEntry holder;
      
      @Override
  		public Object doInBackground(Object... params) {
  			return loadBitmap((Void[]) params);
  		}
  		
      @Override
  		protected void onPostExecute(Object result) {
  			showBitmap((Bitmap) result);
  		}

      public AvatarLoadTask2(Context context, LruCache cache, String contactId, 
    		  int width, int height, IconEntry holder) {
    	  
          contextRef = new WeakReference(context);
          this.cache = cache;
          this.contactId = contactId;
          this.width = width;
          this.height = height;
          // Reading the timestamp under the holder lock keeps holder and version consistent with
          // concurrent re-stamping.
          synchronized(holder) {
              this.holder = holder;
              this.version = holder.timestamp;
          }
      }

      public Bitmap loadBitmap(Void...params) {
          Bitmap result = null;
          
          synchronized (holder) {
        	  // The holder was rebound to another item after this task was created, so loading
        	  // would be wasted.
        	  if (holder.timestamp != version) {
        		  return result;
        	  }
        	  
        	  Object entry;
        	  
              synchronized(this.cache) {
            	  entry = cache.get(version);
              }
              
              // The cache can also hold a Date marker left by showBitmap, so only a Bitmap counts
              // as a hit; a marker or a missing entry falls through to the query.
              if (entry instanceof Bitmap) {
            	  result = (Bitmap) entry;
            	  return result;
              }
          }
          
          // The provider query runs outside the holder lock, so code that locks the holder is not
          // held up while it runs.
          result = queryContactPhoto();
          
          return result;
      }

      private Bitmap queryContactPhoto() {
          Bitmap result = null;

          if (Build.VERSION.SDK_INT >= 11) {

              Context context = (Context) contextRef.get();

              if (context != null) {
                  long id = -1;

                  Cursor cursor = null;

                  try {
                      // contactId must parse as a long; any other text ends the load with null.
                      id = Long.parseLong(this.contactId);
                      
                  } catch (Exception e) {
                      return result;
                  }

                  Uri contactUri = ContactsContract.Data.CONTENT_URI;
                  String projection[] = {ContactsContract.CommonDataKinds.Photo.PHOTO};
                  // Selects the photo-mimetype data row of that raw contact; id is a parsed long,
                  // so only digits enter the SQL text.
                  String selection = ContactsContract.Data.RAW_CONTACT_ID + "=" + id + " AND "
                          + ContactsContract.Data.MIMETYPE + "='"
                          + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";

                  cursor = context.getContentResolver().query(contactUri, projection, selection, null, null);

                  if (cursor != null) {
                      try {
                          if (cursor.moveToFirst()) {
                              final byte[] queryImage = cursor.getBlob(0);

                              if (queryImage != null) {
                                  // Only the first matching row is used; its blob is decoded and
                                  // then scaled to width by height with filtering.
                                  result = BitmapFactory.decodeByteArray(queryImage, 0, queryImage.length);
                                  
                                  // Scale the bitmap

                                  result = Bitmap.createScaledBitmap(result, width, height, true);
                              }
                          }
                      } finally {
                          // The cursor is closed even if decoding or scaling throws.
                          cursor.close();
                      }
                  }

              }
          }

          return result;
      }

      protected void showBitmap(Bitmap bitmap) {
          synchronized (holder) {
        	  synchronized (this.cache) {
	              if (bitmap != null) {
	            	  cache.put(version, bitmap);
	              } else {
	            	  // A miss is cached as a Date 30 seconds ahead (now + 30 * 1000 ms) instead
	            	  // of a bitmap.
	            	  cache.put(version, new Date(System.currentTimeMillis() + 30 * 1000));
	              }
        	  }
              
              // The bitmap is set only if the holder still has this version, so a recycled row
              // does not show another contact's photo.
              if (bitmap != null && holder.timestamp == version) {
                  holder.image.setImageBitmap(bitmap);
              }
          }
      }
}
