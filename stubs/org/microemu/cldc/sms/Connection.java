/*
 * open keeps the name as the address that newMessage copies into each text message, and send only
 * prints that address with the payload text, where a JSR 120 connection would transmit it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the phone's SMS, opened by MicroEmulator's Connector for "sms://" addresses. It
 * prints the address and text it was asked to send; it sends nothing and charges nothing.
 */
public class Connection implements ClosedConnection, MessageConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        return new Text(address);
    }

    public void send(Message message) throws IOException {
        String text = message instanceof TextMessage ? ((TextMessage) message).getPayloadText() : "";
        System.out.println("SMS not sent (emulator) to " + message.getAddress() + ": " + text);
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;

        Text(String address) {
            this.address = address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
