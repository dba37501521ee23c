/*
 * Picks how many camera image buffers to use, returning 2, 3 or 4. The instance method reads live
 * memory figures from the system ActivityManager, logs them through the delegate and works through
 * an ordered set of rules. The static method applies a shorter rule set to an API level and memory
 * size given by the caller, with no logging and no system access.
 */
package fm.media;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Size;

public class DeviceAnalyzer {

    private final Context context;
    /**
     * Capture resolution; only its pixel count is used, by the high-resolution rule.
     */
    private final Size resolution;
    private final DeviceAnalyzerEvent delegate;

    public DeviceAnalyzer(Context context, Size resolution, DeviceAnalyzerEvent delegate) {
        this.context = context;
        this.resolution = resolution;
        this.delegate = delegate;
    }

    public int determineOptimalCameraImageBufferSize() {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            // Both figures come from one MemoryInfo snapshot; for example availMem of 1.2 GiB out
            // of totalMem of 8 GiB gives 15.0 percent available and 8.0 GB total.
            double availableMemoryPercentage = (double) memoryInfo.availMem / memoryInfo.totalMem * 100;
            double totalMemoryGB = memoryInfo.totalMem / (1024.0 * 1024 * 1024);

            this.delegate.onDebugMessageLogged("Analyzing device capabilities to determine optimal camera images buffer size: Android " + Build.VERSION.SDK_INT + ", memory=" + String.format("%.1f", availableMemoryPercentage) + "% available, total memory=" + String.format("%.1f", totalMemoryGB) + " GB, resolution=" + resolution.getWidth() + "x" + resolution.getHeight());

            boolean isAndroid10OrLower = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
            boolean isAndroid14Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
            boolean isSmallMemoryDevice = totalMemoryGB < 3;
            boolean isLargeMemoryDevice = totalMemoryGB >= 6;
            boolean isLowAvailableMemory = availableMemoryPercentage < 15;
            boolean isHighAvailableMemory = availableMemoryPercentage > 30;
            // Strictly greater than 1920x1080, so exactly 1080p does not count as high resolution.
            boolean isHighResolution = (resolution.getWidth() * resolution.getHeight()) > (1920 * 1080);

            // Rules are checked in order and the first match wins. For example, API 34 with 8 GB
            // total and 40 percent free at 1920x1080 passes the first three rules and returns 4,
            // while the same device at 2560x1440 stops at the resolution rule and returns 3.
            if (isAndroid10OrLower) {
                this.delegate.onInfoMessageLogged("Using conservative camera image buffer size (2) for Android 10 or lower device.");
                return 2;
            }
            if (isLowAvailableMemory || isSmallMemoryDevice) {
                this.delegate.onInfoMessageLogged("Using conservative camera image buffer size (2) for low available memory or small memory device.");
                return 2;
            }
            if (isHighResolution) {
                this.delegate.onInfoMessageLogged("Using regular camera image buffer size (3) for high resolution video.");
                return 3;
            }
            if (isAndroid14Plus && isLargeMemoryDevice && isHighAvailableMemory) {
                this.delegate.onInfoMessageLogged("Using high camera image buffer size (4) for Android 14+ with 6GB+ RAM and ample available memory.");
                return 4;
            }
            this.delegate.onInfoMessageLogged("Using regular camera image buffer size (3).");
            return 3;
        } catch (Exception e) {
            this.delegate.onErrorMessageLogged("Error in buffer size determination, using conservative default", e);
            return 2;
        }
    }

    public static int getSimpleBufferSize(int apiLevel, double totalMemoryGB) {
        final int defaultQueueSize = 3;
        final int conservativeQueueSize = 2;
        final int extendedQueueSize = 4;

        // Here API level Q itself counts as conservative, and exactly 6 GB counts as large memory.
        boolean isAndroid10OrLower = apiLevel <= Build.VERSION_CODES.Q;
        boolean isSmallMemory = totalMemoryGB < 3;
        boolean isLargeMemory = !(totalMemoryGB < 6);
        boolean isAndroid14Plus = apiLevel >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

        // Low API level or small memory takes priority over the extended case; for example (34,
        // 2.5) gives 2, (34, 6.0) gives 4 and (31, 8.0) gives 3.
        if (isAndroid10OrLower || isSmallMemory) {
            return conservativeQueueSize;
        } else if (isAndroid14Plus && isLargeMemory) {
            return extendedQueueSize;
        }

        return defaultQueueSize;
    }
}
