/*
 * Wraps a raw list of colour keyframes and creates a ColorAnimation over it; the unchecked cast
 * assumes Integer entries.
 */
package animation.keyframes;

import animation.ColorAnimation;

import java.util.List;

/** Keyframes of an ARGB colour. */
public class ColorKeyframes extends BaseKeyframes {

    public ColorKeyframes(List keyframes) {
        super(keyframes);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ColorAnimation createAnimation() {
        return new ColorAnimation(keyframes);
    }
}
