package fm.media;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * Shared state and log formatting for the audio manager utilities. Subclasses decide which
 * AudioDeviceInfo types belong to each family.
 */
public abstract class NativeAudioManagerUtilityBase {

    public static final int AUDIO_VIDEO_CONFERENCE = 1;
    public static final int AUDIO_ONLY_CONFERENCE = 2;
    /**
     * Device kinds for setAudioCommunicationDeviceType. These are separate from the
     * AudioDeviceInfo type values and from the conference constants above, even where the numbers
     * coincide.
     */
    public static final int BLUETOOTH_HEADSET = 4;
    public static final int WIRED_HEADSET = 3;
    public static final int BUILTIN_EARPIECE = 2;
    public static final int BUILTIN_SPEAKER = 1;

    protected int savedAudioManagerMode;

    protected AudioManager manager;

    protected int[] devicePreference;

    protected NativeAudioManagerUtilityEvent delegate;

    /**
     * Gets the description of the device based on its type.
     *
     * @param type Type of device to get description for.
     * @return Device description.
     */
    public String getDeviceKind(int type) {
        // The first matching family wins, so order only matters if a subclass lets families
        // overlap.
        if (isBluetooth(type))
            return "Bluetooth Device";
        else if (isWiredHeadphones(type))
            return "Wired Headphones";
        else if (isBuiltinEarpiece(type))
            return "Builtin earpiece";
        else if (isBuiltInSpeaker(type))
            return "Builtin speaker";
        else
            return "Other";
    }

    /**
     * Converts {@link AudioDeviceInfo} to string representation.
     *
     * @param device Device to convert.
     * @return String representation of device.
     */
    public String serializeDevice(AudioDeviceInfo device) {
        // One-line summary of a device, used in every log message.
        return getDeviceKind(device.getType()) + ", type: " + device.getType() + ", make: " + device.getProductName() + ", id: " + device.getId();
    }

    protected abstract boolean isBluetooth(int type);

    protected abstract boolean isBuiltInSpeaker(int type);

    protected abstract boolean isBuiltinEarpiece(int type);

    protected abstract boolean isWiredHeadphones(int type);
}
