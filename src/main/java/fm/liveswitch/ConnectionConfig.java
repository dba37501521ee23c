package fm.liveswitch;

/** The wanted mute and disable settings of a connection's streams. */
public class ConnectionConfig {
    /**
     * Six independent flags, all false on construction; nothing here ties them together or
     * synchronizes access.
     */
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean localAudioDisabled;
    private boolean localVideoDisabled;
    /**
     * The remote side has only disable flags; there is no remote mute setting.
     */
    private boolean remoteAudioDisabled;
    private boolean remoteVideoDisabled;

    public boolean getLocalAudioMuted() { return localAudioMuted; }
    public void setLocalAudioMuted(boolean value) { localAudioMuted = value; }
    public boolean getLocalVideoMuted() { return localVideoMuted; }
    public void setLocalVideoMuted(boolean value) { localVideoMuted = value; }
    public boolean getLocalAudioDisabled() { return localAudioDisabled; }
    public void setLocalAudioDisabled(boolean value) { localAudioDisabled = value; }
    public boolean getLocalVideoDisabled() { return localVideoDisabled; }
    public void setLocalVideoDisabled(boolean value) { localVideoDisabled = value; }
    public boolean getRemoteAudioDisabled() { return remoteAudioDisabled; }
    public void setRemoteAudioDisabled(boolean value) { remoteAudioDisabled = value; }
    public boolean getRemoteVideoDisabled() { return remoteVideoDisabled; }
    public void setRemoteVideoDisabled(boolean value) { remoteVideoDisabled = value; }
}
