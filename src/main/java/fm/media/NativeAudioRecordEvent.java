/*
 * Callbacks from native audio recording: captured buffers, a receive signal, switches of the
 * communication device, and log messages at every level from debug to fatal.
 */
package fm.media;

public interface NativeAudioRecordEvent {
    void onReceive();
    void onCommunicationDeviceSwitch();
    void onErrorMessageLogged(String message);
    void onErrorMessageLogged(String message, Exception ex);
    void onDebugMessageLogged(String message);
    void onDebugMessageLogged(String message, Exception ex);
    void onFatalMessageLogged(String message);
    void onInfoMessageLogged(String message);
    void onWarnMessageLogged(String message);
    /** PCM data captured at the given time. */
    void onBufferCaptured(byte[] data, int length, long time);
}
