/*
 * Builds a point from two float animations instead of point keyframes; setProgress moves both axes
 * and this animation together.
 */
package animation;

import android.graphics.PointF;

import com.airbnb.lottie.value.Keyframe;

import java.util.Collections;

/** A point whose x and y follow two separate float animations. */
public class SplitDimensionAnimation extends PathKeyframeAnimation {

    private final FloatKeyframeAnimation xAnimation;
    private final FloatKeyframeAnimation yAnimation;

    public SplitDimensionAnimation(FloatKeyframeAnimation xAnimation, FloatKeyframeAnimation yAnimation) {
        // With no keyframes, getValue finds no keyframe and falls through to getValueAt, which
        // reads the two axes.
        super(Collections.<Keyframe<PointF>>emptyList());
        this.xAnimation = xAnimation;
        this.yAnimation = yAnimation;
    }

    @Override
    public void setProgress(float progress) {
        xAnimation.setProgress(progress);
        yAnimation.setProgress(progress);
        // Set directly, so listeners hear of it even when the progress is unchanged.
        this.progress = progress;
        notifyListeners();
    }

    @Override
    PointF getValueAt(Keyframe<PointF> keyframe, float keyframeProgress) {
        return new PointF(xAnimation.getFloatValue(), yAnimation.getFloatValue());
    }
}
