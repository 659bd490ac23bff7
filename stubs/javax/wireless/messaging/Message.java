package javax.wireless.messaging;

/**
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: a message with its
 * destination address. Only the members SmsSender calls.
 */
public interface Message {
    void setAddress(String address);

    String getAddress();
}
