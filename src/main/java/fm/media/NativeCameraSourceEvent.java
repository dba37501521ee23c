package fm.media;

public interface NativeCameraSourceEvent {
    void onErrorMessageLogged(String message);
    void onErrorMessageLogged(String message, Exception ex);
    String getInputDeviceId();
    double getTargetFrameRate();
    int getTargetWidth();
    int getTargetHeight();
    /** An NV21 preview frame and the clockwise rotation that makes it upright. */
    void onMedia(byte[] data, int width, int height, int rotate);
    void onSelectedVideoConfig(int width, int height, int frameRate);
    void setInputDeviceId(String value, String label);
}
