/*
 * Tracks file transfers for chat attachment models. getFileTransfer looks up or starts one
 * transfer per model, choosing an upload or a download, and loadThumbnail fetches thumbnail
 * metadata into the model. Each job runs as a Task on a private ThreadPool, and its id is kept in
 * taskIds so isLoading can pass it to cancelTask. A task thread starts an asynchronous operation
 * and waits on a per-task monitor until the listener's onComplete sets the final state, reports to
 * the ChatManager and notifies it. Finished transfers leave the map when looked up again or when
 * their model leaves a chat history.
 */
package chat.filetransfer;

import io.ArchiveStore;
import otr.DataEncryptor;
import app.services.FileCacheLocator;
import app.services.FileServiceLocator;
import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.OperationCancelledException;
import XmppClient.ProgressListener;
import XmppClient.Task;
import XmppClient.ThreadPool;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.ChatHistory;
import unnamed.ChatItem;
import unnamed.ChatManager;
import unnamed.ChatSession;
import unnamed.ContactResolver;
import unnamed.FileAttachment;
import unnamed.FileTransferModel;
import unnamed.Log2;
import unnamed.ServiceLocator;
import unnamed.StatusListener2;
import unnamed.TaskLauncher;
import unnamed.UploadLauncher;
import util.SettingsMap;
import util.StringUtils;

import java.io.IOException;
import java.util.Hashtable;

public class FileTransferManager implements FileTransferService, StatusListener2 {
    /**
     * Built by the constructor. It stays null if ServiceLocator.create throws
     * IllegalAccessException or InstantiationException, and getService then returns null.
     */
    private ContactResolver service;
    private ThreadPool executor;
    /**
     * Maps each model to its FileTransfer and is guarded by synchronizing on the map itself.
     * Models are the keys, so model equality decides which callers share a transfer.
     */
    private Hashtable transfers;
    private Hashtable sessions;
    /**
     * Maps each model to its executor task id as a Long. An entry is written when a job is
     * submitted and removed by the task's no-argument execute; for thumbnails it is also removed
     * when the task begins.
     */
    Hashtable taskIds;
    private Hashtable pending;
    /**
     * Serializes job submission, download and upload completion handling, download cancellation
     * and isLoading, so a download's completion and its cancellation never run at the same time.
     */
    Object lock;

    public FileTransferManager() {
        super();
        this.executor = new ThreadPool("pool-filexfer");
        this.transfers = new Hashtable();
        this.sessions = new Hashtable();
        this.taskIds = new Hashtable();
        this.pending = new Hashtable();
        this.lock = new Object();

        // The resolver gets a DataEncryptor keyed with the app's configured secret key. Only the
        // two reflection exceptions are swallowed; any other failure escapes the constructor.
        try {
            service = (ContactResolver) ServiceLocator.create(ContactResolver.class);
            service.setStatus(new DataEncryptor(AppConfig.getInstance().getSecretKey()));
        } catch (IllegalAccessException ex) {
        } catch (InstantiationException ex) {
        }


    }

    @Override
    public ContactResolver getService() {
        return this.service;
    }

    /**
     * Returns the live transfer for the model and starts one when create is true. With create
     * false and no live entry the result is null; with create true it is still null when the job
     * could not be started.
     */
    @Override
    public FileTransfer getFileTransfer(ChatSession session, FileTransferModel model, boolean create) {
        if (session == null)
            throw new NullPointerException(this.getClass().getName() + ".getFileTransfer - chat");

        if (model == null)
            throw new NullPointerException(this.getClass().getName() + ".getFileTransfer - model");

        // An entry without an id equals nothing, so such models are refused before they can become
        // map keys.
        if (StringUtils.isEmpty(model.getEntry().getId()))
            throw new IllegalArgumentException(this.getClass().getName() + ".getFileTransfer - model does not have a valid id");

        // The check, removal and insert all happen under the map's lock, so two callers for the
        // same model get one transfer and only one started job.
        synchronized (this.transfers) {
            FileTransfer result = (FileTransfer) this.transfers.get(model);
            // States 3, 4, 5 and 6 have no outgoing transitions in FileTransfer.setState, so such
            // a transfer is finished. It is dropped and, if create is true, replaced by a new job.
            if (result != null && (result.getState() == 3 || result.getState() == 6
                    || result.getState() == 4 || result.getState() == 5)) {
                this.transfers.remove(model);
                result = null;
            }

            if (result == null && create) {
                result = createTransfer(session, model);
                // A failed start yields null, which a Hashtable cannot hold
                if (result != null) {
                    this.transfers.put(model, result);
                }
            }
            return result;
        }
    }

    //#region Thumbnails

