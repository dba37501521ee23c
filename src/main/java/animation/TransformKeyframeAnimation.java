/*
 * Turns a layer's transform properties into animations and combines their current values into an
 * Android Matrix. The constructor builds one animation for each property the AnimatableTransform
 * supplies. addAnimationsToLayer, addListeners and setProgress then pass that same set of
 * animations to a layer, a listener and a progress value. getMatrix composes the current values
 * into the shared matrix field, while getMatrixForProgress applies only a fraction of position,
 * scale and rotation. applyValueCallback can later add or override single properties, and it
 * creates a fixed-value animation when the property had none.
 */
package animation;

import com.airbnb.lottie.LottieProperty;
import app.anim.layer.BaseLayer;

import animation.keyframes.AnimatableTransform;

import com.airbnb.lottie.value.Keyframe;
import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.value.ScaleXY;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.Nullable;

import java.util.Collections;

public class TransformKeyframeAnimation {
  /**
   * Both getMatrix and getMatrixForProgress reset and return this one instance, so a caller that
   * keeps the result will see it change on the next call to either method.
   */
  private final Matrix matrix = new Matrix();

  private @Nullable BaseKeyframeAnimation<PointF, PointF> anchorPoint;
  private @Nullable
  BaseKeyframeAnimation<?, PointF> position;
  private @Nullable
  BaseKeyframeAnimation<ScaleXY, ScaleXY> scale;
  private @Nullable
  BaseKeyframeAnimation<Float, Float> rotation;
  /**
   * Skew and skewAxis are typed as FloatKeyframeAnimation because getMatrix reads them through
   * getFloatValue, and applyValueCallback also creates them with that type.
   */
  private FloatKeyframeAnimation skew;
  private @Nullable FloatKeyframeAnimation skewAxis;
  private @Nullable BaseKeyframeAnimation<Integer, Integer> opacity;
  private @Nullable BaseKeyframeAnimation<Float, Float> startOpacity;
  private @Nullable BaseKeyframeAnimation<Float, Float> endOpacity;


  /**
   * Properties missing from the transform leave their fields null until applyValueCallback fills
   * them.
   */
  public TransformKeyframeAnimation(AnimatableTransform animatableTransform) {
    anchorPoint = animatableTransform.getAnchorPoint() == null ? null :
        animatableTransform.getAnchorPoint().createAnimation();
    position = animatableTransform.getPosition() == null ? null :
        animatableTransform.getPosition().createAnimation();
    scale = animatableTransform.getScale() == null ? null : animatableTransform.getScale().createAnimation();
    rotation = animatableTransform.getRotation() == null ? null :
        animatableTransform.getRotation().createAnimation();
    skew = animatableTransform.getStartOpacity() == null ? null :
        ((FloatKeyframeAnimation) animatableTransform.getStartOpacity().createAnimation());
    // Scratch matrices and the value array of the skew branch of getMatrix. A skew value callback
    // can add the skew animation later, so they exist whether or not skew is there now.
    tempMatrixA = new Matrix();
    tempMatrixB = new Matrix();
    tempMatrixC = new Matrix();
    matrixValues = new float[9];
    skewAxis = animatableTransform.getOpacity() == null ? null :
        (FloatKeyframeAnimation) animatableTransform.getOpacity().createAnimation();
    if (animatableTransform.getOpacityPercent() != null) {
      opacity = animatableTransform.getOpacityPercent().createAnimation();
    }
    if (animatableTransform.getSkewAngle() != null) {
      startOpacity = animatableTransform.getSkewAngle().createAnimation();
    } else {
      startOpacity = null;
    }
    if (animatableTransform.getEndOpacity() != null) {
      endOpacity = animatableTransform.getEndOpacity().createAnimation();
    } else {
      endOpacity = null;
    }
  }

  /**
   * Passes all nine fields to the layer, null ones included. Animations that applyValueCallback
   * creates after this call are not added here.
   */
  public void addAnimationsToLayer(BaseLayer layer) {
    layer.addAnimation(opacity);
    layer.addAnimation(startOpacity);
    layer.addAnimation(endOpacity);
    layer.addAnimation(anchorPoint);
    layer.addAnimation(position);
    layer.addAnimation(scale);
    layer.addAnimation(rotation);
    layer.addAnimation(skew);
    layer.addAnimation(skewAxis);
  }

