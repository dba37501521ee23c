/*
 * Ties video to a generic media stream: frames from the local video source are encoded with the
 * stream's codec at the input size, and received data is decoded to I420 and given to the remote
 * video sink. The class supplies encode, decodeAndPlay and hasRemoteOutput to the media stream,
 * which it sets up with the "vp8" codec name and the local source as its only output.
 * Control-frame listeners are kept in a list guarded by its own lock.
 */
package fm.liveswitch;

import java.util.ArrayList;

/** The video stream of a connection: the local camera out, the remote video to the sink. */
public class VideoStream extends MediaStream<VideoFrame, IVideoOutput> implements IVideoStream {
    private final VideoSink sink;
    private final ArrayList<IAction1<MediaControlFrame[]>> onRaiseControlFrames = new ArrayList<IAction1<MediaControlFrame[]>>();

    public VideoStream(LocalMedia localMedia, RemoteMedia remoteMedia) {
        // Without local media or a local video source the stream gets an empty output array, so it
        // has no local video to send.
        super(StreamType.Video, localMedia != null && localMedia.getVideoSource() != null ? new IVideoOutput[] { localMedia.getVideoSource() } : new IVideoOutput[0], "vp8");
        // A null remote media leaves sink null, which hasRemoteOutput reports as no remote output.
        this.sink = remoteMedia == null ? null : remoteMedia.getVideoSink();
    }

    protected boolean hasRemoteOutput() {
        return sink != null;
    }

    protected VideoFrame encode(VideoFrame frame, byte[] data, MediaFormat format) {
        VideoBuffer buffer = frame.getBuffer();
        // Width and height are kept from the input buffer; only the data is replaced, by the
        // codec's encoded bytes tagged with the given format.
        return new VideoFrame(new VideoBuffer(buffer.getWidth(), buffer.getHeight(), DataBuffer.wrap(getCodec().encode(data, buffer.getWidth(), buffer.getHeight())), (VideoFormat) format));
    }

    /** The decoded frame has the size that the encoded data carries. */
    protected void decodeAndPlay(VideoFrame received, byte[] data) {
        // When the codec finds no size in the data, width and height become -1, the value an
        // encoded frame has.
        int[] size = getCodec().getFrameSize(data);
        VideoFrame frame = new VideoFrame(new VideoBuffer(size == null ? -1 : size[0], size == null ? -1 : size[1], DataBuffer.wrap(getCodec().decode(data)), VideoFormat.getI420()));
        // The received frame's synchronization source is copied, so the sink gets the same source
        // value on the decoded frame.
        frame.setSynchronizationSource(received.getSynchronizationSource());
        sink.processFrame(frame);
    }

    /** Asks the encoder of the inputs with the given sources for a key frame. */
    public void raiseKeyFrameRequest(long[] synchronizationSources) {
        getCodec().requestKeyFrame();
    }

    public void addOnRaiseControlFrames(IAction1<MediaControlFrame[]> value) {
        synchronized (onRaiseControlFrames) {
            onRaiseControlFrames.add(value);
        }
    }

    public void removeOnRaiseControlFrames(IAction1<MediaControlFrame[]> value) {
        synchronized (onRaiseControlFrames) {
            if (value instanceof IActionDelegate1) {
                // A delegate is matched by id, so a different wrapper of the same handler removes
                // the registered one.
                IAction1<MediaControlFrame[]> found = Global.findIActionDelegate1WithId(onRaiseControlFrames, ((IActionDelegate1<MediaControlFrame[]>) value).getId());
                if (found != null) {
                    value = found;
                }
            }
            onRaiseControlFrames.remove(value);
        }
    }
}
