package fm.liveswitch;

import java.util.ArrayList;

/** The video stream of a connection: the local camera out, the remote video to the sink. */
public class VideoStream extends MediaStream<VideoFrame, IVideoOutput> implements IVideoStream {
    private final VideoSink sink;
    private final ArrayList<IAction1<MediaControlFrame[]>> onRaiseControlFrames = new ArrayList<IAction1<MediaControlFrame[]>>();

    public VideoStream(LocalMedia localMedia, RemoteMedia remoteMedia) {
        super(StreamType.Video, localMedia != null && localMedia.getVideoSource() != null ? new IVideoOutput[] { localMedia.getVideoSource() } : new IVideoOutput[0], "vp8");
        this.sink = remoteMedia == null ? null : remoteMedia.getVideoSink();
    }

    protected boolean hasRemoteOutput() {
        return sink != null;
    }

    protected VideoFrame createFrame(VideoFrame like, DataBuffer data, MediaFormat format) {
        VideoBuffer buffer = like.getBuffer();
        return new VideoFrame(new VideoBuffer(buffer.getWidth(), buffer.getHeight(), data, (VideoFormat) format));
    }

    protected void deliverDecoded(VideoFrame received, DataBuffer decoded) {
        VideoBuffer buffer = received.getBuffer();
        VideoFrame frame = new VideoFrame(new VideoBuffer(buffer.getWidth(), buffer.getHeight(), decoded, VideoFormat.getI420()));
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
                IAction1<MediaControlFrame[]> found = Global.findIActionDelegate1WithId(onRaiseControlFrames, ((IActionDelegate1<MediaControlFrame[]>) value).getId());
                if (found != null) {
                    value = found;
                }
            }
            onRaiseControlFrames.remove(value);
        }
    }
}
