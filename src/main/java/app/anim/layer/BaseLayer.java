/*
 * Draws one layer as a rectangle of its width and height in its paint, hidden outside its in/out
 * progress range and faded by its opacity animation. The constructor builds the opacity animation
 * and registers it and the effects animation with the host, listening to both, so any value change
 * invalidates the drawable. setProgress keeps the composition progress for the visibility test and
 * hands a time-stretched progress to those animations; draw then combines parent alpha, opacity
 * and the paint's own alpha.
 */
package app.anim.layer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import animation.BaseKeyframeAnimation;
import animation.keyframes.FloatKeyframes;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.value.LottieValueCallback;

import layers.LayerHost;

/**
 * A layer of a composition: it shows between its in and out progress, fades by its opacity
 * (0..100) and fills its width x height with {@link #paint}; subclasses choose the paint. A change
 * of any of its animations redraws the drawable.
 */
public abstract class BaseLayer implements BaseKeyframeAnimation.AnimationListener {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LottieDrawable drawable;
    private final LayerHost host;
    @Nullable private final BaseKeyframeAnimation<Float, Float> opacity;
    @Nullable private final BaseKeyframeAnimation effects;
    private final float width;
    private final float height;
    @Nullable private final String matte;
    @Nullable private final float[] inOut;
    private final float timeStretch;
    private final RectF bounds = new RectF();
    private float progress;

    protected BaseLayer(LottieDrawable drawable, LayerHost host, @Nullable FloatKeyframes opacity,
                        @Nullable BaseKeyframeAnimation effects, float width, float height, @Nullable String matte,
                        @Nullable float[] inOut, float timeStretch) {
        this.drawable = drawable;
        this.host = host;
        this.opacity = opacity == null ? null : opacity.createAnimation();
        this.effects = effects;
        this.width = width;
        this.height = height;
        this.matte = matte;
        this.inOut = inOut;
        // A zero stretch would divide by zero in setProgress, so it counts as no stretch.
        this.timeStretch = timeStretch == 0f ? 1f : timeStretch;
        addAnimation(this.opacity);
        addAnimation(effects);
    }

    /** Registers an animation with the host and listens to it; null is skipped. */
    public void addAnimation(@Nullable BaseKeyframeAnimation animation) {
        if (animation == null) {
            return;
        }
        host.addAnimation(animation);
        animation.addUpdateListener(this);
    }

    @SuppressWarnings("unchecked")
    public void addValueCallback(Object property, @Nullable LottieValueCallback callback) {
        // Only the opacity property is handled, and only when the layer has opacity keyframes; any
        // other property is ignored.
        if (property == LottieProperty.TRANSFORM_OPACITY && opacity != null) {
            opacity.setValueCallback(callback);
        }
    }

    /** Moves the layer's own animations to the composition's progress, stretched by its time stretch. */
    public void setProgress(float progress) {
        this.progress = progress;
        // Example: progress 0.5 with stretch 2 moves the animations to 0.25, while the in/out test
        // in draw uses 0.5.
        float local = progress / timeStretch;
        if (opacity != null) {
            opacity.setProgress(local);
        }
        if (effects != null) {
            effects.setProgress(local);
        }
    }

    @Override
    public void onValueChanged() {
        if (drawable != null) {
            drawable.invalidateSelf();
        }
    }

    public abstract String getName();

    @Nullable
    public String getMatte() {
        return matte;
    }

    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // The in/out range is inclusive and applies only when exactly two bounds are given.
        if (inOut != null && inOut.length == 2 && (progress < inOut[0] || progress > inOut[1])) {
            return;
        }
        float layerOpacity = opacity == null || opacity.getValue() == null ? 100f : opacity.getValue();
        // Example: parent alpha 255 and opacity 50 give 127.5, rounded to 128.
        int alpha = Math.round(parentAlpha / 255f * layerOpacity / 100f * 255f);
        if (alpha <= 0) {
            return;
        }
        // Multiplies into the paint's existing alpha rather than replacing it: 128 on a paint at
        // 200 gives 100.
        paint.setAlpha(Math.min(255, alpha) * paint.getAlpha() / 255);
        bounds.set(0, 0, width, height);
        // Save and restore keep the parent matrix from affecting later drawing on the same canvas.
        canvas.save();
        canvas.concat(parentMatrix);
        canvas.drawRect(bounds, paint);
        canvas.restore();
    }
}
