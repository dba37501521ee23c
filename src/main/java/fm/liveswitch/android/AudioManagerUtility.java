package fm.liveswitch.android;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.os.Build;

import fm.liveswitch.IAction1;
import fm.liveswitch.Log;
import fm.liveswitch.Promise;
import fm.media.INativeAudioManagerUtility;
import fm.media.NativeAudioManagerUtility;
import fm.media.NativeAudioManagerUtility2;
import fm.media.NativeAudioManagerUtilityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A class which provides an API to manage Audio Devices on Android.
 * <p>
 * On SDK 31 and later the newer native audio manager utility is used; on earlier
 * versions the legacy Android Audio Manager API is used and some functionality may be unavailable.
 */
public class AudioManagerUtility {

    //region Fields


    Promise<AudioDeviceInfo> changeAudioDevicePromise;
    /**
     * Delegates run in registration order. Null delegates are never stored, and the same delegate
     * may be stored more than once.
     */
    private final List<IAction1<AudioDeviceInfo>> _onDeviceAdded = new ArrayList<>();
    private final List<IAction1<AudioDeviceInfo>> _onDeviceRemoved = new ArrayList<>();
    private final List<IAction1<AudioDeviceInfo>> _onDeviceChanged = new ArrayList<>();

    /**
     * Chosen once in the constructor from the SDK level and never replaced afterwards.
     */
    private final INativeAudioManagerUtility amu;

    //endregion

    //region Constructor

