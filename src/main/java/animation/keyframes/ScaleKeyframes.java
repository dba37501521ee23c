package animation.keyframes;

import animation.AnimatedKeyframeAnimation;
import animation.BaseKeyframeAnimation;

import com.airbnb.lottie.value.ScaleXY;

import java.util.List;

/** Keyframes of a two-axis factor (ScaleXY), which the transform reads as its scale. */
public class ScaleKeyframes extends BaseKeyframes {

    public ScaleKeyframes(List keyframes) {
        super(keyframes);
    }

    @SuppressWarnings("unchecked")
    @Override
    public BaseKeyframeAnimation<ScaleXY, ScaleXY> createAnimation() {
        return new AnimatedKeyframeAnimation<ScaleXY>(keyframes);
    }
}
