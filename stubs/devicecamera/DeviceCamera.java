// Stand-in for the phone's camera sensor (a device; Robolectric's camera delivers an empty
// picture): it gives the JPEG frame that the camera would take, a plain scene in front of the
// back camera (a light card on a dark desk) or the front camera (a face-coloured oval).
package devicecamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

public final class DeviceCamera {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    private DeviceCamera() {
    }

    /** One JPEG frame of the camera facing the user (front) or away from the user (back). */
    public static byte[] jpegFrame(boolean frontFacing) {
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (frontFacing) {
            canvas.drawColor(Color.rgb(90, 110, 140));
            paint.setColor(Color.rgb(230, 190, 160));
            canvas.drawOval(new RectF(220, 90, 420, 390), paint);
        } else {
            canvas.drawColor(Color.rgb(60, 50, 40));
            paint.setColor(Color.rgb(235, 235, 220));
            canvas.drawRoundRect(new RectF(120, 110, 520, 370), 16, 16, paint);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }
}
