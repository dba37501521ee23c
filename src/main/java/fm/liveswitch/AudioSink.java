/*
 * Frames reach doProcessFrame either through direct calls to processFrame or through the
 * onInputFrame handler registered on each input. processFrame and destroy are both synchronized on
 * the sink, so a frame is never processed during destruction and is dropped after it. destroy does
 * its work once: it unhooks the handler from every input and then calls doDestroy.
 */
package fm.liveswitch;

import java.util.ArrayList;

/** Plays audio frames: those of its inputs, and those handed to processFrame. */
public abstract class AudioSink {
    private final AudioFormat inputFormat;
    private final ArrayList<IAudioOutput> inputs = new ArrayList<IAudioOutput>();
    /**
     * A single shared handler, so the object passed to removeOnRaiseFrame is the same one that
     * addOnRaiseFrame registered.
     */
    private final IAction1<AudioFrame> onInputFrame = new IAction1<AudioFrame>() {
        public void invoke(AudioFrame frame) {
            processFrame(frame);
        }
    };
    private boolean destroyed;

    public AudioSink(AudioFormat inputFormat) {
        this.inputFormat = inputFormat;
    }

    public AudioFormat getInputFormat() { return inputFormat; }

    public abstract String getLabel();

    /**
     * An input added after destroy still gets the handler, but its frames are dropped by the
     * destroyed check.
     */
    public void addInput(IAudioOutput input) {
        inputs.add(input);
        input.addOnRaiseFrame(onInputFrame);
    }

    public void addInputs(IAudioOutput[] inputs) {
        for (IAudioOutput input : inputs) {
            addInput(input);
        }
    }

    public synchronized void processFrame(AudioFrame frame) {
        if (!destroyed) {
            // Only the frame's last buffer is handed to the subclass.
            doProcessFrame(frame, frame.getLastBuffer());
        }
    }

    protected abstract void doProcessFrame(AudioFrame frame, AudioBuffer buffer);

    protected void doDestroy() {
    }

    public synchronized void destroy() {
        if (!destroyed) {
            destroyed = true;
            for (IAudioOutput input : inputs) {
                input.removeOnRaiseFrame(onInputFrame);
            }
            doDestroy();
        }
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
