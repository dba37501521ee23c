/*
 * Audio source contract that adds the source's audio configuration to media output.
 */
package fm.liveswitch;

public interface IAudioOutput extends IMediaOutput<AudioFrame, AudioFormat> {
    AudioConfig getConfig();
}
