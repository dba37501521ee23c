/*
 * Wraps one received binary message and reports its size in bytes.
 */
package fm.liveswitch;

/** One binary message received. */
public class WebSocketReceiveArgs {
    private final byte[] binaryMessage;

    public WebSocketReceiveArgs(byte[] binaryMessage) {
        this.binaryMessage = binaryMessage;
    }

    public byte[] getBinaryMessage() { return binaryMessage; }

    /**
     * A null message counts as zero bytes rather than throwing.
     */
    public int getByteCount() {
        return binaryMessage == null ? 0 : binaryMessage.length;
    }
}
