package animation;

import com.airbnb.lottie.value.Keyframe;
import com.airbnb.lottie.value.LottieValueCallback;

import androidx.annotation.Nullable;

import java.util.Collections;

/**
 * An animation without keyframes whose value always comes from its value callback, given a fixed
 * value as start and end value.
 */
public class StaticKeyframeAnimation<T> extends BaseKeyframeAnimation<T, T> {

  private final T value;

  /**
   * The fixed value is null here.
   */
  public StaticKeyframeAnimation(LottieValueCallback<T> valueCallback) {
    this(valueCallback, null);
  }

  public StaticKeyframeAnimation(LottieValueCallback<T> valueCallback, @Nullable T value) {
    super(Collections.<Keyframe<T>>emptyList());
    setValueCallback(valueCallback);
    this.value = value;
  }

  @Override
  float getProgressScale() {
    return 1f;
  }

  @Override
  public void refreshValue() {
    // Nothing to refresh until a value callback is set.
    if (valueCallback != null) {
      super.refreshValue();
    }
  }

  /**
   * There are no keyframes to look up, so this only stores the progress.
   */
  @Override
  public void setProgress(float progress) {
    this.progress = progress;
  }

  @Override
  public T getValue() {
    // A value callback must be set. The fixed value is passed as both start and end, with the same
    // progress in all three progress slots.
    return valueCallback.getValueInternal(0, 0, this.value, this.value, getProgress(), getProgress(),
        getProgress());
  }

  @Override
  T getValueAt(Keyframe<T> keyframe, float progress) {
    return getValue();
  }
}
