package app.files;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import app.tls.ConnectionFactory;

import io.ArchiveStore;
import io.FileInfo;
import io.StorageLocator;

import util.ObjectComparator;
import util.RedBlackTree;
import util.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class LocalFileSystem implements StorageLocator {
  private final Context context;

  public LocalFileSystem(Context context) {
    this.context = context;
  }

  @Override
  public String[] listNames() {
    // Only the primary external storage root is offered, as a one-element array.
    Vector names = new Vector();
    File store = Environment.getExternalStorageDirectory();
    String path = store.getAbsolutePath();
    names.addElement(path);

    String[] pathNames = new String[names.size()];
    names.copyInto(pathNames);
    return pathNames;
  }

  @Override
  public String normalizeName(String mimeType) {
    String destDir = mimeType;
    String SEP = "/";
    if (null == destDir) {
      throw new IllegalArgumentException("mimeType is required");
    }

    if (destDir.startsWith("image/")) {
      destDir = firstWritableDir(
          new String[] {"file://" + Environment
              .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + SEP,
              "file://" + Environment
                  .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                  + SEP,});
    } else if (destDir.startsWith("audio/")) {
      destDir = firstWritableDir(
          new String[] {"file://" + Environment
              .getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + SEP,
              "file://" + Environment
                  .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                  + SEP,});
    } else if (destDir.startsWith("video/")) {
      destDir = firstWritableDir(
          new String[] {"file://" + Environment
              .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + SEP,
              "file://" + Environment
                  .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                  + SEP,});
    } else {
      destDir = firstWritableDir(new String[] {"file://" + Environment
          .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + SEP});
    }

    return destDir;
  }

  public String firstWritableDir(String[] candidates) {
    for (int i = 0; i < candidates.length; i++) {
      String candidate = candidates[i];
      // Null entries are skipped, and the first candidate that isWritable accepts wins.
      if (null != candidate && isWritable(candidate)) {
        return candidate;
      }
    }

    // When no candidate passes, Downloads is created if needed and returned whether or not the
    // creation succeeded.
    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
    return "file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        + '/';
  }

  public boolean isWritable(String filename) {
    if (StringUtils.isEmpty(filename)) {
      return false;
    }

    ArchiveStore archive = null;
    try {
      // Writability is judged by opening the location and listing it; any exception from opening
      // or listing yields false.
      archive = (ArchiveStore) new ConnectionFactory().open(filename);
      archive.list();
      return true;
    } catch (Exception ex) {
      // Just ignore exception and hope.
      return false;
    } finally {
      if (null != archive) {
        try {
          // Close failures are swallowed so they cannot change the answer already decided.
          archive.close();
        } catch (Exception ex2) {
          // Just ignore exception and hope.
        }
      }
    }
  }

  @Override
  public String resolveAlias(String ext) {
    // ext2 is the index just after the last dot, or 0 when there is none. "Photo.JPG" gives "jpg";
    // "name." and "README" give null because nothing follows a dot.
    int ext2 = ext.lastIndexOf('.') + 1;
    if (ext2 > 0 && ext2 < ext.length()) {
      return ext.substring(ext2, ext.length()).toLowerCase(Locale.getDefault());
    }

    return null;
  }

  @Override
  public String stripSuffix(String url) {
    if (url == null) {
      throw new IllegalArgumentException("url may not be null");
    }

    int begin = 0;
    // handle file:filename.jpeg
    if (url.startsWith("file:")) {
      begin = "file:".length();
    }

    int end = url.lastIndexOf('/');
    if (end == -1)
      return url.substring(begin);

    return url.substring(begin, end);
  }

  @Override
  public String getParentName(String file) {
    // A trailing slash is dropped first, so "/a/b/" yields the last segment "b"; a name with no
    // slash comes back unchanged.
    if (file.endsWith("/")) {
      file = file.substring(0, file.length() - 1);
    }

    int pos = file.lastIndexOf('/');
    if (pos >= 0 && pos + 1 < file.length()) {
      file = file.substring(pos + 1);
    }
    return file;
  }

  @Override
  public String encodeKey(String file, byte[] name) throws IOException {
    ArchiveStore archive = null;
    OutputStream os = null;
    try {
      archive = (ArchiveStore) new ConnectionFactory().open("file:///" + file);
      if (!archive.exists()) {
        archive.create();
      }
      os = archive.openDataOutput();
      os.write(name);
    } finally {
      // The data stream is closed before the archive that opened it; the returned value is the
      // same path that was passed in.
      if (null != os) {
        os.close();
      }

      if (null != archive) {
        archive.close();
      }
    }

    return file;
  }

  @Override
  public String getRootDir() {
    File file = Environment.getExternalStorageDirectory();
    if (file != null) {
      return decodeName(file.getAbsolutePath());
    }
    return null;
  }

  @Override
  public String combinePath(String parent, String child) {
    // Joins with exactly one slash: ("/a/", "/b"), ("/a", "b") and ("/a", "/b") all give "/a/b".
    StringBuffer buffer = new StringBuffer(parent.length() + child.length() + 1);
    buffer.append(parent);
    if (parent.endsWith("/")) {
      if (child.startsWith("/")) {
        buffer.append(child.substring(1));
      } else {
        buffer.append(child);
      }
    } else {
      if (child.startsWith("/")) {
        buffer.append(child);
      } else {
        buffer.append("/").append(child);
      }
    }

    return buffer.toString();
  }

  @Override
  public void makeDirectories(String path) throws IOException {
    if (!path.endsWith("/")) {
      path = path + '/';
    }

    if (!path.startsWith("file://")) {
      path = "file://" + path;
    }

    int pos = path.indexOf('/', 8);
    while (pos > -1) {
      ArchiveStore archive = null;
      try {
        pos++;

        // pos is behind last slash
        String dir = path.substring(0, pos);

        archive = (ArchiveStore) new ConnectionFactory().open(dir);
        if (!archive.exists()) {
          archive.mkdir();
        }

        // Finds the next slash after the level just handled; -1 ends the loop after the last
        // level.
        pos = path.indexOf('/', pos);
      } finally {
        if (null != archive) {
          archive.close();
        }
      }
    }
  }

  @Override
  public String decodeName(String filename) {
    if (filename == null) {
      throw new IllegalArgumentException("filename is null.");
    }

    String prefix = "file:";
    if (filename.startsWith(prefix)) {
      // Everything up to the first colon is dropped, which is the scheme because the prefix
      // matched.
      filename = filename.substring(filename.indexOf(':') + 1);
    }

    String SEP = "/";
    filename = filename.replaceAll("(\\\\)+", SEP).replaceAll("(/)/+", SEP);

    // Ensure it's a fully qualified path, containing
    // a leading slash.
    if (!filename.startsWith(SEP)) {
      filename = SEP + filename;
    }

    return prefix + SEP + SEP + filename;
  }

  @Override
  public String joinNames(Vector names) {
    String name = "";
    // The first name is always taken; each later name replaces it when isAllowedDir accepts it,
    // and since isAllowedDir returns true the last name wins. An empty vector gives "".
    for (int i = 0; i < names.size(); i++) {
      name = i == 0 ? (String) names.elementAt(i)
          : isAllowedDir((String) names.elementAt(i)) ? (String) names.elementAt(i) : name;
    }

    return name;
  }

  public boolean isAllowedDir(String dir) {
    return true;
  }

  @Override
  public Enumeration listEntries(final String dirname, ObjectComparator comparator)
      throws IOException {
    RedBlackTree keys = new RedBlackTree(comparator);
    ArchiveStore store = null;

    try {
      // Opened with mode 1; a target that is not a directory is rejected before listing.
      store = (ArchiveStore) new ConnectionFactory().open(dirname, 1);
      if (!store.isDirectory()) {
        throw new IOException(dirname + " is not a directory");
      }

      Enumeration iter = store.list();
      while (iter.hasMoreElements()) {
        String name = (String) iter.nextElement();

        // Dont put the directories.
        FileInfo info = getFileInfo(store.getPath() + name);
        if (!info.isDirectory) {
          // Only files are kept, and the tree orders them by the supplied comparator.
          keys.add(info);
        }
      }

      return keys.iterator();
    } finally {
      if (null != store) {
        try {
          store.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }
  }

  public FileInfo getFileInfo(String path) throws IOException {
    ArchiveStore fc = null;
    try {
      fc = (ArchiveStore) new ConnectionFactory().open(path, 1);
      // Builds a metadata snapshot; later changes to the file do not update it.
      FileInfo fi = new FileInfo();
      fi.isDirectory = fc.isDirectory();
      fi.lastModified = fc.lastModified();
      fi.name = fc.getName();
      fi.length = fc.fileSize();
      fi.path = path;

      return fi;
    } finally {
      if (null != fc) {
        try {
          fc.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }
  }

  @Override
  public String makeKey(String ext) {
    // Maps an extension such as "png" to its MIME type, or null when the platform map has no
    // entry.
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
  }

  @Override
  public String buildNameWithIndex(String url, int count) {
    String name = "";
    // get the uri name
    boolean isContent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    Uri uri = Uri.parse(url);
    if (isContent) {
      name = getPathFromDocumentUri(uri);
      // already get the path ,just return
      if (!StringUtils.isEmpty(name)) {
        return name;
      }
    }

    if ("content".equalsIgnoreCase(uri.getScheme())) {
      name = queryDataColumn(context, uri, null, null);
    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
      name = uri.getPath();
    }

    return name;
  }

  @TargetApi(19)
  private String getPathFromDocumentUri(Uri uri) {
    String path = null;
    if (DocumentsContract.isDocumentUri(context, uri)) {
      String docId = DocumentsContract.getDocumentId(uri);
      // Document ids are split at the colon into a type and a remainder.
      String[] split = docId.split(":");
      String type = split[0];

      if (isExternalStorageDocument(uri)) {
        // Only the primary volume is mapped, to the external storage root plus the remainder;
        // other volumes fall through and return null.
        if ("primary".equalsIgnoreCase(type)) {
          return android.os.Environment.getExternalStorageDirectory() + "/" + split[1];
        }
      } else if (isDownloadsDocument(uri)) {
        String id = DocumentsContract.getDocumentId(uri);
        Uri pathUri = ContentUris.withAppendedId(
            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
        return queryDataColumn(context, pathUri, null, null);
      } else if (isMediaDocument(uri)) {
        Uri contentUri = null;
        // The type picks the MediaStore table and the remainder is the row id matched against _id;
        // an unknown type yields null.
        if ("image".equals(type)) {
          contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(type)) {
          contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("audio".equals(type)) {
          contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        if (contentUri == null) {
          return null;
        }
        String selection = "_id=?";
        String[] selectionArgs = new String[] {split[1]};
        return queryDataColumn(context, contentUri, selection, selectionArgs);
      }
    }

    return path;
  }

  private boolean isMediaDocument(Uri uri) {
    return "com.android.providers.media.documents".equals(uri.getAuthority());
  }

  private String queryDataColumn(Context context, Uri pathUri, String selection,
      String[] selectionArgs) {
    Cursor cursor = null;
    final String column = "_data";
    final String[] projection = {column};
    try {
      cursor =
          context.getContentResolver().query(pathUri, projection, selection, selectionArgs, null);
      // Only the first row's _data column is read; a null cursor or no rows gives null, and the
      // cursor is closed on every path.
      if (cursor != null && cursor.moveToFirst()) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.getString(index);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return null;
  }

  private boolean isDownloadsDocument(Uri uri) {
    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
  }

  private boolean isExternalStorageDocument(Uri uri) {
    return "com.android.externalstorage.documents".equals(uri.getAuthority());
  }

  public File ensureDirectory(String path) {
    File file = new File(path);
    if (!file.exists()) {
      // The mkdirs result is ignored; if the directory cannot be made, resolveFile's
      // createTempFile fails and it returns null.
      file.mkdirs();
    }
    return file;
  }

  @Override
  public File resolveFile(String parent, String prefix, String ext) {
    File local = null;
    File tempPath = ensureDirectory(parent);
    try {
      // createTempFile already creates the empty file under a unique name, so the following
      // createNewFile just returns false; an IOException is printed and null returned, while a
      // prefix shorter than three characters throws IllegalArgumentException uncaught.
      local = File.createTempFile(prefix, ext, tempPath);
      local.createNewFile();
    } catch (IOException inner) {
      inner.printStackTrace();
    }
    return local;
  }

  @Override
  public void bindFile(String url, File file) {
    Uri src = Uri.parse(url);
    InputStream iStream = null;
    FileOutputStream fOutStream = null;
    try {
      // Copies the content URI's bytes into the file; errors are printed rather than thrown.
      iStream = context.getContentResolver().openInputStream(src);
      fOutStream = new FileOutputStream(file);
      copyStream(iStream, fOutStream);
      fOutStream.close();
      iStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // These closes cover the error path; on success the streams are already closed and
      // closeQuietly swallows any exception from closing them again.
      closeQuietly(fOutStream);
      closeQuietly(iStream);
    }
  }

  private static void closeQuietly(Closeable c) {
    if (c != null) {
      try {
        c.close();
      } catch (IOException e) {
        // ignore
      }
    }
  }

  private void copyStream(InputStream in, OutputStream out) throws IOException {
    final int BUFFER_SIZE = 1024;
    byte[] buffer = new byte[BUFFER_SIZE];
    while (true) {
      // Reads up to 1024 bytes per pass until read returns -1; neither stream is closed here.
      int len = in.read(buffer);
      if (len == -1) {
        break;
      }
      out.write(buffer, 0, len);
    }
  }

  @Override
  public String getSeparator() {
    // Uses the platform separator, "/" on Android.
    return File.separator;
  }
}
