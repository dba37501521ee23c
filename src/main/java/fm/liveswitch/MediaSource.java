/*
 * Base for a capture source: subclasses supply doStart, doStop and a label, and call raiseFrame
 * with each frame they produce. Each source draws a random 32-bit synchronization source once,
 * stamps it on every raised frame and reports it in track stats. Handlers sit in a list guarded by
 * its own lock, and raising copies the list first, so handlers run outside the lock and may add or
 * remove handlers while they run.
 */
package fm.liveswitch;

import java.util.ArrayList;
import java.util.Random;

/** A capture source: started and stopped, raising frames to its listeners. */
public abstract class MediaSource<TFrame extends MediaFrame<?>, TFormat extends MediaFormat> implements IMediaOutput<TFrame, TFormat> {
    private static final Random RANDOM = new Random();
    private final String id = Utility.generateId();
    /**
     * nextInt may be negative; masking with 0xFFFFFFFFL keeps the low 32 bits as an unsigned
     * value, so -1 becomes 4294967295.
     */
    private final long synchronizationSource = RANDOM.nextInt() & 0xFFFFFFFFL;
    private final ArrayList<IAction1<TFrame>> onRaiseFrame = new ArrayList<IAction1<TFrame>>();
    private TFormat outputFormat;

    protected MediaSource(TFormat outputFormat) {
        this.outputFormat = outputFormat;
    }

    public String getId() { return id; }
    public TFormat getOutputFormat() { return outputFormat; }
    public long getOutputSynchronizationSource() { return synchronizationSource; }
    /** Sources here are never disabled. */
    public boolean getDisabled() { return false; }

    public abstract String getLabel();

    protected abstract Future<Object> doStart();

    protected abstract Future<Object> doStop();

    public Future<Object> start() {
        return doStart();
    }

    public Future<Object> stop() {
        return doStop();
    }

    public void addOnRaiseFrame(IAction1<TFrame> value) {
        synchronized (onRaiseFrame) {
            onRaiseFrame.add(value);
        }
    }

    public void removeOnRaiseFrame(IAction1<TFrame> value) {
        synchronized (onRaiseFrame) {
            // A delegate passed in may be a different object from the one added, so the entry that
            // Global.findIActionDelegate1WithId finds for its id is removed instead; with no
            // match, the given value is removed as is.
            if (value instanceof IActionDelegate1) {
                IAction1<TFrame> found = Global.findIActionDelegate1WithId(onRaiseFrame, ((IActionDelegate1<TFrame>) value).getId());
                if (found != null) {
                    value = found;
                }
            }
            onRaiseFrame.remove(value);
        }
    }

    protected void raiseFrame(TFrame frame) {
        // Overwrites any value the frame already had, so every frame raised here carries this
        // source's value.
        frame.setSynchronizationSource(synchronizationSource);
        ArrayList<IAction1<TFrame>> handlers;
        synchronized (onRaiseFrame) {
            handlers = new ArrayList<IAction1<TFrame>>(onRaiseFrame);
        }
        for (IAction1<TFrame> handler : handlers) {
            handler.invoke(frame);
        }
    }

    public void processTrackStatsFromOutput(MediaTrackStats stats) {
        // Replaces any sources already in the stats with this source's single value.
        stats.setSynchronizationSources(new long[] { synchronizationSource });
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
