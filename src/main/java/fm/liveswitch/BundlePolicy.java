/*
 * The four bundle policy values; no behaviour is attached to them in this enum.
 */
package fm.liveswitch;

public enum BundlePolicy {
    Balanced, MaxCompatibility, MaxBundle, Disabled
}
