/*
 * Starts a download task or a metadata task with a listener and a timeout, and keeps only the
 * latest task so its result can be read later.
 */
package unnamed;

import net.jalvovia.ConnectionParams;
import net.jalvovia.HttpUrl;
import XmppClient.AsyncOperation;
import XmppClient.ProgressListener;

public class TaskLauncher {
    private AsyncOperation task;

    public AsyncOperation startDownload(HttpUrl url, String filePath, long fileSize, long timeoutMillis, ProgressListener listener, ConnectionParams connectionParams) {
        this.task = new FileDownloadTask(url, filePath, connectionParams, fileSize);
        this.task.addListener(listener);
        this.task.start(timeoutMillis);
        return this.task;
    }

    /**
     * Discards the result, so only an exception thrown by the last started task reaches the
     * caller.
     */
    public void runTask() throws Throwable {
        this.task.getResult();
    }

    public AsyncOperation startRequest(HttpUrl url, long timeoutMillis, ProgressListener listener, ConnectionParams connectionParams) {
        this.task = new FileMetadataTask(url, connectionParams);
        this.task.addListener(listener);
        this.task.start(timeoutMillis);
        return this.task;
    }

    /**
     * The cast fits the task from startRequest; after startDownload it depends on that task's
     * result type.
     */
    public FileAttachment getResultEntry() throws Throwable {
        return (FileAttachment) this.task.getResult();
    }
}
