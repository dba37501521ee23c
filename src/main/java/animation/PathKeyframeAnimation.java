/*
 * Produces a point from point keyframes through the base getValue, then lets separate x and y
 * callbacks replace each coordinate. getValue returns a new PointF each call, so callers may keep
 * or change it.
 */
package animation;

import android.graphics.PointF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.value.Keyframe;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.List;

/** A point along its keyframes, whose x and y can each be taken over by a value callback. */
public class PathKeyframeAnimation extends BaseKeyframeAnimation<PointF, PointF> {

    @Nullable private LottieValueCallback<Float> xValueCallback;
    @Nullable private LottieValueCallback<Float> yValueCallback;

    public PathKeyframeAnimation(List<? extends Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    public void setXValueCallback(@Nullable LottieValueCallback<Float> callback) {
        xValueCallback = callback;
        refreshValue();
    }

    public void setYValueCallback(@Nullable LottieValueCallback<Float> callback) {
        yValueCallback = callback;
        refreshValue();
    }

    @Override
    PointF getValueAt(Keyframe<PointF> keyframe, float keyframeProgress) {
        // No keyframe yields the origin instead of null.
        return keyframe == null ? new PointF() : blend(keyframe.startValue, keyframe.endValue, keyframeProgress);
    }

    @Override
    public PointF getValue() {
        PointF point = new PointF();
        // This value already includes any whole-point value callback; the axis callbacks act on
        // top of it.
        PointF value = super.getValue();
        if (value != null) {
            point.set(value);
        }
        if (xValueCallback != null) {
            // The callback gets no frame data: frames are 0, start and end are both the current x,
            // each progress argument is the overall progress; a null answer keeps x.
            Float x = xValueCallback.getValueInternal(0f, 0f, point.x, point.x, progress, progress, progress);
            if (x != null) {
                point.x = x;
            }
        }
        if (yValueCallback != null) {
            Float y = yValueCallback.getValueInternal(0f, 0f, point.y, point.y, progress, progress, progress);
            if (y != null) {
                point.y = y;
            }
        }
        return point;
    }
}
