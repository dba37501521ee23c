package animation;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/** Moves between the values of its keyframes: numbers, points and scales blend, other values step. */
public class AnimatedKeyframeAnimation<T> extends BaseKeyframeAnimation<T, T> {

    public AnimatedKeyframeAnimation(List<? extends Keyframe<T>> keyframes) {
        super(keyframes);
    }

    @Override
    T getValueAt(Keyframe<T> keyframe, float keyframeProgress) {
        return keyframe == null ? null : blend(keyframe.startValue, keyframe.endValue, keyframeProgress);
    }
}