    @Override
    public FileTransfer loadThumbnail(final ChatSession session, final FileTransferModel model, int tileSize, int tileFormat) {
        // Returns a fresh FileTransfer that is never stored in transfers and that this code leaves
        // in state 1; the work only fills in the model's attachment.
        final FileTransfer result = new FileTransfer(session, model);
        synchronized (this.lock) {
            // The thumbnail address is the attachment's fileUri with /download.ashx swapped for
            // /thumbnail.ashx and size parameters appended. For example, tileSize 128 and
            // tileFormat 96 append &maxWidth=128&maxHeight=96.
            final net.jalvovia.HttpUrl url = net.jalvovia.HttpUrl.parse(StringUtils.replace(model.getTransferInfo().fileUri.toString(), "/download.ashx", "/thumbnail.ashx") + "&maxWidth=" + tileSize + "&maxHeight=" + tileFormat);
            final TaskLauncher launcher = new TaskLauncher();
            // execute(SettingsMap) does the work. The no-argument execute cancels any request
            // already started and forgets the task id.
            long taskId = this.executor.submit("loadMetadata " + model.getEntry().getId(), new Task() {
                        private AsyncOperation operation;
                        private Object monitor = new Object();

                        @Override
                        public void execute(SettingsMap context) {
                            synchronized (this.monitor) {
                                // Removing the id as the task starts makes isLoading return false
                                // for a model whose thumbnail request is already running.
                                taskIds.remove(model);
                                // monitor is held from starting the request until wait. onComplete
                                // on another thread must take monitor to notify, so its notify
                                // cannot come before this thread waits.
                                this.operation = launcher.startRequest(url, 60000L, new ProgressListener() {

                                    @Override
                                    public void onProgress(int event, String data) {
                                    }

                                    @Override
                                    public void onComplete() {
                                        synchronized (monitor) {
                                            monitor.notify();
                                        }
                                    }
                                }, session.getAccount().getServerTime());
                                synchronized (this.monitor) {
                                    try {
                                        // An interrupt ends the wait silently, and the task goes
                                        // on to updateAttachment with whatever result the launcher
                                        // holds.
                                        this.monitor.wait();
                                    } catch (InterruptedException ex) {
                                    }
                                }
                            }
                            // The metadata and thumbnail go to the model, which is then complete
                            // and can be downloaded.
                            try {
                                session.updateAttachment(model, launcher.getResultEntry(), true);
                            } catch (Throwable t) {
                                Log2.error("File metadata failed.", t);
                            }
                        }

                        @Override
                        public void execute() {
                            // operation is still null if cancellation arrives before the request
                            // was started.
                            if (this.operation != null) {
                                this.operation.cancel();
                            }
                            taskIds.remove(model);
                        }
                    }
            );
            // The id is stored while lock is still held, so isLoading cannot look the model up
            // between submit and put.
            taskIds.put(model, new Long(taskId));
        }

        return result;
    }

    /**
     * Passes the model's stored task id to executor.cancelTask and returns what it reports.
     * Without an id it returns false and does nothing else. The id stays in taskIds here, because
     * the tasks remove it themselves.
     */
    @Override
    public boolean isLoading(FileTransferModel model) {
        synchronized (this.lock) {
            boolean result = false;
            if (taskIds.containsKey(model)) {
                Long taskId = (Long) taskIds.get(model);
                result = executor.cancelTask(taskId.longValue());
            }
            return result;
        }
    }

    //#endregion

    private FileTransfer createTransfer(ChatSession session, FileTransferModel model) {
        FileTransfer result = new FileTransfer(session, model);

        try {
            long taskId;
            // isFlagged picks the job: flagged models are uploaded, all others are downloaded.
            if (model.isFlagged())
                taskId = startUpload(model, result);
            else
                taskId = startDownload(model, result);

            taskIds.put(model, new Long(taskId));
        } catch (Exception ex) {
            // Any exception while starting, such as an IOException from resolveFileName for a bad
            // name, discards the new FileTransfer, so the caller gets null and no map entry is
            // kept.
            result = null;
        }

        return result;
    }

