// Stands in for the operator's MMS service (WMA 2.0); not part of the MIDlet.
package javax.wireless.messaging;

import java.io.IOException;

/** A connection that makes and sends messages. */
public interface MessageConnection extends javax.microedition.io.Connection {

    String MULTIPART_MESSAGE = "multipart";

    /**
     * Only newMessage and send; WMA has more.
     */
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
