/*
 * Contract of the transfer manager: it exposes the resolver, finds or starts one transfer per
 * model, loads thumbnails and answers isLoading.
 */
package chat.filetransfer;

import unnamed.ChatSession;
import unnamed.ContactResolver;
import unnamed.FileTransferModel;

public interface FileTransferService {
    ContactResolver getService();

    FileTransfer getFileTransfer(ChatSession session, FileTransferModel model, boolean canCreate);

    FileTransfer loadThumbnail(ChatSession session, FileTransferModel model, int tileSize, int tileFormat);

    boolean isLoading(FileTransferModel model);
}
