package animation.keyframes;

import animation.KeyframeAnimation;

import java.util.List;

/**
 * Some implementations throw UnsupportedOperationException from getKeyframes instead of returning
 * a list.
 */
public interface Keyframes {
  KeyframeAnimation createAnimation();
  List getKeyframes();
  boolean isStatic();
}
