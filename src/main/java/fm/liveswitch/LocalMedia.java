/*
 * Starts and stops the optional audio and video sources together and combines their futures with
 * PromiseBase.all.
 */
package fm.liveswitch;

import java.util.ArrayList;

/** The local capture: an audio source and a camera, either may be null. */
public class LocalMedia {
    private final AudioSource audioSource;
    private final CameraSourceBase videoSource;

    public LocalMedia(AudioSource audioSource, CameraSourceBase videoSource) {
        this.audioSource = audioSource;
        this.videoSource = videoSource;
    }

    public AudioSource getAudioSource() { return audioSource; }
    public CameraSourceBase getVideoSource() { return videoSource; }

    public Future<Object> start() {
        ArrayList<Future<Object>> started = new ArrayList<Future<Object>>();
        // Audio is started before video and a null source is skipped, so with neither source the
        // combined future covers an empty array.
        if (audioSource != null) {
            started.add(audioSource.start());
        }
        if (videoSource != null) {
            started.add(videoSource.start());
        }
        return PromiseBase.all(started.toArray(new Future[0]));
    }

    /**
     * Stops the same non-null sources in the same order and combines their futures in the same
     * way.
     */
    public Future<Object> stop() {
        ArrayList<Future<Object>> stopped = new ArrayList<Future<Object>>();
        if (audioSource != null) {
            stopped.add(audioSource.stop());
        }
        if (videoSource != null) {
            stopped.add(videoSource.stop());
        }
        return PromiseBase.all(stopped.toArray(new Future[0]));
    }
}
