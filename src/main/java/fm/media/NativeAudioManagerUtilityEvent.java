/*
 * Callbacks from the audio manager utility: log messages at info, error and debug levels, notices
 * that a device was added, removed or changed, and a receive signal.
 */
package fm.media;

import android.media.AudioDeviceInfo;

public interface NativeAudioManagerUtilityEvent {
    void onInfoMessageLogged(String message);
    void onErrorMessageLogged(String message);
    void onErrorMessageLogged(String message, Exception ex);
    void onDebugMessageLogged(String message);
    void onDebugMessageLogged(String message, Exception ex);
    void onDeviceAdded(AudioDeviceInfo device);
    void onDeviceRemoved(AudioDeviceInfo device);
    void onDeviceChanged(AudioDeviceInfo device);
    void onReceive();
}
