/*
 * Contract for a keyframe source exposing its keyframes, static flag and animation.
 */
package animation.keyframes;

import animation.BaseKeyframeAnimation;

import java.util.List;

public interface Keyframes {
  BaseKeyframeAnimation createAnimation();
  List getKeyframes();
  boolean isStatic();
}
