/*
 * Represents a two-dimensional value as separate x and y float keyframe tracks that animate
 * independently.
 */
package animation.keyframes;

import animation.BaseKeyframeAnimation;
import animation.SplitDimensionAnimation;

import java.util.List;

public class SplitDimensionKeyframes  implements Keyframes {
  private final FloatKeyframes xKeyframes;
  private final FloatKeyframes yKeyframes;

  public SplitDimensionKeyframes(
      FloatKeyframes xKeyframes,
      FloatKeyframes yKeyframes) {
    this.xKeyframes = xKeyframes;
    this.yKeyframes = yKeyframes;
  }

  @Override
  public BaseKeyframeAnimation createAnimation() {
    // Each axis builds its own animation first, and SplitDimensionAnimation combines the pair.
    return new SplitDimensionAnimation(xKeyframes.createAnimation(), yKeyframes.createAnimation());
  }

  @Override
  public List getKeyframes() {
    throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
  }

  @Override
  public boolean isStatic() {
    // Static only when both axes are static; one moving axis makes the whole value animated.
    return xKeyframes.isStatic() && yKeyframes.isStatic();
  }

}
