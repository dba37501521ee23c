/*
 * Frame source contract: listeners added with addOnRaiseFrame receive frames; it also reports id,
 * format, disabled flag and synchronization source.
 */
package fm.liveswitch;

/** Something that raises frames: a capture source. */
public interface IMediaOutput<TFrame, TFormat> {
    String getId();
    boolean getDisabled();
    TFormat getOutputFormat();
    long getOutputSynchronizationSource();
    void processTrackStatsFromOutput(MediaTrackStats stats);
    void addOnRaiseFrame(IAction1<TFrame> value);
    void removeOnRaiseFrame(IAction1<TFrame> value);
}
