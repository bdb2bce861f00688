// Stands in for the operator's MMS service (WMA 2.0); not part of the MIDlet.
package javax.wireless.messaging;

/** One part of a multipart message: its bytes and content id. */
public class MessagePart {

    private final byte[] content;
    private final String contentId;

    // mimeType, contentLocation and encoding are taken but not kept
    public MessagePart(byte[] contents, String mimeType, String contentId,
            String contentLocation, String encoding) {
        // WMA rejects a null MIME type or content id.
        this.content = contents;
        this.contentId = contentId;
    }

    public byte[] getContent() {
        return content;
    }

    public String getContentID() {
        return contentId;
    }
}
