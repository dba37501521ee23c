/*
 * Keyframe list that always animates as a ValueKeyframeAnimation, whatever its keyframes contain.
 */
package animation.keyframes;

import animation.BaseKeyframeAnimation;
import animation.ValueKeyframeAnimation;

import java.util.List;

public class StaticKeyframes extends BaseKeyframes {
  public StaticKeyframes(List keyframes) {
    super(keyframes);
  }

  @Override
  public BaseKeyframeAnimation createAnimation() {
    return new ValueKeyframeAnimation(keyframes);
  }
}
