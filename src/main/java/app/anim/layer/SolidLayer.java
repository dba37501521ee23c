/*
 * Draws a solid-colour layer whose colour comes from a keyframe animation built from the layer
 * model. An optional colour filter can be attached at runtime through a value callback. Both
 * animations are registered with the host layer and report changes back to this object. At draw
 * time the current colour and, if set, the filter are written to the inherited paint before the
 * base class draws; hidden layers draw nothing.
 */
package app.anim.layer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import animation.BaseKeyframeAnimation;
import animation.ColorAnimation;
import animation.StaticKeyframeAnimation;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.value.LottieValueCallback;
import model.LayerModel;
import layers.LayerHost;

public class SolidLayer extends BaseLayer {
    private final LayerHost layer;
    private final String name;
    private final boolean hidden;
    private final BaseKeyframeAnimation colorAnimation;
    /**
     * Null until a COLOR_FILTER callback is set; replaced by each new callback and cleared by a
     * null one.
     */
    private BaseKeyframeAnimation colorFilterAnimation;

    public SolidLayer(com.airbnb.lottie.LottieDrawable drawable, LayerHost layer, LayerModel model) {
        super(drawable, layer, model.getTransform().getOpacity(),
                model.getEffects().createAnimation(), model.getWidth(), model.getHeight(), model.getMatte(),
                model.getInOut(), model.getTimeStretch());
        this.layer = layer;
        this.name = model.getName();
        this.hidden = model.isHidden();
        this.colorAnimation = model.getColor().createAnimation();
        colorAnimation.addUpdateListener(this);
        layer.addAnimation(colorAnimation);
    }

    @Override
    public void addValueCallback(Object property, LottieValueCallback callback) {
        super.addValueCallback(property, callback);
        if (property == LottieProperty.COLOR) {
            colorAnimation.setValueCallback(callback);
        } else if (property == LottieProperty.COLOR_FILTER) {
            // The previous filter animation is detached from the host first, so at most one filter
            // animation stays registered.
            if (colorFilterAnimation != null) {
                layer.removeAnimation(colorFilterAnimation);
            }
            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation = new StaticKeyframeAnimation(callback);
                colorFilterAnimation.addUpdateListener(this);
                layer.addAnimation(colorFilterAnimation);
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // Hidden is fixed at construction, so a hidden layer never reaches the base draw.
        if (hidden) {
            return;
        }
        paint.setColor(((ColorAnimation) colorAnimation).getColor());
        if (colorFilterAnimation != null) {
            paint.setColorFilter((ColorFilter) colorFilterAnimation.getValue());
        }
        super.draw(canvas, parentMatrix, parentAlpha);
    }
}
