package fm.liveswitch.android;

/** Which audio devices a call prefers. */
public enum AudioDevicePreferenceProfile {
    AUDIO_VIDEO_CONFERENCE, AUDIO_ONLY_CONFERENCE
}
