package app.logging;

import util.ObjectComparator;
import util.StringUtils;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;

import io.ArchiveStore;
import io.FileInfo;
import io.StorageLocator;

import net.jalvovia.FileUtil;

import unnamed.Log2;
import unnamed.LogAppender;

/**
 * A log appender which logs to a file.
 */
public class FileLogger implements LogAppender {

  /**
   * Maximum total size of the retained log files, in bytes (5 MiB).
   */
  private static final int TOTAL_CACHE_SIZE = 1024 * 1024 * 5;

  /**
   * The maximum number of days to cache logs (7 == one week).
   */
  private static final int CACHE_DAYS = 7;


  /**
   * The minimum time between cleaning up old logs (60 seconds).
   */
  private static final long CLEANUP_INTERVAL = 60 * 1000;

  /**
   * The minimum time between attempts to open the output log file (60 seconds).
   */
  private static final long REOPEN_DELAY = 60 * 1000;

  /**
   * The log file prefix (which is used when creating time-stamped log files).
   */
  private String prefix;

  /**
   * The logging level (defaults to 0 and is changed by the setLevel method).
   */
  private int level;

  /**
   * The filename of the current log file (used with the currently open archive file).
   */
  private String currentFileName;

  /**
   * The current log file.
   */
  private ArchiveStore currentFile;

  /**
   * The output file stream (used to write to the archive).
   */
  private PrintStream stream;

  /**
   * True only if the appender has been closed.
   */
  private boolean closed;

  /**
   * True only if this appender is currently writing logs.
   */
  private boolean writing;

  /**
   * The number of bytes written to the current log file.
   */
  private int bytesWritten;

  /**
   * The maximum size of each file before a new one is opened, in bytes.
   */
  private int maxSize;

  /**
   * Next cache cleanup.
   */
  private long nextCleanup;

  private Object lock;

  private final FileUtil fileSystem;

  private final StorageLocator storage;

  /**
   * Next time to attempt to open the log file again (used to quiet down excessive attempts to open
   * the log file).
   */
  private long retryAfter;

  /**
   * The log file folder.
   */
  String directory;

  /**
   * Initializes a file logger which writes time-stamped log files with the given prefix.
   *
   * @param fileSystem the file system used to open the log files.
   * @param storage the file system wrapper where archives are stored.
   * @param prefix the path where log files should be created.
   * @param maxSize the maximum size of each log file, in bytes.
   */
  public FileLogger(FileUtil fileSystem, StorageLocator storage, String prefix, int maxSize) {
    this.fileSystem = fileSystem;

    this.storage = storage;

    // Set up the basic settings.
    this.prefix = prefix;
    this.maxSize = maxSize;

    // Allocate and initialize data.
    this.lock = new Object();

    // Built the same way as the folder in cleanOldFiles.
    this.directory = "file:" + this.storage.stripSuffix(this.prefix);
    if (!this.directory.endsWith("/")) {
      this.directory += "/";
    }
  }

  /**
   * Builds a new time-stamped log file name from the prefix.
   *
   * @return the new file name.
   */
  private String newFileName() {
    return this.prefix
        + "_"
        + Long.toString(System.currentTimeMillis())
        + ".txt";
  }

  /**
   * Attempts to open the log file.
   */
  private void openLogFile() {
    try {
      // Check the log directory first.
      this.checkDirectory();

      // Attempt to cleanup old files to make room.
      this.cleanOldFiles();

      // Make sure that there's no unused file open.
      this.closeFile();

      this.currentFileName = this.newFileName();
      this.currentFile = (ArchiveStore) this.fileSystem.open(currentFileName, 3);

      if (!this.currentFile.exists()) {
        this.currentFile.create();
      }

      this.stream = new PrintStream(this.currentFile.openOutputStream());
      this.bytesWritten = 0;
    } catch (Throwable t) {
      // Things failed. Cleanup and start from scratch.
      this.closeFile();

      try {
        System.out.println("Failed to open log file. " + t.getMessage());
      } catch (Exception e2) {
        // Ignored.
      }
    } finally {
      // Make a note of the time at which the attempt was made. This is used to
      // prevent the code from repeatedly attempting to open the log file if it
      // fails once.
      this.retryAfter = System.currentTimeMillis() + REOPEN_DELAY;
    }
  }

  /**
   * Closes the file system and file connector.
   */
  private void closeFile() {
    if (this.stream != null) {
      try {
        this.stream.close();
      } catch (Exception e1) {
        // No problem. We just ignore the exception.
      }

      this.stream = null;
    }

    if (this.currentFile != null) {
      try {
        this.currentFile.close();
      } catch (Exception e2) {
        // Ignored.
      }

      this.currentFile = null;
    }
  }

  private void checkDirectory() throws IOException {
    ArchiveStore dir = null;
    try {
      dir = (ArchiveStore) fileSystem.open(directory, 3);
      if (!dir.exists()) {
        storage.makeDirectories(directory);
      }
    } finally {
      if (dir != null) {
        dir.close();
      }
    }
  }

