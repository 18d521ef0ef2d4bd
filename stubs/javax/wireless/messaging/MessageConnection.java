// Stand-in for WMA (JSR-120) javax.wireless.messaging.MessageConnection: SMS is a device not in
// the MicroEmulator jar. Connector.open("sms://...") gives org.microemu.cldc.sms.Connection.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
