/*
 * Builds the current stroke in a Path while a finger is down. When the finger lifts, the path is
 * drawn into canvas and the path is reset. Once the view has a size, canvas draws into a bitmap,
 * and onDraw paints that bitmap with the current path on top. Before the first size change, canvas
 * has no bitmap, so strokes finished then are not kept.
 */
package de.valvidex.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/** A pad on which the user draws the signature with a finger; {@link #canvas} holds the strokes. */
public class SignatureDrawView extends View {
    public Canvas canvas;
    private Bitmap bitmap;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignatureDrawView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // This is a placeholder canvas without a bitmap until onSizeChanged replaces it.
        canvas = new Canvas();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // Every resize replaces the bitmap with a blank one, so strokes already drawn are
            // lost; a zero width or height keeps the old bitmap.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas target) {
        super.onDraw(target);
        if (bitmap != null) {
            target.drawBitmap(bitmap, 0, 0, null);
        }
        target.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // For any action other than down, move or up, such as a cancel or a second pointer, the
        // method returns false without redrawing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // The stroke is committed to the bitmap canvas before the reset, so it persists
                // after the live path is cleared.
                canvas.drawPath(path, paint);
                path.reset();
                break;
            default:
                return false;
        }
        // invalidate makes onDraw repaint the bitmap together with the live path after each
        // handled event.
        invalidate();
        return true;
    }
}
