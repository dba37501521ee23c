/*
 * Lists devices, starts and ends a session, and picks the communication device by id or by type,
 * completing asynchronously with an AudioDeviceInfo.
 */
package fm.media;

import android.media.AudioDeviceInfo;

import java.util.concurrent.CompletableFuture;

/** Routes call audio between the device's outputs. */
public interface INativeAudioManagerUtility {
    AudioDeviceInfo[] enumerateDevices();
    void startSession();
    void endSession();
    CompletableFuture<AudioDeviceInfo> setAudioCommunicationDevice(int deviceId);
    CompletableFuture<AudioDeviceInfo> setAudioCommunicationDeviceType(int deviceType);
    String serializeDevice(AudioDeviceInfo device);
}
