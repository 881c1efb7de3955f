package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.services.FileCacheLocator;
import app.services.FileUtilLocator;
import app.services.ImageUtilLocator;
import codec.barcode.Picture;
import net.jalvovia.ConnectionParams;
import net.jalvovia.HttpUrl;
import net.jalvovia.Store;
import util.Base642;
import util.StringUtils;

public class FileMetadataTask extends XmppClient.AsyncOperation {
    /*
 * The URL from which the file metadata is requested.
 */
    private HttpUrl request;

    /*
     * The HTTP connection options used to execute the request.
     */
    private ConnectionParams options;

    /*
* The file metadata retrieved from server response.
*/
    private FileAttachment result;

    /**
     * Constructor.
     *
     * @param request
     *      The URL from which to retrieve the file metadata.
     * @param options
     *      Connection parameters to use for HTTP connection management.
     */
    public FileMetadataTask(HttpUrl request, ConnectionParams options) {
        this.request = request;
        this.options = options;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void run() throws Throwable {
        InputStream  in = null;
        Store response = null;
        try {
            response = FileUtilLocator.getFileUtil().open(request, options);
            // Progress is reported as "0" once the connection is open.
            notifyUpdate("0");
            // size() is treated as the HTTP status, and anything but 200 fails the task.
            int rc = response.size();
            if (200 != rc) {
                Log2.error("File metadata failed. Server returned HTTP response " + rc);
                throw new IOException("Response: " + rc);
            }
            String contentType = response.get("Content-Type");
            // This is an exact match, so a type with parameters such as "application/xml;
            // charset=UTF-8" is rejected.
            if (!"application/xml".equals(contentType)) {
                Log2.error("File metadata failed. Server returned invalid content-type: " + contentType);
                throw new IOException("Content-Type: " + contentType);
            }
            in = response.openInputStream();
            this.result = parseMetadata(in);
        } finally {
            // The stream is closed before the response. Close errors are ignored, so they never
            // replace an exception already thrown.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
            if (null != response) {
                try {
                    response.close();
                } catch (IOException ex) {
                }
            }
        }
        // result is non-null here, because parseMetadata either returns a value or throws.
        Log2.debug("File metadata retrieved for " + result.fileName);
    }

    @Override
    public Object getResult() throws XmppClient.ExecutionFailure, XmppClient.OperationCancelledException, XmppClient.InterruptedFailure {
        throwIfFailed();
        return this.result;
    }

    /*
     * Parses the metadata returned by the server in body of the response for the request that "obtains" the
     * file.  Caller must close the input stream.
     * The XML returned is as follows:
     * <?xml version='1.0' encoding="UTF-8"?>
     * <response>
     *     <status>success|failure</status>
     *     <filename>filename including extension</filename>
     *     <mimetype>content type of the file</mimetype>
     *     <length>size of the file in bytes</length>
     *     <data>base64 encoded thumbnail data (if image)</data> OR <uri>Location of the image (if not image)</uri>
     *     <message>user-friendly failure message</message>
     * </response>
     * @param in
     *      A non-null input stream from which to read the XML data.
     * @throws java.io.IOException
     *      If streams or cannot be read.
     * @throws org.xmlpull.v1.XmlPullParserException
     *      If the XML is invalid or cannot be parsed.
     */
    private FileAttachment parseMetadata(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, "UTF-8");
        HttpUrl uri = null;
        String status = null;
        String message = null;
        String fileName = null;
        String contentType = null;
        long length = -1L;
        Picture thumbnail = null;
        boolean done = false;
        // Depth of the current element: 1 is the root and 2 its children. Deeper tags are
        // rejected.
        int indentLevel = 0;
        while (!done) {
            int event = parser.next();
            switch (event) {
                case XmlPullParser.START_TAG:
                    indentLevel += 1;
                    if (indentLevel == 1 && !parser.getName().equals("response")) {
                        Log2.error("File meta data failed.  Server did not return response.");
                        throw new XmlPullParserException("unexpected document root " + parser.getName());
                    }
                    if (indentLevel > 2) {
                        throw new XmlPullParserException("unexpected tag " + parser.getName());
                    }
                    String tag = parser.getName();
                    // readElementText leaves the parser on this element's END_TAG, which the next
                    // call to next() skips. That is why each known tag lowers the depth itself.
                    if (tag.equals("uri")) {
                        uri = HttpUrl.parse(readElementText(parser));
                        --indentLevel;
                    } else if (tag.equals("status")) {
                        status = readElementText(parser);
                        --indentLevel;
                    } else if (tag.equals("message")) {
                        message = readElementText(parser);
                        --indentLevel;
                    } else if (tag.equals("filename")) {
                        fileName = readElementText(parser);
                        --indentLevel;
                    } else if (tag.equals("mimetype")) {
                        contentType = readElementText(parser);
                        --indentLevel;
                    } else if (tag.equals("length")) {
                        // A non-numeric length throws NumberFormatException out of the parser.
                        length = Long.parseLong(readElementText(parser));
                        --indentLevel;
                    } else if (tag.equals("data")) {
                        // A thumbnail that fails to decode is dropped, and the attachment is built
                        // without one.
                        try {
                            String imageData = readElementText(parser);
                            ByteArrayInputStream bais = new ByteArrayInputStream(Base642.decode(imageData));
                            thumbnail = ImageUtilLocator.getImageUtil().decodeStream(bais);
                        } catch (IOException ex) {}
                        --indentLevel;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    indentLevel = indentLevel - 1;
                    // Parsing ends only at </response>. Unknown tags at depth 2 are skipped, and
                    // their END_TAG restores the depth.
                    if (parser.getName().equals("response")) {
                        done = true;
                    }
                    break;
            }
        }
        // status is checked first, so a failure response reports its message even when other
        // fields are missing.
        if (StringUtils.isBlank(status)) {
            Log2.error("File metadata failed.  Server did not return status.");
            throw new XmlPullParserException("status missing");
        }
        if (!"success".equals(status)) {
            Log2.error("File metadata failed.  Server returned " + status + ": " + (message == null ? "<null>" : message));
            throw new XmlPullParserException("status invalid");
        }
        if (StringUtils.isBlank(fileName)) {
            Log2.error("File metadata failed.  Server did not return file name");
            throw new XmlPullParserException("filename missing");
        }
        if (StringUtils.isBlank(contentType)) {
            Log2.error("File metadata failed.  Server did not return MIME type");
            throw new XmlPullParserException("mimetype missing");
        }
        // -1 means the length element was absent.
        if (length < 0L) {
            Log2.error("File metadata failed.  Server returned invalid length.");
            throw new XmlPullParserException("length missing or illegal");
        }
        // for a generic application type derive the MIME type from the file name
        if (contentType.startsWith("application")) {
            String ext = FileCacheLocator.getFileCache().resolveAlias(fileName);
            if (ext != null) {
                String mimeType = FileCacheLocator.getFileCache().makeKey(ext);
                if (StringUtils.isBlank(mimeType)) {
                    contentType = "application/octet-stream";
                } else {
                    contentType = mimeType;
                }
            }
        }
        // Without a thumbnail, the other constructor is used with the fixed arguments "file" and
        // "png".
        return (thumbnail == null) ?
                new FileAttachment(uri, fileName, "file", "png", contentType, length) :
                new FileAttachment(uri, fileName, contentType, length, thumbnail);
    }

    /**
     * Reads the text of the current element and leaves the parser on the element's END_TAG.
     *
     * @param xmlPullParser
     *            parser
     * @return text value of element
     * @throws IOException
     * @throws XmlPullParserException
     */
    public String readElementText(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        String result = xmlPullParser.nextText();
        // This makes sure the parser ends on the END_TAG, which the depth bookkeeping in
        // parseMetadata relies on.
        if (xmlPullParser.getEventType() != XmlPullParser.END_TAG) {
            xmlPullParser.nextTag();
        }
        return result;
    }
}
