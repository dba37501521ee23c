/*
 * Public static facade over ImageWriterImpl for creating an ImageWriter, queueing input images and
 * registering a release listener whose callbacks are forwarded to a caller-chosen Executor.
 */
package media.imagewriter;

import android.media.Image;
import android.media.ImageWriter;
import android.view.Surface;

import java.util.concurrent.Executor;

public abstract class ImageWriterCompat {

    /**
     * maxImages is passed unchanged to ImageWriter.newInstance.
     */
    public static ImageWriter newImageWriter(Surface surface, int maxImages) {
        return ImageWriterImpl.createImageWriter(surface, maxImages);
    }

    public static void queueInputImage(ImageWriter writer, Image image) {
        ImageWriterImpl.queueImage(writer, image);
    }

    public static void setImageReleasedListener(ImageWriter writer, ImageWriter.OnImageReleasedListener listener, Executor executor) {
        ImageWriterImpl.setReleaseListener(writer, listener, executor);
    }
}
