package util;

import android.util.Size;

import java.util.Comparator;

/** Stand-in for CameraX's size comparison by area (CameraX is not served by the registry). */
public class SizeComparator implements Comparator<Size> {
    public int compare(Size a, Size b) {
        return Long.signum((long) a.getWidth() * a.getHeight() - (long) b.getWidth() * b.getHeight());
    }
}
