// Stand-in for WMA (JSR-120) javax.wireless.messaging.Message: SMS is a device not in the
// MicroEmulator jar.
package javax.wireless.messaging;

public interface Message {

    void setAddress(String address);
}
