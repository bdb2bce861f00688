// Stands in for the operator's MMS service (WMA 2.0); not part of the MIDlet.
package javax.wireless.messaging;

/** A message with the address it goes to. */
public interface Message {

    /**
     * Lacks WMA's getTimestamp.
     */
    String getAddress();

    void setAddress(String address);
}
