/*
 * The preview's host decides the camera view's size and position from the container and image
 * sizes, and receives error logs.
 */
package fm.media;

public interface NativeCameraPreviewEvent {
    void onErrorMessageLogged(String message, Exception ex);
    int getPreviewXPosition();
    int getPreviewYPosition();
    int getPreviewWidth();
    int getPreviewHeight();
    void processSurfaceSizeUpdated(int surfaceWidth, int surfaceHeight, int imageWidth, int imageHeight);
}
