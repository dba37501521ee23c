/*
 * Callbacks through which device analysis reports error, debug and info log messages.
 */
package fm.media;

public interface DeviceAnalyzerEvent {
    void onErrorMessageLogged(String message);
    void onErrorMessageLogged(String message, Exception ex);
    void onDebugMessageLogged(String message);
    void onInfoMessageLogged(String message);
}
