/*
 * Holds the keyframe sources that describe a layer transform: anchor point, position, scale,
 * rotation, skew angle and several opacity tracks. Each property is set once in the constructor,
 * may be null, and is returned unchanged by its getter. createAnimation passes this object to
 * TransformKeyframeAnimation, which is the consumer that turns these sources into a running
 * transform.
 */
package animation.keyframes;

import androidx.annotation.Nullable;

import animation.TransformKeyframeAnimation;
import app.anim.layer.Content;
import layers.Layer;
import model.GroupProxy;

public class AnimatableTransform implements GroupProxy {
  private final ListKeyframes anchorPoint;
  private final Keyframes position;
  @Nullable private final ScaleKeyframes scale;
  @Nullable private final FloatKeyframes rotation;
  private final IntegerKeyframes opacityPercent;
  @Nullable private final FloatKeyframes skewAngle;
  @Nullable private final FloatKeyframes opacity;
  @Nullable private final FloatKeyframes startOpacity;
  private final FloatKeyframes endOpacity;

  /**
   * Leaves all nine properties null, so every getter returns null and any caller reading a
   * property must handle its absence.
   */
  public AnimatableTransform() {
    this(null, null, null, null, null, null, null, null, null);
  }

  public AnimatableTransform(@Nullable ListKeyframes anchorPoint,
      @Nullable Keyframes position, @Nullable ScaleKeyframes scale, @Nullable FloatKeyframes rotation,
      @Nullable IntegerKeyframes opacityPercent, @Nullable FloatKeyframes skewAngle,
      @Nullable FloatKeyframes opacity, @Nullable FloatKeyframes startOpacity, @Nullable FloatKeyframes endOpacity) {
    this.anchorPoint = anchorPoint;
    this.position = position;
    this.scale = scale;
    this.rotation = rotation;
    this.opacityPercent = opacityPercent;
    this.skewAngle = skewAngle;
    this.opacity = opacity;
    this.startOpacity = startOpacity;
    this.endOpacity = endOpacity;
  }

  @Override public Content toContent(com.airbnb.lottie.LottieDrawable drawable, Layer layer) {
    return null;
  }

  /**
   * Builds a fresh TransformKeyframeAnimation on each call, handing it this transform as its
   * input.
   */
  public TransformKeyframeAnimation createAnimation() {
    return new TransformKeyframeAnimation(this);
  }

  public ListKeyframes getAnchorPoint() {
    return anchorPoint;
  }

  public FloatKeyframes getOpacity() {
    return opacity;
  }

  public IntegerKeyframes getOpacityPercent() {
    return opacityPercent;
  }

  public Keyframes getPosition() {
    return position;
  }

  public FloatKeyframes getRotation() {
    return rotation;
  }

  public ScaleKeyframes getScale() {
    return scale;
  }

  public FloatKeyframes getStartOpacity() {
    return startOpacity;
  }

  public FloatKeyframes getEndOpacity() {
    return endOpacity;
  }

  public FloatKeyframes getSkewAngle() {
    return skewAngle;
  }
}
