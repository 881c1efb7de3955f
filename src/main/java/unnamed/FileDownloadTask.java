/*
 * Streams an HTTP resource in 10 KB chunks into either a caller-provided OutputStream or a file
 * opened through the file service, and reports the running byte count through notifyUpdate. run
 * opens a connection, checks the status and copies until end of stream. On an IOException it
 * closes the connection and reopens it with offset and length parameters taken from bytesWritten,
 * so the output is continued rather than restarted. getResult only surfaces failure, because the
 * data lives in the output.
 */
package unnamed;

import app.services.FileServiceLocator;
import app.services.FileUtilLocator;
import io.ArchiveStore;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import net.jalvovia.ConnectionParams;
import net.jalvovia.HttpUrl;
import net.jalvovia.Store;
import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import util.StringUtils;

/**
 * Downloads a HttpUrl into a caller-supplied stream or a file at outputPath, resuming from the
 * last byte count after IO failures.
 */
public class FileDownloadTask extends AsyncOperation {
	private String outputPath;
	private OutputStream output;
	private HttpUrl url;
	/**
	 * Total size requested; each resume length is this minus bytesWritten.
	 */
	private long expectedLength;
	/**
	 * Running count of bytes copied to out across all attempts; it is not reset between retries,
	 * which keeps the resume offset correct.
	 */
	private long bytesWritten;
	private ConnectionParams connectionParams;
	
	public FileDownloadTask(HttpUrl url, String outputPath, ConnectionParams params, long expectedLength) {
		this.url = url;
		this.outputPath = outputPath;
		this.connectionParams = params;
		this.expectedLength = expectedLength;
	}
	@Override
	protected void run() throws Throwable {
		final byte[] tempBuffer = new byte[10240];
		int currentAttempt=0;
		
		Log2.debug("Starting download of file: " + url.toString());
		Store conn = null;
		InputStream strm=null;
		OutputStream out = null;
		ArchiveStore fstrm = null;
		try {
			notifyUpdate("0");
			
			// A non-null output takes precedence over outputPath; only when it is null is a file
			// opened, and that file is then closed by this method.
			out = output;
			if(out==null) {
				if(!StringUtils.isEmpty(this.outputPath)) {
					fstrm = (ArchiveStore)FileServiceLocator.getFileService().open(this.outputPath);
					out = fstrm.openOutputStream();
				} else {
					throw new NullPointerException("output file's OutputStream was null and no path was specified.");
				}
			}
			
			bytesWritten = 0;
			// The first request covers the whole range, offset 0 and length expectedLength,
			// appended to the url text with "&".
			HttpUrl currentURL = HttpUrl.parse(this.url.toString() + "&offset=" + "0" + "&length=" + expectedLength);
			try {
				while(!cancelled) {
					try {
						conn = FileUtilLocator.getFileUtil().open(currentURL, this.connectionParams);
						if(conn==null) {
							Log2.error("File download failed. failed to obtain connection.");
							throw new NullPointerException("File download failed. Failed to obtain connection: null HttpConnection returned.");
						}
						// The value from conn.size() is treated as the HTTP status; anything other
						// than 200 raises an IOException and so counts as a failed attempt.
						int responseCode = conn.size(); 
						if(HttpURLConnection.HTTP_OK != responseCode) {
							Log2.error("File download failed.  Server returned HTTP response " + responseCode);
							throw new IOException("Response: " + conn.size());
						} else{
							Log2.trace("Response: " + responseCode);
						}
						
						int bytesRead;
						try {
							strm = conn.openInputStream();
							if(strm==null) {
								Log2.error("File download failed. failed to open input stream.");
								throw new NullPointerException("File download failed. Failed to open input stream: null InputStream returned.");
							}
							bytesRead = strm.read(tempBuffer);
						} catch (IOException e) {
							Log2.error("Failed to read downloaded file from web service", e);
							throw e;
						}
						
						Log2.trace("File download read " + bytesRead + " bytes from connection.");
					
						// read returns -1 at end of stream; each chunk is written before the next
						// read, so bytesWritten matches what out has received.
						while (-1 != bytesRead) {
							bytesWritten += bytesRead;
							try {
								out.write(tempBuffer, 0, bytesRead);
							} catch (IOException e) {
								Log2.error("Failed to write downloaded file to output stream", e);
								throw e;
							}
							notifyUpdate(String.valueOf(bytesWritten));
							try {
								bytesRead = strm.read(tempBuffer);
							} catch (IOException e) {
								Log2.error("Failed to read downloaded file from web service", e);
								throw e;
							}
							Log2.trace("File download read " + bytesRead + " bytes from connection.");
						}
						// Reaching end of stream leaves the retry loop; cancelled is checked only
						// before each attempt, not during the copy.
						break;
					} catch(IOException e) {
						// Only IOExceptions are caught here; the NullPointerExceptions above
						// escape without a retry. The sixth failure rethrows, so at most six
						// requests are made.
						if(++currentAttempt >= 6) { //attempt to resume download up to 5 times
							Log2.error("download failed, exceeded max attempts, aborting download.");
							throw e;
						} else {
							Log2.error("Download failed, beginning attempt number " + currentAttempt);
							close(strm, conn);
							strm = null;
							conn = null;
							// Example: with expectedLength 1000 and 400 bytes already written, the
							// next request carries offset=400 and length=600.
							currentURL = HttpUrl.parse(this.url.toString() + "&offset=" + bytesWritten + "&length=" + (expectedLength - bytesWritten));
							continue;
						}
					}
				}
			} catch (IOException e) {
				Log2.error("File download failed.", e);
				throw e;
			}
			finally {
				close(strm, conn);
			}
			Log2.info("File download succeeded");
		}
		finally {
			// The output is closed only when it was opened here from outputPath; a caller-supplied
			// stream stays open.
			if(fstrm!=null) {
				if(out!=null) out.close();
				fstrm.close();
			}
		}
	}

	/**
	 * Close failures are logged and swallowed so cleanup never replaces the exception that caused
	 * it.
	 */
	private static void close(InputStream strm, Store conn) {
		if(strm != null ) {
			try {
				strm.close();
			}
			catch(IOException e) {
				Log2.error("Closing input stream failed in file download", e);
			}
		}
		if(conn != null ) {
			try {
				conn.close();
			}
			catch(IOException e) {
				Log2.error("Closing connection failed in file download", e);
			}
		}
	}

	@Override
	public Object getResult() throws ExecutionFailure,
			OperationCancelledException, InterruptedFailure {
		// Rethrows a recorded failure; otherwise returns null, since the task produces no value.
		throwIfFailed();
		return null;
	}


}
