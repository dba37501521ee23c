package animation;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/** Holds the start value of the current keyframe: for static keyframes. */
public class ValueKeyframeAnimation<T> extends BaseKeyframeAnimation<T, T> {

    public ValueKeyframeAnimation(List<? extends Keyframe<T>> keyframes) {
        super(keyframes);
    }

    @Override
    T getValueAt(Keyframe<T> keyframe, float keyframeProgress) {
        return keyframe == null ? null : keyframe.startValue;
    }
}
