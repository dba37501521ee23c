package video;

/** Controls a running media stream of the call; release ends it. */
public interface StreamController {
    void release();
}
