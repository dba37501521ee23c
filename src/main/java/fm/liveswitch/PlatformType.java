/*
 * Names the platforms a client can run on, starting with Unknown.
 */
package fm.liveswitch;

public enum PlatformType {
    Unknown, Chrome, Firefox, Edge, Safari, Opera, IOs, Android, MacOS, Linux, Maui, Windows, Ie, Unity
}
