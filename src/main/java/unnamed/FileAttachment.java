/*
 * Describes a file attached to a message: its URI, name, MIME type and size. Its thumbnail takes
 * one of two forms: a picture kept through the file transfer service, or name and suffix parts
 * from which a default picture is decoded. The thumbnailStored flag chooses the form, and it
 * decides which fields writeTo writes and the stream constructor reads back, so those two methods
 * must keep the same field order. A dirty in-memory picture is pushed to the transfer service,
 * keyed by the file URI string, on the next writeTo. getThumbnail2 reads it back with the same
 * key.
 */
package unnamed;

import chat.filetransfer.FileTransferService;
import codec.barcode.Picture;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import net.jalvovia.HttpUrl;
import app.services.ImageUtilLocator;
import util.StringUtils;

public class FileAttachment {

    public final String              mimeType;

    public final HttpUrl                fileUri;

    public final long                fileSize;

    public String                    fileName;

    private Picture                  thumbnail;

    private String                   thumbnailName;

    private String                   thumbnailSuffix;

    private boolean                  thumbnailStored;

    /**
     * Set while an in-memory picture has not yet been handed to the transfer service; writeTo
     * clears it after putContact.
     */
    private boolean                  thumbnailDirty;

    /**
     * Copy constructor; the picture reference is shared with the source, not duplicated.
     */
    public FileAttachment(FileAttachment source) {
        this.fileName = source.fileName;
        this.fileSize = source.fileSize;
        this.mimeType = source.mimeType;
        this.thumbnail = source.thumbnail;
        this.thumbnailName = source.thumbnailName;
        this.thumbnailSuffix = source.thumbnailSuffix;
        this.thumbnailStored = source.thumbnailStored;
        this.thumbnailDirty = source.thumbnailDirty;
        this.fileUri = source.fileUri;
    }

    public FileAttachment(HttpUrl fileUri, final String fileName,
            final String mimeType, final long fileSize,
            final Picture thumbnail) {
        this.fileUri = fileUri;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.fileSize = fileSize;
        this.thumbnail = thumbnail;

        if (this.thumbnail != null) {
            Log2.debug(getClass().getName()
                    + ".<init> - thumbnail width from Image: "
                    + thumbnail.getWidth());
            // Marks the picture for upload on the next writeTo.
            this.thumbnailDirty = true;
        }
        // Set even when no picture was given, so getThumbnail2 then asks the transfer service by
        // URI before falling back to a default.
        this.thumbnailStored = true;
    }

    /**
     * Deferred form: no picture is held, only the name and suffix that getThumbnail2 later
     * decodes. Both must be non-null, which is not checked for the other fields.
     */
    public FileAttachment(HttpUrl fileUri, final String fileName,
            final String thumbnailName, final String thumbnailSuffix,
            final String mimeType, final long fileSize) {
        if (thumbnailName == null) {
            throw new NullPointerException("thumbnailFileName must not be null");
        }
        if (thumbnailSuffix == null) {
            throw new NullPointerException("thumbnailFileSuffix must not be null");
        }
        this.fileUri = fileUri;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.fileSize = fileSize;
        this.thumbnailName = thumbnailName;
        this.thumbnailSuffix = thumbnailSuffix;
        this.thumbnailStored = false;
        this.thumbnailDirty = false;
    }

    /**
     * Reads fields in the same order writeTo writes them; name and suffix are present only when
     * the stored flag is false. The result holds no picture and is never dirty, so getThumbnail2
     * has to fetch the picture from the service.
     */
    public FileAttachment(DataInputStream input) throws IOException {
        this.fileUri = HttpUrl.parse(input.readUTF());
        this.fileName = input.readUTF();
        this.mimeType = input.readUTF();
        this.fileSize = input.readLong();
        this.thumbnailStored = input.readBoolean();
        if (!this.thumbnailStored) {
            this.thumbnailName = input.readUTF();
            this.thumbnailSuffix = input.readUTF();
        }
        this.thumbnailDirty = false;
    }

