/*
 * Thin static wrappers that ImageWriterCompat forwards its three calls to.
 */
package media.imagewriter;

import handlers.HandlerProvider;

import android.media.Image;
import android.media.ImageWriter;
import android.view.Surface;

import java.util.concurrent.Executor;

/**
 * Implementation class used to interface with {@link android.media.ImageWriter} APIs.
 * */
abstract class ImageWriterImpl {

    static ImageWriter createImageWriter(Surface surface, int maxImages) {
        return ImageWriter.newInstance(surface, maxImages);
    }

    static void queueImage(ImageWriter writer, Image image) {
        writer.queueInputImage(image);
    }

    static void setReleaseListener(ImageWriter writer, ImageWriter.OnImageReleasedListener listener, Executor executor) {
        // The platform callback arrives on the handler from HandlerProvider, and each release is
        // then re-dispatched to the given executor, so the listener runs on whatever thread that
        // executor uses.
        writer.setOnImageReleasedListener((w) -> {
            executor.execute(() -> listener.onImageReleased(w));
        }, HandlerProvider.getHandler());
    }
}