    /**
     * Android ONLY: Constructs an instance of the <c>AudioManagerUtility</c> class.
     */
    public AudioManagerUtility(Context context, AudioDevicePreferenceProfile devicePreferenceProfile) {
        // Forwards native log callbacks to Log and native device events to the delegate lists of
        // this instance.
        NativeAudioManagerUtilityEvent listener = new NativeAudioManagerUtilityEvent() {
            @Override
            public void onDebugMessageLogged(String header, Exception ex) {
                Log.debug(header, ex);
            }

            @Override
            public void onDebugMessageLogged(String header) {
                Log.debug(header);
            }

            @Override
            public void onErrorMessageLogged(String header) {
                Log.error(header);
            }

            @Override
            public void onInfoMessageLogged(String header) {
                Log.info(header);
            }

            @Override
            public void onErrorMessageLogged(String header, Exception ex) {
                Log.error(header, ex);
            }

            @Override
            public void onDeviceAdded(AudioDeviceInfo selectedDevice) {
                // The loop walks the live list, so a delegate must not add or remove delegates of
                // the same kind while it runs.
                for (IAction1<AudioDeviceInfo> _onDeviceAdd : _onDeviceAdded) {
                    _onDeviceAdd.invoke(selectedDevice);
                }
            }

            @Override
            public void onDeviceChanged(AudioDeviceInfo selectedDevice) {
                for (IAction1<AudioDeviceInfo> _onDeviceChange : _onDeviceChanged) {
                    _onDeviceChange.invoke(selectedDevice);
                }
            }

            @Override
            public void onDeviceRemoved(AudioDeviceInfo selectedDevice) {
                for (IAction1<AudioDeviceInfo> _onDeviceRemove : _onDeviceRemoved) {
                    _onDeviceRemove.invoke(selectedDevice);
                }
            }

            @Override
            public void onReceive() {
            }
        };

        // The native utility takes the profile as an int. AUDIO_VIDEO_CONFERENCE maps to 1 and
        // AUDIO_ONLY_CONFERENCE to 2. Any other value, including null, stays -1.
        int devicePreferenceProfileValue = -1;
        if (devicePreferenceProfile == AudioDevicePreferenceProfile.AUDIO_VIDEO_CONFERENCE) {
            devicePreferenceProfileValue = 1;
        }
        else if (devicePreferenceProfile == AudioDevicePreferenceProfile.AUDIO_ONLY_CONFERENCE) {
            devicePreferenceProfileValue = 2;
        }

        // SDK 31 and later use NativeAudioManagerUtility2. Earlier levels use the legacy utility
        // and log a warning once per instance.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            amu =  new NativeAudioManagerUtility2(context, devicePreferenceProfileValue, listener);
        }
        else {
            Log.warn("Using legacy Android Audio Manager API. Some functionality may be unavailable. SDK in use: " + android.os.Build.VERSION.SDK_INT + ".");
            amu =  new NativeAudioManagerUtility(context, devicePreferenceProfileValue, listener);
        }
    }

    //endregion

    //region Query Methods

    /**
     * Enumerates the available audio devices.
     * @return An array of available audio devices.
     */
    public AudioDeviceInfo[] enumerateDevices() {
        return amu.enumerateDevices();
    }

    //endregion

    //region Audio Setup Methods

    /**
     * Begin dispatching device change events and other handled events that
     * will cause the selected speaker, microphone or communication device to be changed
     */
    public void startSession() {
        amu.startSession();
    }


    /**
     * Stop listening for device changes and handled events
     */
    public void endSession() {
        amu.endSession();
    }

    /**
     * Set the speaker as current device
     */
    public Promise<AudioDeviceInfo> setSpeakerOn() {
        return setAudioCommunicationDeviceType(AudioDeviceType.BUILTIN_SPEAKER);
    }

    /**
     * Set the Earpiece as the current device
     */
    public Promise<AudioDeviceInfo> setEarpieceOn() {
        return setAudioCommunicationDeviceType(AudioDeviceType.BUILTIN_EARPIECE);
    }

    /**
     * Set the Wired headset as the current device
     */
    public Promise<AudioDeviceInfo> setWiredHeadsetOn() {
        return setAudioCommunicationDeviceType(AudioDeviceType.WIRED_HEADSET);
    }

    /**
     * Set the Bluetooth headset as the current device
     */
    public Promise<AudioDeviceInfo> setBluetoothOn() {
        return setAudioCommunicationDeviceType(AudioDeviceType.BLUETOOTH_HEADSET);
    }

    /**
     * Requests the given device type for communication.
     * @param type The device type which should be set.
     */
    private Promise<AudioDeviceInfo> setAudioCommunicationDeviceType(AudioDeviceType type) {
        // The new promise is returned to the caller and also stored in changeAudioDevicePromise.
        // The completion handler settles the promise that was returned to the caller.
        Promise<AudioDeviceInfo> promise = changeAudioDevicePromise = new Promise<>();
        int cappedType;

        // The native call takes the device type as an int. Bluetooth maps to 4, wired to 3,
        // earpiece to 2 and speaker to 1. Any other value, including null, maps to 0.
        if (type == AudioDeviceType.BLUETOOTH_HEADSET) {
            cappedType = 4;
        }
        else if (type == AudioDeviceType.WIRED_HEADSET) {
            cappedType = 3;
        }
        else if (type == AudioDeviceType.BUILTIN_EARPIECE) {
            cappedType = 2;
        }
        else if (type == AudioDeviceType.BUILTIN_SPEAKER) {
            cappedType = 1;
        }
        else  {
            cappedType = 0;
        }

        // Any native failure is wrapped in a new Exception, so the rejection always carries an
        // Exception.
        amu.setAudioCommunicationDeviceType(cappedType).handle((info, exception) -> {
            if (exception != null) {
                return promise.reject(new Exception(exception));
            }
            return promise.resolve(info);
        });

        return promise;
    }

    /**
     * Sets the specified audio device for use in communication.
     * The returned promise is rejected with an UnsupportedOperationException on SDK 30 and earlier.
     * @param deviceId The Id of the requested device, obtained through enumerateDevices().
     */
    private Promise<AudioDeviceInfo> setAudioCommunicationDeviceId(int deviceId) {
        Promise<AudioDeviceInfo> promise = new Promise<>();
        // Only SDK 31 and later reach the native call. Earlier levels return an already rejected
        // promise and leave changeAudioDevicePromise untouched.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            changeAudioDevicePromise = promise;
            amu.setAudioCommunicationDevice(deviceId).handle((info, exception) -> {
                if (exception != null) {
                    return changeAudioDevicePromise.reject(new Exception(exception));
                }
                return changeAudioDevicePromise.resolve(info);
            });
            return promise;
        }
        else {
            promise.reject(new UnsupportedOperationException("AudioManagerUtility.setAudioCommunicationDeviceId() is not supported for SDK 30 and earlier."));
            return promise;
        }
    }

    //endregion

    //region Device Events

    /**
     * Android 12+ ONLY: Adds a delegate to be executed when an audio device is removed.
     *
     * @throws java.lang.UnsupportedOperationException Must be running on Android 12 or later.
     */
    public void addOnDeviceRemoved(IAction1<AudioDeviceInfo> onDeviceRemove) {
        // Registration throws below SDK 31, but removal has no SDK check and works at any level.
        if (android.os.Build.VERSION.SDK_INT < 31) {
            throw new UnsupportedOperationException("AudioManagerUtility.setAudioCommunicationDeviceId() is not supported for SDK 30 and earlier.");
        }
        if (onDeviceRemove != null) {
            this._onDeviceRemoved.add(onDeviceRemove);
        }
    }


    /**
     * Removes a delegate registered with <c>addOnDeviceRemoved</c>.
     * @param oldOnDeviceRemoved The registered delegate to remove.
     */
    public void removeOnDeviceRemoved(IAction1<AudioDeviceInfo> oldOnDeviceRemoved) {
        // A null or unregistered delegate is ignored. A delegate added twice needs two calls to be
        // fully removed.
        if (oldOnDeviceRemoved != null) {
            this._onDeviceRemoved.remove(oldOnDeviceRemoved);
        }
    }


    /**
     * Android 12+ ONLY: Adds a delegate to be executed when the audio device is changed.
     *
     * @throws java.lang.UnsupportedOperationException Must be running on Android 12 or later.
     */
    public void addOnDeviceChanged(IAction1<AudioDeviceInfo> onDeviceChange) {
        // Below SDK 31 this throws before the delegate is stored.
        if (android.os.Build.VERSION.SDK_INT < 31) {
            throw new UnsupportedOperationException("AudioManagerUtility.setAudioCommunicationDeviceId() is not supported for SDK 30 and earlier.");
        }
        if (onDeviceChange != null) {
            this._onDeviceChanged.add(onDeviceChange);
        }
    }

    /**
     * Removes a delegate registered with <c>addOnDeviceChanged</c>.
     *
     * @param oldOnDeviceChange The registered delegate to remove.
     */
    public void removeOnDeviceChanged(IAction1<AudioDeviceInfo> oldOnDeviceChange) {
        if (oldOnDeviceChange != null) {
            this._onDeviceChanged.remove(oldOnDeviceChange);
        }
    }

    /**
     * Android 12+ ONLY: Adds a delegate to be executed when an audio device is added.
     * @throws java.lang.UnsupportedOperationException Must be running on Android 12 or later.
     */
    public void addOnDeviceAdded(IAction1<AudioDeviceInfo> onDeviceAdd) {
        // Below SDK 31 this throws before the delegate is stored.
        if (android.os.Build.VERSION.SDK_INT < 31) {
            throw new UnsupportedOperationException("AudioManagerUtility.setAudioCommunicationDeviceId() is not supported for SDK 30 and earlier.");
        }
        if (onDeviceAdd != null) {
            this._onDeviceAdded.add(onDeviceAdd);
        }
    }

    /**
     * Removes a delegate registered with <c>addOnDeviceAdded</c>.
     * @param oldOnDeviceAdded The registered delegate to remove.
     */
    public void removeOnDeviceAdded(IAction1<AudioDeviceInfo> oldOnDeviceAdded) {
        if (oldOnDeviceAdded != null) {
            this._onDeviceAdded.remove(oldOnDeviceAdded);
        }
    }
    //endregion

    //region Utility Methods

    /**
     * Android ONLY: Returns a string representation of the given device.
     */
    public String serializeDevice(AudioDeviceInfo deviceInfo) {
        return amu.serializeDevice(deviceInfo);
    }

    //endregion
}