  /**
   * Registers the listener only on the animations present at the time of the call. An animation
   * that applyValueCallback creates later does not receive it.
   */
  public void addListeners(BaseKeyframeAnimation.AnimationListener listener) {
    if (opacity != null) {
      opacity.addListener(listener);
    }
    if (startOpacity != null) {
      startOpacity.addListener(listener);
    }
    if (endOpacity != null) {
      endOpacity.addListener(listener);
    }
    if (anchorPoint != null) {
      anchorPoint.addListener(listener);
    }
    if (position != null) {
      position.addListener(listener);
    }
    if (scale != null) {
      scale.addListener(listener);
    }
    if (rotation != null) {
      rotation.addListener(listener);
    }
    if (skew != null) {
      skew.addListener(listener);
    }
    if (skewAxis != null) {
      skewAxis.addListener(listener);
    }
  }

  /**
   * Forwards the same progress to every present animation so all properties stay in step.
   */
  public void setProgress(float progress) {
    if (opacity != null) {
      opacity.setProgress(progress);
    }
    if (startOpacity != null) {
      startOpacity.setProgress(progress);
    }
    if (endOpacity != null) {
      endOpacity.setProgress(progress);
    }
    if (anchorPoint != null) {
      anchorPoint.setProgress(progress);
    }
    if (position != null) {
      position.setProgress(progress);
    }
    if (scale != null) {
      scale.setProgress(progress);
    }
    if (rotation != null) {
      rotation.setProgress(progress);
    }
    if (skew != null) {
      skew.setProgress(progress);
    }
    if (skewAxis != null) {
      skewAxis.setProgress(progress);
    }
  }

  /**
   * Can return null when the transform had no such value and no callback was applied; the same
   * holds for getStartOpacity.
   */
  public BaseKeyframeAnimation<Integer, Integer> getOpacity() {
    return opacity;
  }

  public BaseKeyframeAnimation<Float, Float> getStartOpacity() {
    return startOpacity;
  }

  @Nullable
  public BaseKeyframeAnimation<Float, Float> getEndOpacity() {
    return endOpacity;
  }

  /**
   * Builds a partial transform for a given fraction. Translation is scaled linearly, each scale
   * factor is raised to the power progress (so 0 gives 1 and 1 gives the full factor), and
   * rotation is multiplied by progress. For example, position (10, 20), scale (4, 9) and progress
   * 0.5 give a translation of (5, 10) and a scale of (2, 3).
   */
  public Matrix getMatrixForProgress(float progress) {
    PointF position = this.position == null ? null : this.position.getValue();
    ScaleXY scale = this.scale == null ? null : this.scale.getValue();

    // The reset is needed because the field still holds the previous call's result.
    matrix.reset();
    if (position != null) {
      matrix.preTranslate(position.x * progress, position.y * progress);
    }
    if (scale != null) {
      double scaleX = Math.pow(scale.getScaleX(), progress);
      double scaleY = Math.pow(scale.getScaleY(), progress);
      matrix.preScale((float) scaleX, (float) scaleY);
    }
    if (rotation != null) {
      float rotation = this.rotation.getValue();
      PointF anchorPoint = this.anchorPoint == null ? null : this.anchorPoint.getValue();

      // Here the anchor point serves only as the rotation pivot, and without an anchor animation
      // the pivot is the origin.
      matrix.preRotate(rotation * progress, anchorPoint == null ? 0 : anchorPoint.x,
          anchorPoint == null ? 0 : anchorPoint.y);
    }
    return matrix;
  }

