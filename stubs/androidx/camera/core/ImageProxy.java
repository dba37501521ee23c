// Stand-in for CameraX's ImageProxy (androidx.camera:camera-core is not served here): a captured
// image with its rotation.
package androidx.camera.core;

import android.graphics.Bitmap;

public interface ImageProxy extends AutoCloseable {
    ImageInfo getImageInfo();

    Bitmap toBitmap();

    @Override
    void close();
}
