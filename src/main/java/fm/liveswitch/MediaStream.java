package fm.liveswitch;

import java.util.ArrayList;

import codecs.PassThroughCodec;

/**
 * A media stream of a connection. Frames of its local inputs are encoded into the format that
 * changeInputFormat sets and raised as processed frames (what the connection sends), unless the
 * input is muted or the stream does not send; received frames are decoded and handed to the
 * remote output.
 */
public abstract class MediaStream<TFrame extends MediaFrame<?>, TOutput extends IMediaOutput<TFrame, ?>> extends Stream implements IMediaStream {
    private final ArrayList<IAction1<TFrame>> onProcessedFrame = new ArrayList<IAction1<TFrame>>();
    private final TOutput[] inputs;
    private final PassThroughCodec codec;
    private volatile MediaFormat encodedFormat;
    private volatile boolean inputMuted;
    private int maxSendBitrate;
    private final IAction1<TFrame> onInputFrame = new IAction1<TFrame>() {
        public void invoke(TFrame frame) {
            processInputFrame(frame);
        }
    };

    protected MediaStream(StreamType type, TOutput[] inputs, String codecName) {
        super(type);
        this.inputs = inputs;
        this.codec = new PassThroughCodec(codecName);
        for (TOutput input : inputs) {
            input.addOnRaiseFrame(onInputFrame);
        }
    }

    public TOutput[] getInputs() { return inputs; }

    protected PassThroughCodec getCodec() { return codec; }

    protected abstract boolean hasRemoteOutput();

    public StreamDirection getDirectionCapabilities() {
        boolean send = inputs.length > 0;
        boolean receive = hasRemoteOutput();
        return send && receive ? StreamDirection.SendReceive : send ? StreamDirection.SendOnly : receive ? StreamDirection.ReceiveOnly : StreamDirection.Inactive;
    }

    public boolean getInputMuted() { return inputMuted; }
    public void setInputMuted(boolean value) { inputMuted = value; }
    /** The send bitrate limit in kbps, 0 = none. */
    public int getMaxSendBitrate() { return maxSendBitrate; }
    public void setMaxSendBitrate(int value) { maxSendBitrate = value; }

    /** The input the frame with the given source came from, else the first input. */
    public TOutput getInput(TOutput[] inputs, long synchronizationSource, MediaFormat format) {
        for (TOutput input : inputs) {
            if (input.getOutputSynchronizationSource() == synchronizationSource) {
                return input;
            }
        }
        return inputs.length > 0 ? inputs[0] : null;
    }

    public TOutput getInput() {
        return inputs.length > 0 ? inputs[0] : null;
    }

    /** Sends local frames encoded in the given format from now on. */
    public Future<Object> changeInputFormat(MediaFormat format, boolean packetized) {
        encodedFormat = format;
        return PromiseBase.resolveNow(null);
    }

    private void processInputFrame(TFrame frame) {
        MediaFormat format = encodedFormat;
        StreamDirection direction = getDirection();
        if (format == null || inputMuted || !(direction == StreamDirection.SendOnly || direction == StreamDirection.SendReceive)) {
            return;
        }
        TFrame encoded = encode(frame, frame.getLastBuffer().getDataBuffer().toBytes(), format);
        encoded.setSynchronizationSource(frame.getSynchronizationSource());
        encoded.setSystemTimestamp(frame.getSystemTimestamp());
        ArrayList<IAction1<TFrame>> handlers;
        synchronized (onProcessedFrame) {
            handlers = new ArrayList<IAction1<TFrame>>(onProcessedFrame);
        }
        for (IAction1<TFrame> handler : handlers) {
            handler.invoke(encoded);
        }
    }

    /** The frame's data encoded with the codec, as a frame in the format. */
    protected abstract TFrame encode(TFrame frame, byte[] data, MediaFormat format);

    /** Plays a received (encoded) frame on the remote output. */
    public void receiveFrame(TFrame frame) {
        StreamDirection direction = getDirection();
        if (!(direction == StreamDirection.ReceiveOnly || direction == StreamDirection.SendReceive)) {
            return;
        }
        decodeAndPlay(frame, frame.getLastBuffer().getDataBuffer().toBytes());
    }

    /** Decodes the received frame's data with the codec and hands it to the remote output. */
    protected abstract void decodeAndPlay(TFrame received, byte[] data);

    public void addOnProcessedFrame(IAction1<TFrame> value) {
        synchronized (onProcessedFrame) {
            onProcessedFrame.add(value);
        }
    }

    /** Removes the handler, or the registered delegate with the same id. */
    public void removeOnProcessedFrame(IAction1<TFrame> value) {
        synchronized (onProcessedFrame) {
            if (value instanceof IActionDelegate1) {
                IAction1<TFrame> found = Global.findIActionDelegate1WithId(onProcessedFrame, ((IActionDelegate1<TFrame>) value).getId());
                if (found != null) {
                    value = found;
                }
            }
            onProcessedFrame.remove(value);
        }
    }

    public MediaStreamStats getStats() {
        return new MediaStreamStats();
    }

    /** Stops taking frames from the inputs. */
    public void destroy() {
        for (TOutput input : inputs) {
            input.removeOnRaiseFrame(onInputFrame);
        }
    }
}
