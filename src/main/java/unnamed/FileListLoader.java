/*
 * Background thread that lists one folder through the file service and turns each entry into a
 * FileAttachment, appending it to a caller-owned Vector and signalling the callback per entry.
 * createEntry builds folder entries, image entries with a quarter-scale thumbnail, or plain file
 * entries, and returns null for empty files or failures. onFinished is called once in every case,
 * with false if opening or listing threw.
 */
package unnamed;

import codec.barcode.Picture;
import net.jalvovia.HttpUrl;
import app.services.FileCacheLocator;
import app.services.FileServiceLocator;
import app.services.ImageUtilLocator;
import io.ArchiveStore;
import util.StringUtils;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class FileListLoader extends Thread {

  /**
   * Extensions are lowercase; createEntry lowercases the display name before matching.
   */
  private static final Vector imageExtensions = new Vector();
  public static final Hashtable cache = new Hashtable();
  private String path;
  private Vector entries;
  private LoadCallback callback;
  private boolean withThumbnails;
  private boolean recursive;
  private boolean cancelled;
  
  static {
    imageExtensions.addElement("jpg");
    imageExtensions.addElement("jpeg");
    imageExtensions.addElement("png");
    imageExtensions.addElement("gif");
    imageExtensions.addElement("bmp");
    imageExtensions.addElement("tiff"); 
    imageExtensions.addElement("tif");
    imageExtensions.addElement("raw");
    imageExtensions.addElement("exr");
    imageExtensions.addElement("tga");
    imageExtensions.addElement("tpic");
    imageExtensions.addElement("hdr");
  }

  public FileListLoader(String path, Vector entries, LoadCallback callback, boolean withThumbnails, boolean recursive) {
    this.path = path;
    this.entries = entries;
    this.callback = callback;
    this.withThumbnails = withThumbnails;
    this.recursive = recursive;
  }
  
  @Override
  public void run() {
    ArchiveStore store = null;
    boolean ok = true;
    // add an entry for each item in the folder
    try {
      store = (ArchiveStore) FileServiceLocator.getFileService().open("file://" + path);
      Enumeration enumeration = store.list();

      // Cancellation is checked between entries; an entry already being built still finishes.
      while (!cancelled) {
        if (!enumeration.hasMoreElements()) {
          break;
        }
        String name = (String) enumeration.nextElement();
        // Names are appended directly to path, so path must end with a separator.
        FileAttachment file = createEntry(path + name, withThumbnails, recursive);
        if (file != null) {
          // entries is shared with the reader, so additions lock on the Vector itself; the
          // callback fires after the lock is released.
          synchronized (entries) {
            entries.addElement(file);
          }
          callback.onEntryAdded();
        }
      }
    } catch (Exception e) {
      ok = false;
      Log2.error("Failed to generate data for " + path, e);
    } finally {
      if (store != null) {
        try {
          store.close();
        } catch (IOException x) {
        }
      }
      // In finally, after the store is closed, so the callback learns of the end even after a
      // failure.
      callback.onFinished(ok);
    }
  }
  
  public static FileAttachment createEntry(String path, boolean thumbnailsOnly, boolean recursive) {
    FileAttachment result = null;
    ArchiveStore file = null;
    try {
      file = (ArchiveStore) FileServiceLocator.getFileService().open("file://" + path);      
      // get meta and add to entries
      String displayName = file.getName();
      if (StringUtils.isEmpty(displayName)) {
        // When the store reports no name, the parent name from the file cache is shown instead.
        displayName = FileCacheLocator.getFileCache().getParentName(path);
      }
      
      if (file.isDirectory()) {
        // Folders get a trailing slash on both name and path, so "/sdcard/Music" becomes
        // "/sdcard/Music/" shown as "Music/", with size 0.
        if (!displayName.endsWith("/")) {
          displayName += "/";
        }
        if (!path.endsWith("/")) {
          path += "/";
        }
        result = new FileAttachment(HttpUrl.parse("file://" + path), displayName, "folder", "png", "application/x-folder", 0);
      } else {
        long l = file.fileSize();
        
        // Zero or negative sizes leave result null, so empty files are skipped.
        if (l > 0) {
          boolean image = isImageFile(displayName.toLowerCase());
          Picture thumbnail = null;
          if (image) {           
            try {
              // Decoded at scale 0.25; any Throwable while decoding drops the file entirely rather
              // than listing it without a thumbnail.
              thumbnail = ImageUtilLocator.getImageUtil().decodeResource(file, 0.25);
            } catch (Throwable e) {
              return null;
            }
          } else if (thumbnailsOnly) {
            return null;
          }
          if (thumbnail != null) {
            result = new FileAttachment(HttpUrl.parse("file://" + path), displayName, "application/octet-stream", l, thumbnail);
          } else {
            result = new FileAttachment(HttpUrl.parse("file://" + path), displayName, "file", "png", "application/octet-stream", l);
          }
        }
      }
    } catch (Exception e) {
      // The error is logged and null returned, so the caller skips the entry.
      Log2.error("Failed to load meta data for " + path);
    } finally {
    	if (file != null) {
        try {
          file.close();
        } catch (IOException x) {
        }
    	}
    }
    return result;
  }
  
  public interface LoadCallback {
    void onEntryAdded();
    void onFinished(boolean success);
  }
  
  private static boolean isImageFile(String name) {
    // Takes everything after the last dot, e.g. "photo.jpg" gives "jpg".
    String s = name.substring(StringUtils.lastIndexOf(name, ".") + 1);
    return imageExtensions.contains(s);
  }
}