  /**
   * Cleans up old cache files according to the retention limits above.
   */
  private void cleanOldFiles() {
    long now = System.currentTimeMillis();

    // if it's too soon to cleanup -- just don't
    if (now < nextCleanup) {
      return;
    }

    try {
      final String prefix = "file:" + this.storage.stripSuffix(this.prefix);
      final String dir = !prefix.endsWith("/") ? prefix + "/" : prefix;
      final String baseName = this.storage.getParentName(this.prefix);

      // Entries come newest first, ties broken by name, so the running size below keeps the newest
      // files within budget.
      Enumeration entries = this.storage.listEntries(dir, new ObjectComparator() {
        @Override
        public int compare(Object o1, Object o2) {
          FileInfo e1 = (FileInfo) o1;
          FileInfo e2 = (FileInfo) o2;

          return (e1.lastModified > e2.lastModified) ? -1
              : ((e1.lastModified < e2.lastModified) ? 1 : StringUtils.compare(e1.name, e2.name));
        }
      });

      // Int arithmetic: 7 * 86,400,000 = 604,800,000 ms fits in an int, but CACHE_DAYS of 25 or
      // more would overflow before widening to long.
      long expire = now - (CACHE_DAYS * (24 * 60 * 60 * 1000));
      int size = 0;

      while (entries.hasMoreElements()) {
        FileInfo entry = (FileInfo) entries.nextElement();
        // Only files whose names start with baseName are counted or deleted; anything else in the
        // folder is left alone.
        if (entry.name == null || !entry.name.startsWith(baseName)) {
          continue;
        }

        size += entry.length;
        // Once the running total passes TOTAL_CACHE_SIZE (5,242,880 bytes), this file and every
        // older matching file is deleted, even if younger than seven days.
        boolean keep = (entry.lastModified > expire) && (size <= TOTAL_CACHE_SIZE);
        if (!keep) {
          deleteFile(entry.path);
        }
      }

      nextCleanup = now + CLEANUP_INTERVAL;
    } catch (Throwable t) {
      // A failed cleanup also waits CLEANUP_INTERVAL, so a broken listing is not retried on every
      // open.
      nextCleanup = now + CLEANUP_INTERVAL;
    }
  }

  /**
   * Deletes the specified archive. Any errors encountered while deleting will be ignored.
   *
   * @param name the name of the file to delete.
   */
  private void deleteFile(String name) {
    ArchiveStore file = null;

    try {
      file = (ArchiveStore) this.fileSystem.open(name, 3);
      if (file.exists()) {
        file.delete();
      }
    } catch (Throwable t) {
      // Errors are ignored; the file is closed below.
    } finally {
      try {
        if (file != null) {
          file.close();
        }
      } catch (Exception shouldNeverHappen) {
      }
    }
  }

  @Override
  public void log(String page, String message, Throwable t, int level) {
    if ((level < this.level) || (message == null)) {
      return;
    } else if (this.closed) {
      return;
    }

    StringBuffer logMessage = new StringBuffer();
    logMessage.append("[");
    logMessage.append(Log2.levelName(level));
    logMessage.append("] - ");
    logMessage.append(new Date().toString());

    logMessage.append(": ");
    logMessage.append(message);

    if (t != null) {
      logMessage.append(". Exception details: ");
      logMessage.append(describe(t));
    }

    PrintStream stream = null;
    boolean failed = true;

    try {
      stream = this.acquireStream();
      if (stream == null) {
        return;
      }

      stream.println(logMessage.toString());
      // Counts characters plus one for the newline, not encoded bytes, so rollover at maxSize is
      // approximate.
      this.bytesWritten += (logMessage.length() + 1);
      stream.flush();

      failed = false;
    } catch (Exception e) {
      // Ignore anything bad that happens.
      failed = true;
    } finally {
      this.releaseStream(stream, failed);
    }
  }

  protected String describe(Throwable t) {
    return t.toString();
  }

  /**
   * Locks and returns the output stream. Also opens the log file if necessary.
   *
   * @return the output stream used to write log data, or null if it is not available.
   */
  private PrintStream acquireStream() {
    // The writing flag acts as a mutex held from here until releaseStream, so the write itself
    // runs outside lock. Returns null when closed, or within REOPEN_DELAY of the last open
    // attempt.
    PrintStream stream = null;
    boolean active;

    do {
      active = false;

      synchronized (this.lock) {
        try {
          // Do nothing if we've been closed. There's no way we can open.
          if (this.stream == null) {
            if (this.closed) {
              return null;
            }
            // Do nothing if we just tried and failed.
            else if (this.retryAfter > System.currentTimeMillis()) {
              return null;
            }
            this.openLogFile();
          }

          // If we get reached this point, we're either open for logging or we
          // failed to open. We can't do anything but bail.
          if (this.stream == null) {
            // continue jumps to the always-true condition. openLogFile always moves retryAfter 60
            // seconds ahead, so the next pass returns null instead of spinning.
            continue;
          }

          // Always wait until we can acquire the lock.
          if (this.writing) {
            try {
              this.lock.wait();
            } catch (InterruptedException e) {
            }
          } else {
            active = true;
            this.writing = true;

            stream = this.stream;
          }
        } finally {
          // Wakes writers blocked in wait so they recheck writing.
          this.lock.notifyAll();
        }
      }

      if (active) {
        break;
      }
    } while (true);

    return stream;
  }

  /**
   * Releases the output stream after finishing any logging or seeking.
   *
   * @param stream the stream to be released.
   * @param failed true if the operations on the stream failed.
   */
  private void releaseStream(PrintStream stream, boolean failed) {
    synchronized (this.lock) {
      try {
        if (stream != null) {
          // Clearing writing and notifying lets one waiting writer in. A failed write closes the
          // file; the next acquireStream reopens it once retryAfter has passed.
          this.writing = false;

          if (this.closed || failed) {
            this.closeFile();
          } else if (this.bytesWritten >= this.maxSize) {
            // Rollover to a new time-stamped file; openLogFile closes the old one and may run
            // cleanup first.
            this.openLogFile();
          }
        }
      } finally {
        this.lock.notifyAll();
      }
    }
  }

  @Override
  public void setLevel(int level) {
    // Levels are clamped to the range 0 to 5.
    if (level < 0) {
      level = 0;
    } else if (level > 5) {
      level = 5;
    }

    this.level = level;
  }

  @Override
  public int getLevel() {
    return this.level;
  }

}
