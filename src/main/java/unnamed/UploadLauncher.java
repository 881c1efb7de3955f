/*
 * Starts a FileUploadTask with a listener and a timeout, and keeps it so that getUploadResult can
 * later read its result, the uri the server gave for the file.
 */
package unnamed;

import net.jalvovia.ConnectionParams;
import XmppClient.AsyncOperation;
import XmppClient.ProgressListener;

public class UploadLauncher {
    private AsyncOperation task;

    public AsyncOperation startUpload(String fileName, String fileUrl, long fileSize, long timeoutMillis, ProgressListener listener, ConnectionParams connectionParams) {
        this.task = new FileUploadTask(fileName, fileUrl, fileSize, connectionParams);
        this.task.addListener(listener);
        this.task.start(timeoutMillis);
        return this.task;
    }

    public String getUploadResult() throws Throwable {
        return (String) this.task.getResult();
    }
}
