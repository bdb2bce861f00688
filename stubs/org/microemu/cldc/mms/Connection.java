// Stands in for the operator's MMS service (WMA 2.0); not part of the MIDlet.
// MicroEmulator opens "mms://..." URLs through this class.
package org.microemu.cldc.mms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import org.microemu.cldc.ClosedConnection;

/** Writes each sent message into a numbered folder of an outbox. */
public class Connection implements ClosedConnection, MessageConnection {

    private String address;
    private boolean closed;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        if (!MULTIPART_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("unsupported message type: " + type);
        }
        Multipart message = new Multipart();
        message.setAddress(address);
        return message;
    }

    /**
     * Unlike a WMA 2.0 MessageConnection, which hands the message to the network, this stub writes
     * it to disk: address.txt, subject.txt and one file per part named by its content id, in a new
     * numbered folder of the outbox.
     */
    public void send(Message message) throws IOException {
        if (closed) {
            throw new IOException("connection is closed");
        }
        if (!(message instanceof MultipartMessage)) {
            throw new IOException("not a multipart message");
        }
        MultipartMessage mms = (MultipartMessage) message;
        File dir = newFolder();
        write(new File(dir, "address.txt"), mms.getAddress().getBytes("UTF-8"));
        write(new File(dir, "subject.txt"), mms.getSubject().getBytes("UTF-8"));
        MessagePart[] parts = mms.getMessageParts();
        for (int i = 0; i < parts.length; i++) {
            // each part is a file named after its content id
            write(new File(dir, parts[i].getContentID()), parts[i].getContent());
        }
    }

    public void close() throws IOException {
        closed = true;
    }

    // the first free numbered folder in the outbox
    private static File newFolder() throws IOException {
        String path = System.getProperty("mms.outbox");
        File outbox = path != null ? new File(path)
                : new File(System.getProperty("java.io.tmpdir"), "mms-outbox");
        outbox.mkdirs();
        for (int n = 1; ; n++) {
            File dir = new File(outbox, String.valueOf(n));
            if (dir.mkdir()) {
                return dir;
            }
            if (!dir.exists()) {
                throw new IOException("cannot make folder " + dir);
            }
        }
    }

    private static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /** The message newMessage hands out. */
    private static class Multipart implements MultipartMessage {

        private String address;
        private String subject;
        private final Vector parts = new Vector();

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void addMessagePart(MessagePart part) {
            parts.addElement(part);
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getSubject() {
            return subject;
        }

        public MessagePart[] getMessageParts() {
            MessagePart[] result = new MessagePart[parts.size()];
            parts.copyInto(result);
            return result;
        }
    }
}