    /**
     * Picks a free local path before submitting, so the attachment's fileName may already be
     * renamed when this returns. It then submits a task that downloads fileUri to that path and
     * returns the executor's id.
     */
    private long startDownload(final FileTransferModel model, final FileTransfer transfer) throws IOException {
        synchronized (this.lock) {
            final FileAttachment info = model.getTransferInfo();
            final String localPath = resolveFileName(info);

            final TaskLauncher launcher = new TaskLauncher();
            final ChatManager manager = AccountManager.getRoster(transfer.getConnection());

            long taskId = this.executor.submit("startDownload " + model.getEntry().getId(), new Task() {
                        private AsyncOperation operation;
                        private Object monitor = new Object();

                        @Override
                        public void execute(SettingsMap context) {
                            // As in the thumbnail task, the download is started and waited on
                            // within one hold of monitor.
                            synchronized (monitor) {
                                this.operation = launcher.startDownload(info.fileUri, localPath, info.fileSize,
                                        0, new ProgressListener() {

                                    @Override
                                    public void onProgress(int event, String data) {
                                        // Event 1 moves the transfer from created to running. A
                                        // repeated event 1 is a no-op, because setState ignores an
                                        // unchanged value.
                                        if (event == 1) {
                                            transfer.setState(2);
                                        }

                                        try {
                                            // data must be a decimal int. Anything else, including
                                            // numbers beyond the int range, throws and is ignored,
                                            // so the last progress value stays.
                                            long progress = Integer.parseInt(data);
                                            transfer.setProgress(progress);
                                        } catch (Exception ex) {
                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                        // Taking lock keeps this completion from overlapping the
                                        // cancellation of this download or a new submission.
                                        synchronized (lock) {
                                            try {
                                                // runTask surfaces the outcome. A normal return is
                                                // success, ExecutionFailure is a failure whose cause
                                                // is logged, and OperationCancelledException is a
                                                // cancel.
                                                launcher.runTask();
                                                transfer.setState(4);
                                                // On success the ChatManager receives the
                                                // conversation, the model and the attachment info.
                                                manager.sendMedia(transfer.getConversation(),
                                                        transfer.getModel(),
                                                        info);
                                            } catch (ExecutionFailure ex) {
                                                Log2.error("File download failed.", ex.getCause());
                                                // Failures, whether ExecutionFailure or any other
                                                // throwable, map to state 6 and markDelivered;
                                                // cancellation maps to state 3 and markRead.
                                                transfer.setState(6);
                                                manager.markDelivered(transfer.getConversation(),
                                                        transfer.getModel());
                                            } catch (OperationCancelledException ex) {
                                                transfer.setState(3);
                                                manager.markRead(transfer.getConversation(),
                                                        transfer.getModel());
                                                Log2.error("File download cancelled.", ex);
                                            } catch (Throwable t) {
                                                Log2.error("File download failed.", t);
                                                transfer.setState(6);
                                                manager.markDelivered(transfer.getConversation(),
                                                        transfer.getModel());
                                            } finally {
                                                // The finally block wakes the waiting task thread in
                                                // every outcome of this handler.
                                                synchronized (monitor) {
                                                    monitor.notify();
                                                }
                                            }
                                        }
                                    }
                                }, transfer.getConnection().getServerTime());
                                try {
                                    // wait releases monitor so onComplete can take it to notify.
                                    // It returns after that notify or after an interrupt, and the
                                    // task then ends.
                                    monitor.wait();
                                } catch (InterruptedException ex) {
                                }
                            }
                        }

                        @Override
                        public void execute() {
                            // Cancelling stops a started download, sets state 3, reports markRead
                            // and drops the task id, all while holding lock.
                            synchronized (lock) {
                                if (this.operation != null) {
                                    this.operation.cancel();
                                }
                                transfer.setState(3);
                                manager.markRead(transfer.getConversation(),
                                        transfer.getModel());

                                taskIds.remove(model);
                            }
                        }
                    }

            );
            return taskId;
        }
    }

    /**
     * Finds a free local path for the attachment, appending "(n)" to the
     * original name while a file with that name already exists.
     */
    private String resolveFileName(FileAttachment info) throws IOException {
        String result, name = baseName(info.fileName), candidate = name;
        ArchiveStore file = null;
        try {
            // root is the prefix the file cache gives for the MIME type, and candidate is appended
            // to it with nothing in between.
            String root = FileCacheLocator.getFileCache().normalizeName(info.mimeType);
            file = (ArchiveStore) FileServiceLocator.getFileService().open(root + candidate);

            for (int i = 1; file.exists(); i++) {
                // Each probe handle is closed before the next opens. finally closes the last one,
                // even if exists() or open throws.
                file.close();
                file = null;
                // The suffix goes before the last dot of the base name and never compounds. For
                // example, photo.jpg becomes photo(1).jpg, then photo(2).jpg; readme becomes
                // readme(1); .profile becomes (1).profile.
                int index = name.lastIndexOf(".");
                String extension = "(" + i + ")";
                candidate = (index > -1) ? name.substring(0, index) + extension + name.substring(index) : name + extension;
                file = (ArchiveStore) FileServiceLocator.getFileService().open(root + candidate);
            }

            // The chosen name is written back into the attachment, so later users of info see the
            // renamed file.
            info.fileName = candidate;
            result = root + candidate;
        } finally {
            if (file != null) {
                file.close();
            }
        }
        return result;
    }

    /**
     * Keeps only the part after the last / or \, so a/b\c.txt gives c.txt. Null, a name ending in
     * a separator, and a result of . or .. all throw IOException, so the returned name never holds
     * a separator and is never a dot entry.
     */
    private static String baseName(String name) throws IOException {
        if (name == null)
            throw new IOException("Missing file name");
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String result = name.substring(index + 1);
        if (result.length() == 0 || result.equals(".") || result.equals(".."))
            throw new IOException("Invalid file name: " + name);
        return result;
    }

    /**
     * Submits a task that uploads the attachment's fileName and fileUri with its size, and returns
     * the executor's id. Unlike a download, no local path is resolved first.
     */
    private long startUpload(final FileTransferModel model, final FileTransfer transfer) {
        synchronized (this.lock) {
            final UploadLauncher uploader = new UploadLauncher();
            final ChatManager manager = AccountManager.getRoster(transfer.getConnection());
            long taskId = this.executor.submit("startUpload " + model.getEntry().getId(), new Task() {
                        private AsyncOperation operation;
                        private Object monitor = new Object();

                        @Override
                        public void execute(SettingsMap context) {
                            synchronized (this.monitor) {
                                this.operation = uploader.startUpload(model.getTransferInfo().fileName, model.getTransferInfo().fileUri.toString(), model.getTransferInfo().fileSize, 0, new ProgressListener() {

                                    @Override
                                    public void onProgress(int event, String data) {
                                        if (event == 1) {
                                            transfer.setState(2);
                                        }

                                        try {
                                            // Upload progress is parsed as an int and widened to
                                            // long by setProgress; unparsable data is ignored.
                                            int progress = Integer.parseInt(data);
                                            transfer.setProgress(progress);
                                        } catch (Exception ex) {
                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                        synchronized (lock) {
                                            try {
                                                String result = uploader.getUploadResult();
                                                // An empty upload result counts as failure (state 6)
                                                // and a non-empty one as success (state 4). Either
                                                // way the result string goes to sendText.
                                                if (!StringUtils.isEmpty(result)) {
                                                    transfer.setState(4);
                                                } else {
                                                    transfer.setState(6);
                                                }

                                                manager.sendText(transfer.getConversation(),
                                                        transfer.getModel(),
                                                        result);
                                            } catch (ExecutionFailure ex) {
                                                // ExecutionFailure and any other throwable map to
                                                // state 6 and markFailed; cancellation maps to state
                                                // 3 and markPending.
                                                Log2.error("File upload failed.", ex.getCause());
                                                transfer.setState(6);
                                                manager.markFailed(transfer.getConversation(),
                                                        transfer.getModel());
                                            } catch (OperationCancelledException ex) {
                                                transfer.setState(3);
                                                manager.markPending(transfer.getConversation(),
                                                        transfer.getModel());
                                                Log2.error("File upload cancelled.", ex);
                                            } catch (Throwable t) {
                                                Log2.error("File upload failed.", t);
                                                // The throwable's message is also logged at debug
                                                // level under the tag Toast.
                                                Log2.debug("Toast", t.getMessage());

                                                transfer.setState(6);
                                                manager.markFailed(transfer.getConversation(),
                                                        transfer.getModel());
                                            } finally {
                                                synchronized (monitor) {
                                                    monitor.notify();
                                                }
                                            }
                                        }
                                    }
                                }, transfer.getConnection().getServerTime());
                                try {
                                    monitor.wait();
                                } catch (InterruptedException ex) {
                                }
                            }
                        }

                        @Override
                        public void execute() {
                            // Cancelling an upload stops any started operation, sets state 3,
                            // reports markPending and drops the task id.
                            if (this.operation != null) {
                                this.operation.cancel();
                            }
                            transfer.setState(3);
                            manager.markPending(transfer.getConversation(),
                                    transfer.getModel());

                            taskIds.remove(model);
                        }
                    }

            );
            return taskId;
        }
    }

    /**
     * Entering a history requires no action.
     */
    @Override
    public void onEnter(ChatHistory history, ChatItem item) {
    }

    /**
     * When a FileTransferModel leaves a history in model state 2, 3, 4, 7, 8, 9 or 10, its
     * transfer entry is dropped so a later getFileTransfer starts fresh. The running job is not
     * cancelled here, and other states and other items keep their entries.
     */
    @Override
    public void onExit(ChatHistory history, ChatItem item) {
        if (item instanceof FileTransferModel) {
            final FileTransferModel model = (FileTransferModel) item;
            switch (model.getState()) {
                case 2:
                case 3:
                case 4:
                case 7:
                case 8:
                case 9:
                case 10:
                    synchronized (this.transfers) {
                        FileTransfer transfer = (FileTransfer) this.transfers.get(model);
                        if (transfer == null) {
                            break;
                        } else {
                            this.transfers.remove(model);
                        }
                    }
                    break;
            }
        }
    }
}
