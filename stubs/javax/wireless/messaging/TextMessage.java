package javax.wireless.messaging;

/** Stand-in for the Wireless Messaging API (JSR 120): a message carrying text. */
public interface TextMessage extends Message {
    void setPayloadText(String text);

    String getPayloadText();
}
