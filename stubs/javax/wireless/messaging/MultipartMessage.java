// Stands in for the operator's MMS service (WMA 2.0); not part of the MIDlet.
package javax.wireless.messaging;

/** An MMS message: a subject and several parts. */
public interface MultipartMessage extends Message {

    /**
     * Lacks WMA's addAddress.
     */
    void addMessagePart(MessagePart part);

    void setSubject(String subject);

    String getSubject();

    MessagePart[] getMessageParts();
}
