/*
 * Uploads a file in chunks of Base64 data wrapped in small XML requests, each posted to
 * Upload.ashx under the value from AppConfig's getCurrentStatus. run opens the source stream and
 * then loops: buildRequest wraps the current buffer, extractTag checks the reply, and on success
 * the offset advances, the buffer grows and the next bytes are read. A failed transfer sleeps per
 * nextRetryDelay, shrinks the buffer and reopens the connection, while any rejected reply ends the
 * task with an IOException. The server's guid ties the chunks together, and its last uri becomes
 * what getResult returns.
 */
package unnamed;

import app.markup.HtmlEntities;
import app.services.FileServiceLocator;
import app.services.FileUtilLocator;
import io.ArchiveStore;
import net.jalvovia.ConnectionParams;
import net.jalvovia.HttpUrl;
import net.jalvovia.Store;
import net.jalvovia.StreamUtils;
import util.Base642;
import util.StringUtils;
import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUploadTask extends AsyncOperation {
    private InputStream stream;
    private String uri;
    private long uploadedBytes;
    private int retryIndex = 0;
    /**
     * Delays used in order after successive failed transfers: the first retry is immediate, then
     * 10, 10, 20, 30, 50 and 80 seconds, with the last one repeating. Each accepted chunk starts
     * the list again from the front.
     */
    private int[] retryDelaysMs = {0, 10000, 10000, 20000, 30000, 50000, 80000};
    private String fileName;
    private long fileSize;
    private String sourceUrl;
    private ConnectionParams listener;

    public FileUploadTask(String fileName, String sourceUrl, long fileSize, ConnectionParams listener) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.sourceUrl = sourceUrl;
        this.listener = listener;
    }

    @Override
    protected void run() throws Throwable {
        // Both argument checks run before any stream is opened, so bad arguments fail without
        // touching the source or the network.
        if (StringUtils.isEmpty(this.fileName)) {
            throw new IllegalArgumentException("fileName was empty");
        }
        Log2.debug(new StringBuilder("Starting upload of file ").append(this.fileName).toString());
        if (this.fileSize <= 0) {
            throw new IllegalArgumentException("invalid file size");
        }
        ArchiveStore archive = null;
        InputStream inputStream = this.stream;
        try {
            // A stream already held in stream takes precedence. Otherwise the file service opens
            // sourceUrl, and only that archive and its stream are closed in the finally block.
            if (inputStream == null && this.sourceUrl != null) {
                archive = (ArchiveStore) FileServiceLocator.getFileService().open(this.sourceUrl);
                inputStream = archive.openInputStream();
            }
            String guid = null;
            String url = new StringBuilder().append(AppConfig.getInstance().getCurrentStatus()).append("/Upload.ashx").toString();
            this.uploadedBytes = 0L;
            // Chunks start at 10240 bytes, and growBuffer doubles the size after each accepted
            // chunk: 10240, 20480, 40960, 81920, 163840, 327680, then 512000.
            byte[] buffer = new byte[8192 + 2048];
            Store connection = null;
            // The first chunk is read before the loop. Later reads happen only after a chunk is
            // accepted, so a failed chunk is sent again from the same buffer.
            int read = inputStream.read(buffer);
            // Cancellation is checked once per chunk, so a chunk already in flight finishes first.
            while (this.uploadedBytes < this.fileSize && !this.cancelled) {
                OutputStream outputStream = null;
                // responses rejected by the server end the upload, failed transfers are retried
                boolean retry = true;
                boolean closeConnection = false;
                try {
                    try {
                        // A connection is kept across accepted chunks and is opened again only
                        // after an error has set it to null.
                        if (connection == null) {
                            connection = FileUtilLocator.getFileUtil().open(HttpUrl.parse(url), this.listener);
                        }
                        connection.remove("POST");
                        connection.put("Content-Type", "application/xml");
                        connection.put("Connection", "keep-alive");
                        // Bytes 0 to read of buffer form the chunk. The offset is the count
                        // already accepted, and it decides between a first request and a follow-up
                        // request.
                        String chunk = buildRequest(this.uploadedBytes, guid, buffer, 0, read);
                        Log2.trace(new StringBuilder("File upload sending ").append(read).append(" out of ").append(this.fileSize).toString());
                        outputStream = connection.openOutputStream();
                        outputStream.write(chunk.getBytes());
                        // Only a 200 with an application/xml reply counts as an answer; any other
                        // code or content type is a rejection and is not retried.
                        int responseCode = connection.size();
                        if (200 == responseCode) {
                            String type = connection.get("Content-Type");
                            if ("application/xml".equals(type)) {
                                InputStream responseStream = connection.openInputStream();
                                String responseBody = new String(StreamUtils.readAll(responseStream));
                                String status = extractTag(responseBody, "status");
                                if (StringUtils.isEmpty(status)) {
                                    retry = false;
                                    Log2.error("File upload failed.  Server did not return status element.");
                                    throw new IOException("Unable to parse response message");
                                }
                                if (!"success".equals(status)) {
                                    String message = extractTag(responseBody, "message");
                                    if (message == null) {
                                        message = "<null>";
                                    }
                                    retry = false;
                                    Log2.error("File upload failed.  Server returned " + status + ": " + message);
                                    throw new IOException("Server returned error");
                                }
                                String newGuid = extractTag(responseBody, "guid");
                                if (StringUtils.isEmpty(newGuid)) {
                                    retry = false;
                                    Log2.error("File upload failed.  Server did not return guid element");
                                    throw new IOException("Server failed to return GUID");
                                }
                                // The first reply fixes the guid, and a later reply naming a
                                // different guid aborts the upload.
                                if (guid != null && !guid.equals(newGuid)) {
                                    retry = false;
                                    Log2.error("File upload failed. Server returned inconsistent GUID");
                                    throw new IOException("Server returned inconsistent GUID");
                                }
                                guid = newGuid;
                                this.uri = extractTag(responseBody, "uri");
                                // Progress is reported as the running byte total in text, e.g.
                                // "30720" after chunks of 10240 and 20480.
                                this.uploadedBytes += read;
                                notifyUpdate(String.valueOf(this.uploadedBytes));
                                buffer = growBuffer(buffer);
                                // Reads into the possibly larger buffer. read may come back
                                // smaller than the buffer, and that count is what the next chunk
                                // sends.
                                read = inputStream.read(buffer);
                                resetRetryDelay();
                                // Only the output stream is closed after success; the connection
                                // stays open for the next chunk.
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (IOException e) {
                                    }
                                }
                            } else {
                                retry = false;
                                Log2.error("File upload failed.  Server sent invalid content-type " + type);
                                throw new IOException("Content-Type: " + connection.get("Content-Type"));
                            }
                        } else {
                            retry = false;
                            Log2.error("File upload failed with server HTTP response " + responseCode);
                            throw new IOException("Response: " + responseCode);
                        }
                    } catch (IOException e2) {
                        // Every IOException flags the connection for closing. A rejected reply
                        // rethrows at once, while a failed transfer waits, shrinks the buffer and
                        // loops round to reopen.
                        closeConnection = true;
                        if (!retry) {
                            throw e2;
                        }
                        int delay = nextRetryDelay();
                        Log2.warn("File upload delayed for " + delay + " milliseconds", e2);
                        if (delay > 0) {
                            Thread.sleep(delay);
                        }
                        // Halves after each failure while the pending chunk still fits, with a
                        // floor of 10240: 512000, 256000, 128000, 64000, 32000, 16000, then 10240.
                        byte[] smaller = shrinkBuffer(buffer);
                        // When the unsent bytes do not fit the smaller array, the old buffer is
                        // kept so that none are lost. Math.max stops a read of -1 at end of stream
                        // from reaching arraycopy.
                        if (read <= smaller.length) {
                            System.arraycopy(buffer, 0, smaller, 0, Math.max(read, 0));
                            buffer = smaller;
                        }
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e3) {
                            }
                        }
                        if (connection != null) {
                            try {
                                connection.close();
                            } catch (IOException e4) {
                            }
                            // Setting this to null forces a fresh connection on the next pass.
                            connection = null;
                        }
                    }
                } catch (Throwable th) {
                    // Any throwable, including a rejected reply or an interrupted sleep, closes
                    // the output stream. The connection is closed only when the inner handler
                    // flagged it.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e5) {
                        }
                    }
                    if (connection != null && closeConnection) {
                        try {
                            connection.close();
                        } catch (IOException e6) {
                        }
                    }
                    throw th;
                }
            }
            // Leaving the loop normally closes the kept connection.
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e7) {
                }
                connection = null;
            }
            // Any total other than fileSize, as when the cancelled flag ends the loop, is reported
            // as a cancellation with the count of bytes sent.
            if (this.uploadedBytes != this.fileSize) {
                Log2.debug("File upload cancelled after sending " + this.uploadedBytes + " out of " + this.fileSize);
                throw new OperationCancelledException("cancelled after writing " + this.uploadedBytes + " bytes");
            }
            // uri comes from the last accepted reply, so an empty tag there fails the upload even
            // after every byte was taken.
            if (StringUtils.isEmpty(this.uri)) {
                Log2.error("File upload failed.  Server did not return URI address");
                throw new IOException("Server returned invalid uri");
            }
            Log2.info("File upload succeeded for " + this.fileName);
        } finally {
            if (archive != null) {
                if (inputStream != null) {
                    inputStream.close();
                }
                archive.close();
            }
        }
    }

    private byte[] growBuffer(byte[] buffer) {
        // For example, 327680 doubles to 655360 and is capped at 512000; at 512000 the same array
        // is returned.
        int newSize = Math.min(buffer.length * 2, 512000);
        return newSize != buffer.length ? new byte[newSize] : buffer;
    }

    private byte[] shrinkBuffer(byte[] buffer) {
        // At the 10240 floor the same array comes back, so the caller's fit check passes and the
        // copy leaves the data where it is.
        int newSize = Math.max(buffer.length / 2, 10240);
        return newSize != buffer.length ? new byte[newSize] : buffer;
    }

    @Override
    public Object getResult() throws ExecutionFailure, OperationCancelledException, InterruptedFailure {
        // A failure is rethrown before uri is read. On success, uri holds the value from the final
        // reply.
        throwIfFailed();
        return this.uri;
    }

    private String buildRequest(long offset, String guid, byte[] buffer, int start, int length) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<request>");
        // The first request names the file and its total size. Later requests identify the upload
        // by guid and byte offset, e.g. <offset>10240</offset> for the second chunk.
        if (offset == 0) {
            stringBuffer.append("<filename>");
            stringBuffer.append(HtmlEntities.INSTANCE.escape(this.fileName));
            stringBuffer.append("</filename>");
            stringBuffer.append("<size>");
            stringBuffer.append(this.fileSize);
            stringBuffer.append("</size>");
        } else {
            stringBuffer.append(new StringBuilder("<guid>").append(guid).append("</guid>").toString());
            stringBuffer.append(new StringBuilder("<offset>").append(offset).append("</offset>").toString());
        }
        stringBuffer.append("<data>").append(Base642.encode(buffer, start, length, 8)).append("</data>");
        stringBuffer.append("</request>");
        return stringBuffer.toString();
    }

    private String extractTag(String result, String tag) {
        String ret = null;
        // Takes the first match only: for tag status in "<status>success</status>" the start is x
        // + 2 + 6 = 8, which yields "success". It returns null when the open or close tag is
        // missing, and "" for an empty tag.
        int x = result.indexOf("<" + tag + ">");
        if (x != -1) {
            int y = result.indexOf("</" + tag + ">", x);
            if (y != -1) {
                ret = result.substring(x + 2 + tag.length(), y);
            }
        }
        return ret;
    }

    private int nextRetryDelay() {
        int delay = this.retryDelaysMs[this.retryIndex];
        // The index stops at the last slot, so every further failure waits the longest delay until
        // resetRetryDelay runs.
        this.retryIndex = Math.min(this.retryIndex + 1, this.retryDelaysMs.length - 1);
        return delay;
    }

    private void resetRetryDelay() {
        this.retryIndex = 0;
    }
}
