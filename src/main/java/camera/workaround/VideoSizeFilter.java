/*
 * Filters supported video sizes, but only when the repeating-stream quirk is found through b_2 and
 * its static d() check is true. In that case it drops every size that SizeComparator ranks below
 * 320x240; otherwise the input array is returned as is.
 */
package camera.workaround;

import android.util.Size;

import androidx.camera.camera2.internal.compat.quirk.RepeatingStreamConstraintForVideoRecordingQuirk;
import androidx.camera.camera2.internal.compat.quirk.b_2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import util.SizeComparator;

/**
 * Removes sizes smaller than 320x240 when
 * {@link RepeatingStreamConstraintForVideoRecordingQuirk} applies.
 */
public class VideoSizeFilter {
    private static final Size minSize = new Size(320, 240);
    private static final Comparator<Size> sizeComparator = new SizeComparator();

    /**
     * Looked up once per instance. When it is null, filterSizes returns its input untouched.
     */
    private final RepeatingStreamConstraintForVideoRecordingQuirk videoRecordingQuirk =
            (RepeatingStreamConstraintForVideoRecordingQuirk) b_2.b(
                    RepeatingStreamConstraintForVideoRecordingQuirk.class);

    public Size[] filterSizes(Size[] sizes) {
        if (videoRecordingQuirk != null
                && RepeatingStreamConstraintForVideoRecordingQuirk.d()) {
            // We only remove the too-small sizes if they are smaller than 320x240
            List<Size> resultList = new ArrayList<>();
            for (Size s : sizes) {
                // A size equal to the minimum is kept because the test is >= 0. How width and
                // height are weighed depends on SizeComparator.
                if (sizeComparator.compare(s, minSize) >= 0) {
                    resultList.add(s);
                }
            }
            return resultList.toArray(new Size[0]);
        }
        // The caller's own array object comes back here, not a copy.
        return sizes;
    }
}