    public void writeTo(DataOutputStream output) throws IOException {
        output.writeUTF(fileUri.toString());
        output.writeUTF(fileName);
        output.writeUTF(mimeType);
        output.writeLong(fileSize);
        output.writeBoolean(thumbnailStored);
        if (thumbnailStored) {
            // Only a dirty picture is uploaded and the flag is then cleared, so repeated writes
            // push it once.
            if (thumbnailDirty && thumbnail != null) {
                getTransferManager().getService().putContact(fileUri.toString(), thumbnail);
                thumbnailDirty = false;
                Log2.debug(getClass().getName()
                        + ".write - thumbnail width: "
                        + thumbnail.getWidth());
            }
        } else {
            output.writeUTF(thumbnailName);
            output.writeUTF(thumbnailSuffix);
        }
    }

    /**
     * Resolves the picture in order: the held picture, then the transfer service keyed by file URI
     * if the stored flag is set, then a default decoded from name and suffix.
     */
    public Picture getThumbnail2() {
        Picture thumbnail = null;

        if (this.thumbnail != null) {
            // thumbnail to display has just been set

            thumbnail = this.thumbnail;

        } else {

            if (thumbnailStored) {
                // thumbnail is stored by the file transfer service

                final FileTransferService transferManager = getTransferManager();
                if (transferManager != null) {
                    try {
                        // Returns whatever the service gives, null included, without falling back
                        // to the default; only an exception falls through.
                        return transferManager.getService().getContact(fileUri.toString());
                    } catch (Exception e) {
                        Log2.error(getClass().getName()
                                + ".getThumbnail() - failed to read thumbnail for "
                                + fileUri.toString());
                    }
                }
            }

            // the attachment has received the fileName components from
            // constructor; create a default thumbnail for the fileName...

            thumbnailStored = false;

            // Reaching this point clears the stored flag, so later writeTo calls serialise name
            // and suffix instead. Both parts are replaced together: a null name with suffix "jpg"
            // still becomes "file" and "png".
            if (StringUtils.isEmpty(thumbnailName)
                    || StringUtils.isEmpty(thumbnailSuffix)) {
                // fall back to a generic file name and extension

                this.thumbnailName = "file";
                this.thumbnailSuffix = "png";
            }

            try {
                // Decodes with FileListLoader.cache as hints; on IOException the method returns
                // null.
                thumbnail = ImageUtilLocator.getImageUtil().decodeFileWithHints(
                        thumbnailName, thumbnailSuffix, FileListLoader.cache);
            } catch (IOException e) {
                Log2.error("could not create default thumbnail from filename parts: "
                        + thumbnailName + ", " + thumbnailSuffix);
                thumbnail = null;
            }
        }

        return thumbnail;
    }

    public boolean isThumbnailStored() {
        return thumbnailStored;
    }

    public String getThumbnailName() {
        return thumbnailName;
    }

    public String getThumbnailSuffix() {
        return thumbnailSuffix;
    }

    public boolean isThumbnailDirty() {
        return thumbnailDirty;
    }

    /**
     * Returns the value passed in, not the previous one.
     */
    public boolean setThumbnailDirty(boolean thumbnailDirty) {
        this.thumbnailDirty = thumbnailDirty;
        return thumbnailDirty;
    }

    /**
     * Looks the service up through ServiceLocator on every call and turns either lookup exception
     * into an Error.
     */
    private FileTransferService getTransferManager() {
        try {
            return ((FileTransferService) ServiceLocator.create(FileTransferService.class));
        } catch (IllegalAccessException x) {
            x.printStackTrace();
            throw new Error("IFileTransferManager not registered.");
        } catch (InstantiationException x) {
            x.printStackTrace();
            throw new Error("IFileTransferManager not registered.");
        }
    }

}
