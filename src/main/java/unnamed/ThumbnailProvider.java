/*
 * Declares thumbnail services: building an attachment from a path, a default thumbnail per file
 * type, and scaled decoding.
 */
package unnamed;

/**
 * A thumbnail loader.
 * 
 */
public interface ThumbnailProvider {

    FileAttachment buildAttachment(String path);

    Object getDefaultThumbnail(String path, int fileType);

    Object decodeThumbnail(String uri, String filePath, int desiredHeight,
            int desiredWidth) throws OutOfMemoryError;

}
