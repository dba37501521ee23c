/*
 * Releases a supported resource by calling the release method that fits its type, and passes any
 * other object to failClose.
 */
package util.resource;

import android.content.res.TypedArray;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;

public abstract class ResourceCloser {

    public static void closeResource(Object ioable) {
        try {
            // Types are tested in this order, so an object matching several branches is handled by
            // the first.
            if (ioable instanceof AutoCloseable) {
                ((AutoCloseable) ioable).close();
            } else if (ioable instanceof ExecutorService) {
                ExecutorShutdown.shutdownAndAwait((ExecutorService) ioable);
            } else if (ioable instanceof TypedArray) {
                ((TypedArray) ioable).recycle();
            } else if (ioable instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) ioable).release();
            } else {
            	UnsupportedResources.failClose(ioable);
            }
        } catch (Throwable ex) {
            // Anything thrown, checked or not, reaches the caller unwrapped; the throw statement
            // only tells the compiler the method ends here.
            throw rethrow(ex);
        }
    }

    // Rethrows the original throwable unchanged, even if it is a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
