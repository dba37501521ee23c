package fm.liveswitch.android;

/** Kinds of audio output a call can be routed to. */
public enum AudioDeviceType {
    BUILTIN_SPEAKER, BUILTIN_EARPIECE, WIRED_HEADSET, BLUETOOTH_HEADSET
}
