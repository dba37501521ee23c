/*
 * The kinds of stream a connection carries: audio, video or application data.
 */
package fm.liveswitch;

public enum StreamType {
    Audio, Video, Application
}
