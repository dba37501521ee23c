/*
 * Derives an ARGB int from the current keyframe by blending its four 8-bit channels one by one, so
 * the colour does not move through the packed integer's value.
 */
package animation;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/** An ARGB colour along its keyframes, each channel blended on its own. */
public class ColorAnimation extends BaseKeyframeAnimation<Integer, Integer> {

    public ColorAnimation(List<? extends Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    Integer getValueAt(Keyframe<Integer> keyframe, float keyframeProgress) {
        if (keyframe == null || keyframe.startValue == null) {
            return 0;
        }
        int start = keyframe.startValue;
        int end = keyframe.endValue == null ? start : keyframe.endValue;
        int color = 0;
        // Shifts 0, 8, 16 and 24 take blue, green, red and alpha; the mask keeps a rounded channel
        // from spilling into its neighbour.
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (start >>> shift) & 0xff;
            int b = (end >>> shift) & 0xff;
            color |= (Math.round(lerp(a, b, keyframeProgress)) & 0xff) << shift;
        }
        return color;
    }

    public int getColor() {
        Integer value = getValue();
        return value == null ? 0 : value;
    }
}
