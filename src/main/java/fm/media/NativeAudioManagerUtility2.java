package fm.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Utility to manage communication devices. Internally uses AudioManager APIs for
 * communication.
 */
@SuppressLint("NewApi")
public class NativeAudioManagerUtility2
        extends NativeAudioManagerUtilityBase implements INativeAudioManagerUtility {

    /**
     * Milliseconds. setAudioCommunicationDeviceType fails its future after 30000 ms (30 s) if the
     * switch has not been reported by then.
     */
    private static final int DEFAULT_TIMEOUT = 30000;
    /**
     * A single thread runs the timeout tasks scheduled by setAudioCommunicationDeviceType and
     * delivers communication device change events.
     */
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);

    /**
     * Id of the current device that printDevices last logged. It stays -1 until the first log.
     */
    private int lastDeviceChangeId = -1;

    /**
     * Mode saved by startSession and restored by endSession.
     */
    private int cachedManagerMode;

    /**
     * After logging each device, both callbacks reapply the preference order. A newly connected
     * higher-ranked device is then picked up, and a removed current device is replaced.
     */
    final AudioDeviceCallback audioDeviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            delegate.onInfoMessageLogged("Audio communication device added: " + System.getProperty("line.separator"));

            for (AudioDeviceInfo info : addedDevices) {
                delegate.onInfoMessageLogged(serializeDevice(info));
                delegate.onDeviceAdded(info);
            }

            enforceDevicePreferences();
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            delegate.onInfoMessageLogged("Audio communication device removed: " + System.getProperty("line.separator"));

            for (AudioDeviceInfo info : removedDevices) {
                delegate.onInfoMessageLogged(serializeDevice(info));
                delegate.onDeviceRemoved(info);
            }

            enforceDevicePreferences();
        }
    };

    /**
     * Future of the pending explicit switch. The communication-device listener completes it with
     * the device the system reports. The setters assign it and reset it to null when a switch
     * fails.
     */
    private volatile CompletableFuture<AudioDeviceInfo> deviceSwitchCompleted;

    private final AudioManager.OnCommunicationDeviceChangedListener listener = new AudioManager.OnCommunicationDeviceChangedListener() {
        public void onCommunicationDeviceChanged(AudioDeviceInfo device) {
            // complete() on a future that is already done has no effect, so only the first change
            // event after a switch decides its result. A null device completes it with null.
            CompletableFuture<AudioDeviceInfo> pending = deviceSwitchCompleted;
            if (pending != null)
                pending.complete(device);

            // A null device means no communication device is set.
            if (device == null) {
                if (delegate != null)
                    delegate.onInfoMessageLogged("Audio communication device removed.");
            } else {
                delegate.onDeviceChanged(device);
                // Logs the available devices with the current one marked by "* ".
                printDevices(true);
            }
        }
    };

    /**
     * Constructs utility using device preferences for the given conference type.
     *
     * @param preference Conference type used to generate the device preference.
     * @param delegate   Delegate to use to log device messages.
     */
    public NativeAudioManagerUtility2(Context context, int preference, NativeAudioManagerUtilityEvent delegate) {
        // Delegate, preferences and manager must all be assigned before the callbacks are
        // registered, because the callbacks use all three.
        this.delegate = delegate;
        generateDevicePreferences(preference);
        manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        manager.registerAudioDeviceCallback(audioDeviceCallback, null);
        // Change events are delivered on the executorService thread, not on the caller's thread.
        manager.addOnCommunicationDeviceChangedListener(executorService, listener);
    }

    /**
     * Walks devicePreference from the highest rank. It stops at the first rank where either the
     * current device has that type (no change) or an available device has it (that device is set).
     * Example: current is the earpiece, a wired headset is available and no Bluetooth type is. The
     * Bluetooth ranks find nothing and are skipped, and the wired headset is set. If the wired
     * headset were already current, the loop would stop at its rank without a change.
     */
    private void enforceDevicePreferences() {
        AudioDeviceInfo currentDevice = manager.getCommunicationDevice();
        AudioDeviceInfo[] devices = manager.getAvailableCommunicationDevices().toArray(new AudioDeviceInfo[0]);
        AudioDeviceInfo deviceToSet = null;

        // With no available devices the loop does not run and nothing is set.
        for (int i = 0; i < devicePreference.length && devices.length > 0; i++) {
            int typeToSet = devicePreference[i];
            // Higher ranks are checked before the current device's rank, so the current device is
            // kept only when no better-ranked type is available.
            if (currentDevice == null || currentDevice.getType() != typeToSet) {
                for (AudioDeviceInfo d : devices) {
                    if (d.getType() == typeToSet) {
                        deviceToSet = d;
                        break;
                    }
                }
                // No available device of this type, so try the next rank.
                if (deviceToSet == null) {
                    continue;
                }
                break;
            } else {
                // Current device already has the most preferred available type.
                break;
            }
        }

        if (deviceToSet != null) {
            // A true result only means the request was accepted. The actual change arrives later
            // through the listener.
            boolean result = manager.setCommunicationDevice(deviceToSet);
            if (delegate != null) {
                if (result) {
                    delegate.onInfoMessageLogged("Setting new audio communication device: " + serializeDevice(deviceToSet) + ".");
                } else {
                    delegate.onErrorMessageLogged("Could not set new audio communication device " + serializeDevice(deviceToSet) + ".");
                }
            } else {
                if (currentDevice != null && delegate != null)
                    delegate.onInfoMessageLogged("System picked audio communication device: " + serializeDevice(currentDevice) + ".");
            }
        }
    }

    @Override
    public void endSession() {
        // Both listeners are removed before the device is cleared, so the clear is not reported to
        // the delegate or acted upon.
        manager.unregisterAudioDeviceCallback(audioDeviceCallback);
        manager.removeOnCommunicationDeviceChangedListener(listener);
        manager.clearCommunicationDevice();
        manager.setMode(cachedManagerMode);
        executorService.shutdown();
    }

    @Override
    public AudioDeviceInfo[] enumerateDevices() {
        return manager.getAvailableCommunicationDevices().toArray(new AudioDeviceInfo[0]);
    }

    /**
     * Generates and sets device preference list based on requested conference type.
     *
     * @param conferenceType Conference type.
     */
    private void generateDevicePreferences(int conferenceType) {
        // Both lists rank BLE, then classic Bluetooth, then wired and USB. They differ only at the
        // end: audio-only prefers the earpiece over the speaker, and audio-video prefers the
        // speaker. Any other conference type leaves devicePreference unassigned.
        if (conferenceType == AUDIO_ONLY_CONFERENCE) {
            devicePreference = new int[]{AudioDeviceInfo.TYPE_BLE_HEADSET,
                    AudioDeviceInfo.TYPE_BLE_SPEAKER,
                    AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
                    AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
                    AudioDeviceInfo.TYPE_WIRED_HEADSET,
                    AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                    AudioDeviceInfo.TYPE_USB_HEADSET,
                    AudioDeviceInfo.TYPE_USB_DEVICE,
                    AudioDeviceInfo.TYPE_USB_ACCESSORY,
                    AudioDeviceInfo.TYPE_BUILTIN_EARPIECE,
                    AudioDeviceInfo.TYPE_BUILTIN_SPEAKER};
        } else if (conferenceType == AUDIO_VIDEO_CONFERENCE) {
            devicePreference = new int[]{AudioDeviceInfo.TYPE_BLE_HEADSET,
                    AudioDeviceInfo.TYPE_BLE_SPEAKER,
                    AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
                    AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
                    AudioDeviceInfo.TYPE_WIRED_HEADSET,
                    AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                    AudioDeviceInfo.TYPE_USB_HEADSET,
                    AudioDeviceInfo.TYPE_USB_DEVICE,
                    AudioDeviceInfo.TYPE_USB_ACCESSORY,
                    AudioDeviceInfo.TYPE_BUILTIN_SPEAKER,
                    AudioDeviceInfo.TYPE_BUILTIN_EARPIECE};
        }
    }

    /**
     * Takes the base class kind constants, not AudioDeviceInfo types.
     */
    private static String getErrorString(int typeToSet) {
        return "Could not set new communication device of type "
                + (typeToSet == WIRED_HEADSET ? "Wired Headset" :
                (typeToSet == BLUETOOTH_HEADSET ? "Bluetooth Headset" :
                        (typeToSet == BUILTIN_EARPIECE ? "Built-in Earpiece" :
                                (typeToSet == BUILTIN_SPEAKER ? "Built-in Speaker" : "Unknown"))))
                + ".";
    }

    /**
     * scanned only selects the heading. The log is skipped when the current device id equals
     * lastDeviceChangeId, so repeated change events for the same device are logged once. If the
     * current device is not in the available list, nothing is marked and the list is still logged.
     */
    private void printDevices(boolean scanned) {
        AudioDeviceInfo currentDevice = manager.getCommunicationDevice();
        int cId = -1;

        if (currentDevice != null)
            cId = currentDevice.getId();

        AudioDeviceInfo[] devices = manager.getAvailableCommunicationDevices().toArray(new AudioDeviceInfo[0]);

        StringBuilder builder = new StringBuilder();
        boolean alreadyLogged = false;

        for (AudioDeviceInfo d : devices) {
            if (d.getId() == cId) {
                builder.append("* ");
                if (lastDeviceChangeId == cId)
                    alreadyLogged = true;
                else
                    lastDeviceChangeId = cId;
            }
            builder.append(serializeDevice(d));
            builder.append(System.getProperty("line.separator"));
        }

        if (delegate != null && !alreadyLogged) {
            if (scanned)
                delegate.onInfoMessageLogged("Audio communication device changed: " + System.getProperty("line.separator") + builder);
            else
                delegate.onInfoMessageLogged("Currently connected devices: " + System.getProperty("line.separator") + builder);
        }
    }

    /**
     * Checks if specified device type is bluetooth device.
     *
     * @param deviceType Device type to check.
     * @return True if device is bluetooth, false otherwise.
     */
    @Override
    protected boolean isBluetooth(int deviceType) {
        return deviceType == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                deviceType == AudioDeviceInfo.TYPE_BLE_SPEAKER ||
                deviceType == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                deviceType == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
    }

    /**
     * Checks if specified device type is built in speaker.
     *
     * @param deviceType Device type to check.
     * @return True if device is built in speaker, false otherwise.
     */
    @Override
    protected boolean isBuiltInSpeaker(int deviceType) {
        return deviceType == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
    }

    /**
     * Checks if specified device type is built in earpiece.
     *
     * @param deviceType Device type to check.
     * @return True if device is built in earpiece, false otherwise.
     */
    @Override
    protected boolean isBuiltinEarpiece(int deviceType) {
        return deviceType == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
    }

    /**
     * Checks if specified device type is wired headphones.
     *
     * @param deviceType Device type to check.
     * @return True if device is wired headphones, false otherwise.
     */
    @Override
    protected boolean isWiredHeadphones(int deviceType) {
        // USB types count as wired, so a WIRED_HEADSET request can select them.
        return deviceType == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                deviceType == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                deviceType == AudioDeviceInfo.TYPE_USB_HEADSET ||
                deviceType == AudioDeviceInfo.TYPE_USB_DEVICE ||
                deviceType == AudioDeviceInfo.TYPE_USB_ACCESSORY;
    }

    /**
     * Overwrites default audio device preference and sets new device using the specified ID. Default
     * device preference will not be reset after call to this method.
     * @param deviceId Audio device ID to set.
     * @return Future completed with the new communication device.
     */
    @Override
    public CompletableFuture<AudioDeviceInfo> setAudioCommunicationDevice(int deviceId) {
        // A device that is already current completes the future at once. Otherwise the future
        // stays pending until the listener reports a change, and no timeout is scheduled here. An
        // id not in the available list fails the future immediately.
        AudioDeviceInfo currentDevice = manager.getCommunicationDevice();
        boolean result = false;

        CompletableFuture<AudioDeviceInfo> future = new CompletableFuture<>();
        for (AudioDeviceInfo d : manager.getAvailableCommunicationDevices()) {
            if (d.getId() != deviceId)
                continue;

            // Assigned before setCommunicationDevice so a change event arriving right after the
            // request is not missed.
            deviceSwitchCompleted = future;
            if (currentDevice != null && currentDevice.getId() == d.getId()) {
                future.complete(d);
                result = true;
            } else {
                delegate.onInfoMessageLogged("Setting new communication device with id " + deviceId + ".");
                result = manager.setCommunicationDevice(d);
            }
            if (result)
                devicePreference = new int[]{d.getType()};
            break;
        }

        // Reached when no device matched the id or when setCommunicationDevice returned false.
        if (!result) {
            deviceSwitchCompleted = null;
            future.completeExceptionally(new Exception("Could not set new communication device with ID " + deviceId + " because it is not available."));
        }
        return future;
    }

    /**
     * Overwrites default audio device preference and sets new device of specified type. Default device preference
     * will not be reset after call to this method.
     *
     * @param deviceType Device type to set.
     * @return Future completed with the new communication device.
     */
    @Override
    public CompletableFuture<AudioDeviceInfo> setAudioCommunicationDeviceType(final int deviceType) {
        // Maps the base class kind constants to device families through the is* checks. The first
        // matching device in the manager's list order wins. The timeout is scheduled before the
        // search, so every call gets one.
        final AudioDeviceInfo currentDevice = manager.getCommunicationDevice();
        boolean result = false;

        CompletableFuture<AudioDeviceInfo> future = new CompletableFuture<>();

        // endSession shuts the executor down; a switch after it gets a new one.
        if (executorService.isShutdown())
            executorService = Executors.newScheduledThreadPool(1);
        // Completes the future with an error if the device switch has not finished within the timeout.
        executorService.schedule(() -> {
            // A future already completed or failed is left alone. On timeout the communication
            // device is cleared, if this switch is still the pending one, before the failure is
            // reported.
            if (!future.isDone()) {
                if (deviceSwitchCompleted == future)
                    this.manager.clearCommunicationDevice();
                String err = "Could not set audio communication device of type " + deviceType + ".";
                this.delegate.onErrorMessageLogged(err);
                future.completeExceptionally(new TimeoutException(err));
            }
        }, DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);

        AudioDeviceInfo selectedDevice = null;
        for (AudioDeviceInfo d : manager.getAvailableCommunicationDevices()) {
            int type = d.getType();
            if ((isBluetooth(type) && deviceType == BLUETOOTH_HEADSET) ||
                    (isBuiltinEarpiece(type) && deviceType == BUILTIN_EARPIECE) ||
                    (isWiredHeadphones(type) && deviceType == WIRED_HEADSET) ||
                    (isBuiltInSpeaker(type) && deviceType == BUILTIN_SPEAKER)) {
                selectedDevice = d;
                deviceSwitchCompleted = future;
                if (currentDevice != null && currentDevice.getId() == d.getId()) {
                    future.complete(d);
                    result = true;
                } else {
                    this.delegate.onInfoMessageLogged("Setting new communication device of type " + getDeviceKind(d.getType()) + ".");
                    result = manager.setCommunicationDevice(d);
                }
                if (result)
                    devicePreference = new int[]{d.getType()};
                break;
            }
        }

        if (!result) {
            deviceSwitchCompleted = null;
            // "No matching device" only logs and fails. A rejected switch also clears the
            // communication device.
            if (selectedDevice == null) {
                String err = getErrorString(deviceType);
                future.completeExceptionally(new Exception(err));
                delegate.onErrorMessageLogged(err);
            } else {
                manager.clearCommunicationDevice();
                String err = "Could not set new communication device " + serializeDevice(selectedDevice) + ".";
                future.completeExceptionally(new Exception(err));
                delegate.onErrorMessageLogged(err);
            }
        }
        return future;
    }

    @Override
    public void startSession() {
        // The mode must be saved before switching to MODE_IN_COMMUNICATION, or endSession could
        // not restore it.
        cachedManagerMode = manager.getMode();
        manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        printDevices(false);
        // Runs after the initial log so the list shows the devices before any preference is
        // applied.
        enforceDevicePreferences();
    }
}
