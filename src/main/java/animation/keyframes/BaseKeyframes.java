/*
 * Shared storage for keyframe lists: subclasses supply createAnimation, while this base keeps the
 * list, reports it static when it is empty or holds one static keyframe, and prints it as values=
 * followed by the array, or nothing when empty.
 */
package animation.keyframes;

import com.airbnb.lottie.value.Keyframe;

import java.util.Arrays;
import java.util.List;

abstract class BaseKeyframes implements Keyframes {

  final List keyframes;

  BaseKeyframes(List keyframes) {
    this.keyframes = keyframes;
  }

  @Override public List getKeyframes() {
    return keyframes;
  }

  @Override public boolean isStatic() {
    return keyframes.isEmpty() || (keyframes.size() == 1 && ((Keyframe) keyframes.get(0)).isStatic());
  }

  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    if (!keyframes.isEmpty()) {
      sb.append("values=").append(Arrays.toString(keyframes.toArray()));
    }
    return sb.toString();
  }
}
