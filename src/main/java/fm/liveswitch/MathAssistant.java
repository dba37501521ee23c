/*
 * Static wrappers over java.lang.Math for absolute value, min, max and square root.
 */
package fm.liveswitch;

public class MathAssistant {
    /**
     * As with Math.abs, the most negative value has no positive counterpart, so
     * abs(Long.MIN_VALUE) comes back unchanged and negative.
     */
    public static long abs(long v) { return Math.abs(v); }
    public static float abs(float v) { return Math.abs(v); }
    public static int abs(int v) { return Math.abs(v); }
    public static int min(int a, int b) { return Math.min(a, b); }
    public static int max(int a, int b) { return Math.max(a, b); }
    public static long min(long a, long b) { return Math.min(a, b); }
    public static long max(long a, long b) { return Math.max(a, b); }
    public static double sqrt(double v) { return Math.sqrt(v); }
}
