// Stand-in for the phone's SMS sender (WMA, JSR-120), not in the MicroEmulator jar: the jar's
// Connector.open("sms://...") loads org.microemu.cldc.sms.Connection as the protocol handler.
// Sending prints each message to System.out instead of handing it to a network.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private String name;

    public javax.microedition.io.Connection open(String name) throws IOException {
        this.name = name;
        return this;
    }

    public Message newMessage(String type) {
        if (!"text".equals(type)) {
            throw new IllegalArgumentException("unsupported message type: " + type);
        }
        return new Text(name);
    }

    public void send(Message message) throws IOException {
        if (name == null) {
            throw new IOException("connection closed");
        }
        Text text = (Text) message;
        System.out.println("SMS to " + text.address + ": " + text.payload);
    }

    public void close() throws IOException {
        name = null;
    }

    private static final class Text implements TextMessage {

        private String address;
        private String payload;

        Text(String address) {
            this.address = address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.payload = text;
        }
    }
}
