/*
 * How an image fits its surface: contain, cover or stretch.
 */
package fm.liveswitch;

public enum LayoutScale {
    Contain, Cover, Stretch
}
