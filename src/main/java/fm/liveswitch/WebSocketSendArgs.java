/*
 * Holds one outgoing message, binary or text, and reports how many bytes it takes to send.
 */
package fm.liveswitch;

import java.nio.charset.StandardCharsets;

/** One message to send: binary or text. */
public class WebSocketSendArgs {
    private byte[] binaryMessage;
    private String textMessage;

    public byte[] getBinaryMessage() { return binaryMessage; }
    public void setBinaryMessage(byte[] value) { binaryMessage = value; }
    public String getTextMessage() { return textMessage; }
    public void setTextMessage(String value) { textMessage = value; }

    /**
     * Binary wins when both are set. Text is measured as UTF-8, so "é" counts 2 bytes. With
     * neither set the count is 0.
     */
    public int getByteCount() {
        if (binaryMessage != null) {
            return binaryMessage.length;
        }
        return textMessage == null ? 0 : textMessage.getBytes(StandardCharsets.UTF_8).length;
    }
}