  /**
   * Each step pre-concatenates, so points are mapped in the reverse of the code's order: first
   * shifted by minus the anchor, then scaled, skewed, rotated and finally translated by position.
   * Identity steps (zero translation, zero rotation, scale 1 by 1, anchor at the origin) are
   * skipped, which leaves the result unchanged.
   */
  public Matrix getMatrix() {
    matrix.reset();

    if (position != null) {
      PointF translation = position.getValue();
      if (translation != null && (translation.x != 0 || translation.y != 0)) {
        matrix.preTranslate(translation.x, translation.y);
      }
    }

    if (rotation != null) {
      // A rotation created by applyValueCallback is a StaticKeyframeAnimation whose value comes
      // from its callback. Any other rotation animation must be a FloatKeyframeAnimation, or the
      // cast fails.
      float rotationValue = rotation instanceof StaticKeyframeAnimation
          ? rotation.getValue()
          : ((FloatKeyframeAnimation) rotation).getFloatValue();
      if (rotationValue != 0f) {
        matrix.preRotate(rotationValue);
      }
    }
    // The angle used is 90 minus the skew axis, so without skewAxis the cosine 0 and sine 1 match
    // an axis angle of 0.
    if (skew != null) {
      // Rotate onto the skew axis, skew, then rotate back.
      float angleCos = skewAxis == null ? 0 :
          (float) Math.cos(Math.toRadians(-skewAxis.getFloatValue() + 90));
      float angleSin = skewAxis == null ? 1 :
          (float) Math.sin(Math.toRadians(-skewAxis.getFloatValue() + 90));
      // A skew of 45 gives tan 1, so in the skew matrix y becomes y plus x while x stays
      // unchanged.
      float tan = (float) Math.tan(Math.toRadians(skew.getFloatValue()));
      // Every entry is cleared before each fill so values from the previous matrix do not carry
      // over, and MPERSP_2 is set to 1 to keep the matrix affine.
      resetMatrixValues();
      matrixValues[Matrix.MSCALE_X] = angleCos;
      matrixValues[Matrix.MSKEW_X] = angleSin;
      matrixValues[Matrix.MSKEW_Y] = -angleSin;
      matrixValues[Matrix.MSCALE_Y] = angleCos;
      matrixValues[Matrix.MPERSP_2] = 1;
      // With these entries x becomes cos·x + sin·y and y becomes −sin·x + cos·y. tempMatrixC below
      // swaps the sine signs and is the inverse rotation.
      tempMatrixA.setValues(matrixValues);

      resetMatrixValues();
      matrixValues[Matrix.MSCALE_X] = 1;
      matrixValues[Matrix.MSKEW_Y] = tan;
      matrixValues[Matrix.MSCALE_Y] = 1;
      matrixValues[Matrix.MPERSP_2] = 1;
      tempMatrixB.setValues(matrixValues);

      resetMatrixValues();
      matrixValues[Matrix.MSCALE_X] = angleCos;
      matrixValues[Matrix.MSKEW_Y] = angleSin;
      matrixValues[Matrix.MSKEW_X] = -angleSin;
      matrixValues[Matrix.MSCALE_Y] = angleCos;
      matrixValues[Matrix.MPERSP_2] = 1;
      tempMatrixC.setValues(matrixValues);

      // B.preConcat(A) yields B·A and C.preConcat(B) yields C·B·A, so a point passes through A,
      // then the skew B, then C. The combined result is then folded into matrix.
      tempMatrixB.preConcat(tempMatrixA);
      tempMatrixC.preConcat(tempMatrixB);
      matrix.preConcat(tempMatrixC);
    }
    if (scale != null) {
      ScaleXY scaleValue = scale.getValue();
      // The scale value is read without a null check, so a present scale animation must produce a
      // value; the anchor below relies on the same rule.
      if (scaleValue.getScaleX() != 1f || scaleValue.getScaleY() != 1f) {
        matrix.preScale(scaleValue.getScaleX(), scaleValue.getScaleY());
      }
    }
    if (anchorPoint != null) {
      PointF anchor = anchorPoint.getValue();
      if (anchor.x != 0 || anchor.y != 0) {
        matrix.preTranslate(-anchor.x, -anchor.y);
      }
    }
    return matrix;
  }

  private void resetMatrixValues() {
    for (int i = 0; i < 9; i++) {
      matrixValues[i] = 0;
    }
  }

