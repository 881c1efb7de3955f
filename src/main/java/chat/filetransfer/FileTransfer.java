/*
 * Holds one attachment's transfer status for observers: the account and contact taken from the
 * chat session, the model, a state code and a progress count. Each real change of state or
 * progress notifies observers with this object. State starts at 1, and setState allows only 1→2,
 * 1→3, 1→6, 2→3, 2→4, 2→5 and 2→6, so states 3 to 6 are final.
 */
package chat.filetransfer;

import unnamed.Account;
import unnamed.ChatSession;
import unnamed.FileTransferModel;
import unnamed.WeakObservable;
import xmpp.stream.Jid;

public class FileTransfer extends WeakObservable {

    /**
     * A null session or model throws NullPointerException naming the argument.
     */
    public FileTransfer(ChatSession session, FileTransferModel model) {
        super();
        if (session == null)
            throw new NullPointerException(this.getClass().getName() + ".<init> - chat");

        if (model == null)
            throw new NullPointerException(this.getClass().getName() + ".<init> - model");

        this.connection = session.getAccount();
        this.conversation = session.getContact();
        this.state = 1;
        this.model = model;
    }

    /**
     * Returns the progress value, synchronized to pair with setProgress.
     */
    public synchronized long getHomeRoute2() {
        return this.progress;
    }

    /**
     * An equal value is ignored, so observers hear only real changes; notification runs while this
     * object's lock is held.
     */
    synchronized void setProgress(long value) {
        if (value != this.progress) {
            this.progress = value;
            notifyObserversWith(this);
        }
    }

    public Account getConnection() {
        return this.connection;
    }

    public Jid getConversation() {
        return this.conversation;
    }

    public synchronized int getState() {
        return this.state;
    }

    /**
     * Setting the current state again is a no-op. For example, from state 2, setState(4) notifies,
     * setState(2) does nothing, and setState(1) throws IllegalStateException naming both states.
     */
    synchronized void setState(int value) {
        if (value != this.state) {
            if (((this.state == 1) && (value == 2))
                    || ((this.state == 2) && (value == 3 || value == 6 || value == 4 || value == 5))
                    || ((this.state == 1) && (value == 3 || value == 6))) {
                this.state = value;
                notifyObserversWith(this);
            } else {
                throw new IllegalStateException(this.getClass().getName() + ".setState - from " + this.state + " to " + value);
            }
        }
    }

    public FileTransferModel getModel() {
        return this.model;
    }

    //#region Fields

    private FileTransferModel model;
    private Account connection;
    private Jid conversation;
    private int state;
    private long progress;

    //#endregion
}
