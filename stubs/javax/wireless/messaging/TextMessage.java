// Stand-in for WMA (JSR-120) javax.wireless.messaging.TextMessage: SMS is a device not in the
// MicroEmulator jar.
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String text);
}