  /**
   * These final fields are assigned in the constructor, and every getMatrix call that applies skew
   * overwrites them.
   */
  private final Matrix tempMatrixA;
  private final Matrix tempMatrixB;
  private final Matrix tempMatrixC;
  private final float[] matrixValues;

  /**
   * Returns true when the property is handled here and false otherwise. A missing animation is
   * replaced by a StaticKeyframeAnimation with a neutral default (a new PointF, a new ScaleXY,
   * rotation 0, opacity 100), which the callback receives as both its start and end value; an
   * existing animation only gets the new callback. Position X and Y callbacks apply only when
   * position is a PathKeyframeAnimation; otherwise they fall through and the method returns false.
   */
  @SuppressWarnings("unchecked")
  public boolean applyValueCallback(Object property, @Nullable LottieValueCallback callback) {
    if (property == LottieProperty.TRANSFORM_ANCHOR_POINT) {
      if (anchorPoint == null) {
        anchorPoint = new StaticKeyframeAnimation(callback, new PointF());
      } else {
        anchorPoint.setValueCallback((LottieValueCallback<PointF>) callback);
      }
    } else if (property == LottieProperty.TRANSFORM_POSITION) {
      if (position == null) {
        position = new StaticKeyframeAnimation(callback, new PointF());
      } else {
        position.setValueCallback((LottieValueCallback<PointF>) callback);
      }
    } else if (property == LottieProperty.TRANSFORM_POSITION_X && position instanceof PathKeyframeAnimation) {
      ((PathKeyframeAnimation) position).setXValueCallback((LottieValueCallback<Float>) callback);
    } else if (property == LottieProperty.TRANSFORM_POSITION_Y &&
        position instanceof PathKeyframeAnimation) {
      ((PathKeyframeAnimation) position).setYValueCallback((LottieValueCallback<Float>) callback);
    } else if (property == LottieProperty.TRANSFORM_SCALE) {
      if (scale == null) {
        scale = new StaticKeyframeAnimation<>(callback, new ScaleXY());
      } else {
        scale.setValueCallback((LottieValueCallback<ScaleXY>) callback);
      }
    } else if (property == LottieProperty.TRANSFORM_ROTATION) {
      if (rotation == null) {
        rotation = new StaticKeyframeAnimation(callback, 0f);
      } else {
        rotation.setValueCallback((LottieValueCallback<Float>) callback);
      }
    } else if (property == LottieProperty.TRANSFORM_OPACITY) {
      if (opacity == null) {
        opacity = new StaticKeyframeAnimation(callback, 100);
      } else {
        opacity.setValueCallback((LottieValueCallback<Integer>) callback);
      }
    } else if (property == LottieProperty.TRANSFORM_START_OPACITY) {
      if (startOpacity == null) {
        startOpacity = new StaticKeyframeAnimation(callback, 100f);
      } else {
        startOpacity.setValueCallback((LottieValueCallback<Float>) callback);
      }
    } else if (property == LottieProperty.TRANSFORM_END_OPACITY) {
      if (endOpacity == null) {
        endOpacity = new StaticKeyframeAnimation(callback, 100f);
      } else {
        endOpacity.setValueCallback((LottieValueCallback<Float>) callback);
      }
    } else if (property == LottieProperty.TRANSFORM_SKEW) {
      if (skew == null) {
        // Skew and skew axis are created as single-keyframe FloatKeyframeAnimations at 0 because
        // getMatrix reads them with getFloatValue. The callback is set whether or not the
        // animation already existed.
        skew = new FloatKeyframeAnimation(Collections.singletonList(new Keyframe<Float>(0f)));
      }
      skew.setValueCallback((LottieValueCallback<Float>) callback);
    } else if (property == LottieProperty.TRANSFORM_SKEW_ANGLE) {
      if (skewAxis == null) {
        skewAxis = new FloatKeyframeAnimation(Collections.singletonList(new Keyframe<Float>(0f)));
      }
      skewAxis.setValueCallback((LottieValueCallback<Float>) callback);
    } else {
      return false;
    }
    return true;
  }
}
