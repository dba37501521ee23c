/*
 * Routes call audio between Bluetooth SCO, wired or USB headsets, the earpiece and the speaker
 * through the AudioManager switches, ranking device categories 4 to 1 by a preference list.
 * startSession saves the audio mode and switch states, enters communication mode and applies the
 * preferences. endSession cancels pending work and restores what startSession saved, so it relies
 * on startSession having run first. A broadcast receiver registered in the constructor reacts to
 * headset, Bluetooth and phone-state broadcasts by re-applying the preferences 400 ms later on the
 * main looper. Device lists are logged through the delegate only when their text changes.
 */
package fm.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;

public class NativeAudioManagerUtility extends NativeAudioManagerUtilityBase implements INativeAudioManagerUtility {
    private final Context context;
    private boolean speakerphoneWasOn, wiredHeadsetWasOn;
    private BroadcastReceiver bluetoothReceiver;
    /**
     * Last logged device list; printDevices compares against it to skip repeated logs.
     */
    private String previousDeviceStr;
    /**
     * Bound to the main looper, so delayed preference runs happen on the main thread and
     * endSession can cancel all pending ones in one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeAudioManagerUtility(Context context, int devicePreferenceValue, NativeAudioManagerUtilityEvent delegate) {
        if (context == null) {
            throw new RuntimeException("Context cannot be null.");
        }
        this.context = context;

        if (delegate == null) {
            throw new RuntimeException("NativeAudioManagerUtilityEvent cannot be null.");
        }
        this.delegate = delegate;

        // Each broadcast first notifies the delegate and then queues a new enforcement, so several
        // broadcasts in quick succession queue several runs, each reading the device list anew.
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                delegate.onReceive();
                handler.postDelayed(() -> enforceDevicePreferences(), 400);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");

        // Registered at construction rather than in startSession; it stays registered until
        // endSession unregisters it.
        context.registerReceiver(bluetoothReceiver, filter);

        manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        generateDevicePreferences(devicePreferenceValue);
    }

    // Device types: 4 = Bluetooth, 3 = wired headphones, 2 = built-in earpiece, 1 = built-in speaker
    private void generateDevicePreferences(int devicePreferenceValue) {
        // Value 2 ranks the earpiece above the speaker and value 1 the reverse, with Bluetooth and
        // then wired ranked first in both cases; any other value leaves devicePreference
        // unchanged.
        if (devicePreferenceValue == 2) {
            devicePreference = new int[]{
                    4,
                    3,
                    2,
                    1,
            };
        } else if (devicePreferenceValue == 1) {
            devicePreference = new int[]{
                    4,
                    3,
                    1,
                    2,
            };
        }
    }

    /**
     * Infers the active category from the manager's switches, checking SCO, then wired, then
     * speakerphone, and treats everything else as the earpiece. A wired or USB device merely being
     * connected counts as wired here, through isWiredHeadsetOn.
     */
    private int getCurrentCommunicationDeviceType() {
        if (manager.isBluetoothScoOn()) {
            return 4;
        } else if (isWiredHeadsetOn()) {
            return 3;
        } else if (manager.isSpeakerphoneOn()) {
            return 1;
        }
        return 2;
    }

    /**
     * The outer loop runs over preferences, so the highest-ranked category with any connected
     * device wins. For example, with [4,3,2,1] and a wired headset, earpiece and speaker present
     * but no Bluetooth, the wired branch runs. Each branch turns off the competing switches before
     * enabling its own.
     */
    private void enforceDevicePreferences() {
        AudioDeviceInfo[] devices = enumerateDevices();
        for (int pref : devicePreference) {
            for (AudioDeviceInfo device : devices) {
                if (getDeviceType(device.getType()) == pref) {
                    // Enforce device preference
                    if (pref == 4) {
                        manager.setSpeakerphoneOn(false);
                        manager.setWiredHeadsetOn(false);
                        manager.setBluetoothScoOn(true);
                        manager.startBluetoothSco();
                        printDevices(true);
                        return;
                    } else if (pref == 3) {
                        manager.stopBluetoothSco();
                        manager.setBluetoothScoOn(false);
                        manager.setSpeakerphoneOn(false);
                        manager.setWiredHeadsetOn(true);
                        printDevices(true);
                        return;
                    } else if (pref == 1) {
                        manager.stopBluetoothSco();
                        manager.setBluetoothScoOn(false);
                        manager.setSpeakerphoneOn(true);
                        manager.setWiredHeadsetOn(false);
                        printDevices(true);
                        return;
                    } else if (pref == 2) {
                        manager.stopBluetoothSco();
                        manager.setBluetoothScoOn(false);
                        manager.setSpeakerphoneOn(false);
                        manager.setWiredHeadsetOn(false);
                        printDevices(true);
                        return;
                    }
                }
            }
        }

        // Fallback to default behavior if no preferred device is connected
        printDevices(true);
    }

