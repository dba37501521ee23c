/*
 * Keyframe list whose animation type is chosen by its first keyframe: a static first keyframe
 * yields a ValueKeyframeAnimation, otherwise an AnimatedKeyframeAnimation.
 */
package animation.keyframes;

import animation.AnimatedKeyframeAnimation;
import animation.BaseKeyframeAnimation;
import animation.ValueKeyframeAnimation;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class ListKeyframes implements Keyframes {
  private final List keyframes;

  public ListKeyframes(List keyframes) {
    this.keyframes = keyframes;
  }

  /**
   * Needs at least one keyframe; an empty list makes get(0) throw.
   */
  @Override public BaseKeyframeAnimation createAnimation() {
    if (((Keyframe) keyframes.get(0)).isStatic()) {
      return new ValueKeyframeAnimation(keyframes);
    }
    return new AnimatedKeyframeAnimation(keyframes);
  }

  @Override public List getKeyframes() {
    return keyframes;
  }

  /**
   * Unlike BaseKeyframes, an empty list counts as not static here.
   */
  @Override public boolean isStatic() {
    return keyframes.size() == 1 && ((Keyframe) keyframes.get(0)).isStatic();
  }
}
