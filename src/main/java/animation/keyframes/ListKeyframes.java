package animation.keyframes;

import animation.AnimatedKeyframeAnimation;
import animation.KeyframeAnimation;
import animation.StaticKeyframeAnimation;
import previewContainer.Keyframe;

import java.util.List;

public class ListKeyframes implements Keyframes {
  private final List keyframes;

  public ListKeyframes(List keyframes) {
    this.keyframes = keyframes;
  }

  /**
   * Needs at least one keyframe. The first one alone picks the animation type, even when later
   * ones differ.
   */
  @Override public KeyframeAnimation createAnimation() {
    if (((Keyframe) keyframes.get(0)).isStatic()) {
      return new StaticKeyframeAnimation(keyframes);
    }
    return new AnimatedKeyframeAnimation(keyframes);
  }

  @Override public List getKeyframes() {
    return keyframes;
  }

  /**
   * Unlike BaseKeyframes, an empty list does not count as static here.
   */
  @Override public boolean isStatic() {
    return keyframes.size() == 1 && ((Keyframe) keyframes.get(0)).isStatic();
  }
}
