/*
 * Supplies the capture size and frame rate, and receives captured view frames and errors.
 */
package fm.media;

public interface NativeViewSourceEvent {
    int getWidth();
    int getHeight();
    double getFrameRate();
    void onBytesAvailable(byte[] data, int width, int height);
    void onErrorMessageLogged(String message, Exception ex);
}
