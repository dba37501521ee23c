/*
 * Builds an AnimatableTransform from single-keyframe values, turns it into a
 * TransformKeyframeAnimation and checks where its matrix maps sample points. The first check uses
 * the values as built; later checks run after value callbacks override rotation, position y and
 * skew. Each check maps one point through getMatrix and compares both coordinates within 0.01.
 */
package animation;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.PointF;

import animation.keyframes.AnimatableTransform;
import animation.keyframes.FloatKeyframes;
import animation.keyframes.IntegerKeyframes;
import animation.keyframes.ListKeyframes;
import animation.keyframes.ScaleKeyframes;
import animation.keyframes.SplitDimensionKeyframes;

import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.value.Keyframe;
import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.value.ScaleXY;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransformKeyframeAnimationTest {

    @Test
    public void transformMovesPointsAroundItsAnchorAndTakesValueCallbacks() {
        // One keyframe each: anchor (10,10), position split into x 100 and y 50, scale 2 on both
        // axes, rotation 90 and opacity 80.
        AnimatableTransform transform = new AnimatableTransform(
                new ListKeyframes(Collections.singletonList(new Keyframe<>(new PointF(10, 10)))),
                new SplitDimensionKeyframes(floats(100f), floats(50f)),
                new ScaleKeyframes(Collections.singletonList(new Keyframe<>(new ScaleXY(2f, 2f)))),
                floats(90f),
                new IntegerKeyframes(Collections.singletonList(new Keyframe<>(80))),
                null, null, null, null);
        TransformKeyframeAnimation animation = transform.createAnimation();

        // (20,10) less the anchor is (10,0); scaled (20,0); turned 90 degrees (0,20); moved (100,70).
        assertPoint(100, 70, animation.getMatrix(), 20, 10);
        assertEquals(80, (int) animation.getOpacity().getValue());

        // With rotation 0 and position y 0, (20,10) less the anchor is (10,0), scaled (20,0), left
        // unturned and moved by (100,0) to (120,0).
        animation.applyValueCallback(LottieProperty.TRANSFORM_ROTATION, new LottieValueCallback<>(0f));
        animation.applyValueCallback(LottieProperty.TRANSFORM_POSITION_Y, new LottieValueCallback<>(0f));
        assertPoint(120, 0, animation.getMatrix(), 20, 10);

        // A skew added by a callback after construction: 0 degrees leaves (10,20) where it was,
        // 45 degrees shears it along the axis.
        animation.applyValueCallback(LottieProperty.TRANSFORM_SKEW, new LottieValueCallback<>(0f));
        animation.applyValueCallback(LottieProperty.TRANSFORM_SKEW_ANGLE, new LottieValueCallback<>(0f));
        // (10,20) less the anchor is (0,10), scaled (0,20), and moved by (100,0) to (100,20).
        assertPoint(100, 20, animation.getMatrix(), 10, 20);
        animation.applyValueCallback(LottieProperty.TRANSFORM_SKEW, new LottieValueCallback<>(45f));
        // At 45 degrees the shear moves x back by y times tan 45, that is by 20, so (0,20) becomes
        // (-20,20) and then (80,20).
        assertPoint(80, 20, animation.getMatrix(), 10, 20);
    }

    private static FloatKeyframes floats(float value) {
        return new FloatKeyframes(Collections.singletonList(new Keyframe<>(value)));
    }

    /**
     * Maps (fromX, fromY) through the matrix in place and checks the result against (x, y); the
     * expected point comes first in the arguments and the source point last.
     */
    private static void assertPoint(float x, float y, Matrix matrix, float fromX, float fromY) {
        float[] point = {fromX, fromY};
        matrix.mapPoints(point);
        assertEquals(x, point[0], 0.01f);
        assertEquals(y, point[1], 0.01f);
    }
}
