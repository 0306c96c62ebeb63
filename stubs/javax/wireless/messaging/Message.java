package javax.wireless.messaging;

/**
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: a message with a
 * destination address.
 */
public interface Message {

    void setAddress(String address);
}
