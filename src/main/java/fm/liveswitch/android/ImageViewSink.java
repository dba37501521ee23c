/*
 * The YUV-to-ARGB conversion runs on whatever thread delivers the frame. Only the setImageBitmap
 * call is posted to the main looper, which Android requires for view changes. The ImageView is
 * created once in the constructor with FIT_CENTER scaling and handed out through getView for
 * layout.
 */
package fm.liveswitch.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import fm.liveswitch.DataBuffer;
import fm.liveswitch.VideoBuffer;
import fm.liveswitch.VideoFrame;
import fm.liveswitch.VideoSink;

/** Shows remote video: each I420 frame is drawn into an ImageView on the main thread. */
public class ImageViewSink extends VideoSink {
    private final ImageView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageViewSink(Context context) {
        view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public View getView() {
        return view;
    }

    @Override
    public String getLabel() {
        return "Android ImageView Sink";
    }

    @Override
    protected void doProcessFrame(VideoFrame frame, VideoBuffer buffer) {
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        DataBuffer data = buffer.getDataBuffer();
        // I420 holds width*height luma bytes plus two quarter-size chroma planes, so it needs 1.5
        // bytes per pixel; a 4x2 frame needs 12. Shorter buffers and non-positive sizes are
        // dropped silently.
        if (width <= 0 || height <= 0 || data.getLength() < width * height * 3 / 2) {
            return;
        }
        byte[] yuv = data.getData();
        int y0 = data.getIndex();
        int u0 = y0 + width * height;
        // V follows U, and each plane is (width/2)*(height/2) bytes; for 4x2, U starts 8 bytes and
        // V starts 10 bytes past the first luma byte.
        int v0 = u0 + (width / 2) * (height / 2);
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = (yuv[y0 + row * width + col] & 0xFF) - 16;
                // Each chroma sample covers a 2x2 block of luma, so both row and column are
                // halved.
                int chroma = (row / 2) * (width / 2) + col / 2;
                int u = (yuv[u0 + chroma] & 0xFF) - 128;
                int v = (yuv[v0 + chroma] & 0xFF) - 128;
                // These are fixed-point BT.601 limited-range coefficients scaled by 256, and the
                // +128 rounds before the shift. Y=235 with U=V=128 gives (298*219+128)>>8 = 255,
                // which is white.
                int r = clamp((298 * y + 409 * v + 128) >> 8);
                int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * y + 516 * u + 128) >> 8);
                argb[row * width + col] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        // A new bitmap is built for each frame, so the posted bitmap never shares pixels with the
        // next frame being converted.
        final Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        mainHandler.post(() -> view.setImageBitmap(bitmap));
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