    /**
     * Maps an AudioDeviceInfo type to categories 1 to 4, or to -1 for anything else, which never
     * matches a preference; Bluetooth A2DP and SCO both map to 4.
     */
    private int getDeviceType(int type) {
        if (isBluetooth(type)) return 4;
        else if (isBuiltinEarpiece(type)) return 2;
        else if (isWiredHeadphones(type)) return 3;
        else if (isBuiltInSpeaker(type)) return 1;
        else return -1;
    }

    /**
     * Any connected wired or USB audio device counts even when the manager's wired flag is off;
     * the flag is only consulted when no such device is found.
     */
    private boolean isWiredHeadsetOn() {
        AudioDeviceInfo[] devices = enumerateDevices();
        for (AudioDeviceInfo device : devices) {
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET ||
                    device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE ||
                    device.getType() == AudioDeviceInfo.TYPE_USB_ACCESSORY) {
                return true;
            }
        }
        return manager.isWiredHeadsetOn();
    }

    /**
     * Builds one line per device, skipping the Other kind and starring each device whose category
     * matches the current routing, so two devices of the active category are both starred. The
     * first call always logs because there is no previous text yet.
     */
    private void printDevices(boolean isUpdating) {
        int communicationDevice = getCurrentCommunicationDeviceType();
        AudioDeviceInfo[] devices = enumerateDevices();
        StringBuilder deviceStr = new StringBuilder();
        for (AudioDeviceInfo device : devices) {
            if (getDeviceKind(device.getType()).equals("Other")) {
                continue;
            }
            int type = getDeviceType(device.getType());
            if (type == communicationDevice) {
                deviceStr.append("* ");
            }
            deviceStr.append(serializeDevice(device));
            deviceStr.append(System.getProperty("line.separator"));
        }

        // An unchanged list is not logged again, which keeps repeated broadcast-triggered runs
        // quiet.
        if (previousDeviceStr != null && previousDeviceStr.contentEquals(deviceStr)) {
            return;
        }

        // Log device on change (see broadcast receiver) or during initialization
        if (delegate != null) {
            if (isUpdating) {
                delegate.onInfoMessageLogged("Updating active audio device... Currently connected devices: " + System.getProperty("line.separator") + deviceStr);

            } else {
                delegate.onInfoMessageLogged("Currently connected devices: " + System.getProperty("line.separator") + deviceStr);
            }
        }

        previousDeviceStr = deviceStr.toString();
    }

    @Override
    public void endSession() {
        // Pending delayed enforcements are dropped first, so none of them can re-route audio after
        // the state has been restored.
        handler.removeCallbacksAndMessages(null);
        manager.stopBluetoothSco();
        manager.setBluetoothScoOn(false);

        // Revert to original state
        manager.setSpeakerphoneOn(speakerphoneWasOn);
        manager.setWiredHeadsetOn(wiredHeadsetWasOn);
        // Restores the mode saved by startSession before it switched to communication mode.
        manager.setMode(savedAudioManagerMode);

        // Clearing the field makes a second endSession call skip unregistering.
        if (bluetoothReceiver != null) {
            context.unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
    }

    @Override
    public AudioDeviceInfo[] enumerateDevices() {
        // Empty defaults mean a permission failure yields empty arrays rather than nulls; if only
        // the output query fails, the inputs are kept.
        AudioDeviceInfo[] inputDevices = new AudioDeviceInfo[0];
        AudioDeviceInfo[] outputDevices = new AudioDeviceInfo[0];

        ArrayList<AudioDeviceInfo> allDevices = new ArrayList<>();
        try {
            // Note: We exclude duplicates in the logic below, since an audio device can be connected with
            // two AudioDeviceInfo objects: it is available in the output array and in the input array.
            inputDevices = manager.getDevices(AudioManager.GET_DEVICES_INPUTS);
            outputDevices = manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        } catch (SecurityException e) {
            delegate.onErrorMessageLogged("Could not enumerate devices: no permission.");
        }

        // All inputs are added, then each output is added only if no input shares its id; for
        // example, a headset with id 7 in both arrays appears once, as its input entry.
        Collections.addAll(allDevices, inputDevices);
        outer:
        for (AudioDeviceInfo output : outputDevices) {
            for (AudioDeviceInfo input : inputDevices) {
                if (input.getId() == output.getId()) continue outer;
            }
            allDevices.add(output);
        }
        return allDevices.toArray(new AudioDeviceInfo[0]);
    }

    @Override
    protected boolean isBluetooth(int type) {
        return type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
    }

    @Override
    protected boolean isBuiltInSpeaker(int type) {
        return type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
    }

    @Override
    protected boolean isBuiltinEarpiece(int type) {
        return type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
    }

    @Override
    protected boolean isWiredHeadphones(int type) {
        return type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                || type == AudioDeviceInfo.TYPE_USB_HEADSET
                || type == AudioDeviceInfo.TYPE_USB_DEVICE
                || type == AudioDeviceInfo.TYPE_USB_ACCESSORY;
    }

    @Override
    public CompletableFuture<AudioDeviceInfo> setAudioCommunicationDevice(int deviceId) {
        // Always fails, with the message logged and the returned future completed exceptionally.
        delegate.onErrorMessageLogged("AudioManagerUtility.setAudioCommunicationDevice(id) is not available in SDK 30 and earlier. On legacy SDK, please use AudioManagerUtility.setAudioCommunicationDeviceType(deviceType).");
        CompletableFuture<AudioDeviceInfo> completableFuture = new CompletableFuture<>();
        completableFuture.completeExceptionally(new Exception("AudioManagerUtility.setAudioCommunicationDevice(id) is not available in SDK 30 and earlier. On legacy SDK, please use AudioManagerUtility.setAudioCommunicationDeviceType(deviceType)."));
        return completableFuture;
    }

    @Override
    public CompletableFuture<AudioDeviceInfo> setAudioCommunicationDeviceType(int deviceType) {
        CompletableFuture<AudioDeviceInfo> completableFuture = new CompletableFuture<>();
        if (deviceType == 4) {
            manager.setSpeakerphoneOn(false);
            manager.setWiredHeadsetOn(false);
            manager.setBluetoothScoOn(true);
            manager.startBluetoothSco();
        } else if (deviceType == 3) {
            manager.stopBluetoothSco();
            manager.setBluetoothScoOn(false);
            manager.setSpeakerphoneOn(false);
            manager.setWiredHeadsetOn(true);
        } else if (deviceType == 1) {
            manager.stopBluetoothSco();
            manager.setBluetoothScoOn(false);
            manager.setSpeakerphoneOn(true);
            manager.setWiredHeadsetOn(false);
        } else if (deviceType == 2) {
            manager.stopBluetoothSco();
            manager.setBluetoothScoOn(false);
            manager.setSpeakerphoneOn(false);
            manager.setWiredHeadsetOn(false);

        }
        // Narrowing the preference list to the chosen type makes later broadcast-triggered
        // enforcement keep this choice; if that type is absent at that point, enforcement matches
        // nothing and only logs. Values outside 1 to 4 change neither the routing nor the
        // preferences.
        if (deviceType >= 1 && deviceType <= 4) {
            devicePreference = new int[]{deviceType};
        }
        printDevices(true);
        // Completes at once with null rather than with a device.
        completableFuture.complete(null);
        return completableFuture;

    }

    @Override
    public void startSession() {
        // The mode is saved before the switch to communication mode so that endSession can restore
        // it.
        savedAudioManagerMode = manager.getMode();
        manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        printDevices(false);

        // Save current audio state
        speakerphoneWasOn = manager.isSpeakerphoneOn();
        wiredHeadsetWasOn = manager.isWiredHeadsetOn();

        // The switch states were captured just above, before this call changes them, so endSession
        // restores the state from before the session.
        enforceDevicePreferences();
    }
}
