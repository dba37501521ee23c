/*
 * Keeps a progress and a keyframe list and derives the current value from them: getCurrentKeyframe
 * picks the keyframe, getLinearCurrentKeyframeProgress maps the progress into it, its interpolator
 * shapes that fraction, and subclasses turn it into a value in getValueAt, often through blend.
 * setProgress (when the progress changes), refreshValue and setValueCallback end in
 * notifyListeners, so listeners learn only that something changed and must read getValue
 * themselves. When a value callback is set and a keyframe exists, the callback's answer replaces
 * getValueAt.
 */
package animation;

import androidx.annotation.Nullable;

import com.airbnb.lottie.value.Keyframe;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that moves along keyframes as its progress (0..1) moves; a value callback, when set,
 * supplies the value instead. Listeners hear each change.
 *
 * @param <K> type of the keyframes
 * @param <A> type of the value
 */
public abstract class BaseKeyframeAnimation<K, A> {

    public interface AnimationListener {
        void onValueChanged();
    }

    /**
     * Kept in insertion order; a listener added twice is called twice.
     */
    private final List<AnimationListener> listeners = new ArrayList<>();
    private final List<? extends Keyframe<K>> keyframes;
    protected float progress = 0f;
    @Nullable protected LottieValueCallback<A> valueCallback;

    BaseKeyframeAnimation(List<? extends Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    public void addUpdateListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void addListener(AnimationListener listener) {
        addUpdateListener(listener);
    }

    public void setProgress(float progress) {
        // Exact float equality: setting the same progress again notifies nobody.
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        notifyListeners();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Notifies without moving the progress, for changes such as a new value callback that alter
     * the value but not the time.
     */
    public void refreshValue() {
        notifyListeners();
    }

    protected void notifyListeners() {
        // The size is read on every pass, so a listener added during notification is also called
        // in this round.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    public void setValueCallback(@Nullable LottieValueCallback<A> valueCallback) {
        this.valueCallback = valueCallback;
        refreshValue();
    }

    /** How much of the overall progress one unit of keyframe progress is; 1 for plain keyframes. */
    float getProgressScale() {
        return 1f;
    }

    /** The keyframe that holds the current progress: the last one that starts at or before it. */
    @Nullable
    protected Keyframe<K> getCurrentKeyframe() {
        if (keyframes.isEmpty()) {
            return null;
        }
        Keyframe<K> current = keyframes.get(0);
        // Scans every keyframe without stopping, so with keyframes sorted by start the last match
        // wins, and a progress before the first start keeps the first keyframe. Example: starts 0,
        // 0.4 and 0.8 with progress 0.5 give the second.
        for (Keyframe<K> keyframe : keyframes) {
            if (keyframe.getStartProgress() <= progress) {
                current = keyframe;
            }
        }
        return current;
    }

    /** Progress within the current keyframe, 0..1, before its interpolator. */
    protected float getLinearCurrentKeyframeProgress(Keyframe<K> keyframe) {
        if (keyframe.isStatic()) {
            return 0f;
        }
        float start = keyframe.getStartProgress();
        float end = keyframe.getEndProgress();
        // A zero or negative span would divide by zero or flip the sign, so it counts as finished.
        if (end <= start) {
            return 1f;
        }
        // Example: start 0.2, end 0.6 and progress 0.5 give 0.3 / 0.4 = 0.75; progress 0.1 gives a
        // negative ratio, clamped to 0.
        return Math.max(0f, Math.min(1f, (progress - start) / (end - start) * getProgressScale()));
    }

    public A getValue() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        float linear = keyframe == null ? 0f : getLinearCurrentKeyframeProgress(keyframe);
        float interpolated = keyframe == null || keyframe.interpolator == null ? linear
                : keyframe.interpolator.getInterpolation(linear);
        // The callback gets both the raw and the interpolated fraction; a missing end frame or end
        // value falls back to the start one.
        if (valueCallback != null && keyframe != null) {
            @SuppressWarnings("unchecked")
            A start = (A) keyframe.startValue;
            @SuppressWarnings("unchecked")
            A end = (A) (keyframe.endValue == null ? keyframe.startValue : keyframe.endValue);
            return valueCallback.getValueInternal(keyframe.startFrame,
                    keyframe.endFrame == null ? keyframe.startFrame : keyframe.endFrame,
                    start, end, linear, interpolated, progress);
        }
        // With no keyframes the subclass receives null and picks its own default.
        return getValueAt(keyframe, interpolated);
    }

    abstract A getValueAt(Keyframe<K> keyframe, float keyframeProgress);

    /** Linear blend of two values of the types that animations carry; others hold the start. */
    @SuppressWarnings("unchecked")
    static <T> T blend(T start, @Nullable T end, float fraction) {
        // These checks come before any cast, so a null end or a fraction outside 0..1 never
        // reaches the type branches.
        if (end == null || fraction <= 0f) {
            return start;
        }
        if (fraction >= 1f) {
            return end;
        }
        if (start instanceof Float) {
            return (T) Float.valueOf(lerp((Float) start, (Float) end, fraction));
        }
        if (start instanceof Integer) {
            // Rounds to nearest: 0 to 100 at 0.333 gives 33.3, so 33.
            return (T) Integer.valueOf(Math.round(lerp((Integer) start, (Integer) end, fraction)));
        }
        if (start instanceof android.graphics.PointF) {
            android.graphics.PointF a = (android.graphics.PointF) start;
            android.graphics.PointF b = (android.graphics.PointF) end;
            return (T) new android.graphics.PointF(lerp(a.x, b.x, fraction), lerp(a.y, b.y, fraction));
        }
        if (start instanceof com.airbnb.lottie.value.ScaleXY) {
            com.airbnb.lottie.value.ScaleXY a = (com.airbnb.lottie.value.ScaleXY) start;
            com.airbnb.lottie.value.ScaleXY b = (com.airbnb.lottie.value.ScaleXY) end;
            return (T) new com.airbnb.lottie.value.ScaleXY(lerp(a.getScaleX(), b.getScaleX(), fraction),
                    lerp(a.getScaleY(), b.getScaleY(), fraction));
        }
        // Any other type steps: it holds the start until the fraction reaches 1.
        return start;
    }

    static float lerp(float a, float b, float fraction) {
        return a + (b - a) * fraction;
    }
}
