/*
 * Wraps a raw keyframe list and creates a FloatKeyframeAnimation over it; each call makes a new
 * animation over the same list.
 */
package animation.keyframes;

import animation.FloatKeyframeAnimation;

import java.util.List;

/** Keyframes of a float property (rotation, skew, opacity). */
public class FloatKeyframes extends BaseKeyframes {

    public FloatKeyframes(List keyframes) {
        super(keyframes);
    }

    @SuppressWarnings("unchecked")
    @Override
    public FloatKeyframeAnimation createAnimation() {
        return new FloatKeyframeAnimation(keyframes);
    }
}
