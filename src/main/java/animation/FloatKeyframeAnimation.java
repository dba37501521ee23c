/*
 * Blends the current keyframe's float start and end through blend, giving 0 when there is no
 * keyframe or start value.
 */
package animation;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/** A float along its keyframes (rotation, skew, opacity). */
public class FloatKeyframeAnimation extends BaseKeyframeAnimation<Float, Float> {

    public FloatKeyframeAnimation(List<? extends Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    @Override
    Float getValueAt(Keyframe<Float> keyframe, float keyframeProgress) {
        if (keyframe == null || keyframe.startValue == null) {
            return 0f;
        }
        return blend(keyframe.startValue, keyframe.endValue, keyframeProgress);
    }

    public float getFloatValue() {
        Float value = getValue();
        // A null value becomes 0 instead of failing to unbox.
        return value == null ? 0f : value;
    }
}
