/*
 * Callbacks for screen projection capture: the requested size, captured frame bytes, the target
 * size once known, and errors.
 */
package fm.media;

public interface NativeMediaProjectionSourceEvent {
    int getWidth();
    int getHeight();
    void onBytesAvailable(byte[] data, int width, int height);
    void onTargetSizeAvailable(int width, int height);
    void onErrorMessageLogged(String message);
    void onErrorMessageLogged(String message, Exception ex);
}
