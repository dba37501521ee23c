package animation.keyframes;

import animation.AnimatedKeyframeAnimation;
import animation.BaseKeyframeAnimation;

import java.util.List;

/** Keyframes of an integer property, which the transform reads as its opacity (0..100). */
public class IntegerKeyframes extends BaseKeyframes {

    public IntegerKeyframes(List keyframes) {
        super(keyframes);
    }

    @SuppressWarnings("unchecked")
    @Override
    public BaseKeyframeAnimation<Integer, Integer> createAnimation() {
        return new AnimatedKeyframeAnimation<Integer>(keyframes);
    }
}
