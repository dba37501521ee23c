package fm.liveswitch;

public class VideoFormat extends MediaFormat {
    public VideoFormat(String name) {
        super(name);
    }

    /** Planar YUV 4:2:0. */
    public static VideoFormat getI420() {
        return new VideoFormat("I420");
    }

    /** Semi-planar YUV 4:2:0 of the legacy camera API. */
    public static VideoFormat getNv21() {
        return new VideoFormat("NV21");
    }
}
