/*
 * Returns the length of an array, with one overload per array kind; a null array throws
 * NullPointerException.
 */
package fm.liveswitch;

public class ArrayExtensions {
    public static int getLength(Object[] a) { return a.length; }
    public static int getLength(byte[] a) { return a.length; }
    public static int getLength(int[] a) { return a.length; }
    public static int getLength(long[] a) { return a.length; }
    public static int getLength(short[] a) { return a.length; }
    public static int getLength(float[] a) { return a.length; }
    public static int getLength(double[] a) { return a.length; }
    public static int getLength(boolean[] a) { return a.length; }
}
