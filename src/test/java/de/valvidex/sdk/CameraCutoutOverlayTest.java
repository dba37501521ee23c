/*
 * Lays out the camera cutout overlay on a 1000 by 1000 px area and checks the focus view's cutout
 * for the document card and the face oval. With percentages 0.1, 0.3, 0.04 and 0.04, the band runs
 * from y 100 to 700 and from x 40 to 960. The reported rectangle sits 2.5 px inside each edge,
 * which the +5 in the ratio checks adds back.
 */
package de.valvidex.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;

import capture.CaptureKind;
import de.valvidex.sdk.views.cameraCutoutOverlay.CameraCutoutFocusView;
import de.valvidex.sdk.views.cameraCutoutOverlay.CameraCutoutOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraCutoutOverlayTest {

    @Test
    public void cutoutFollowsTheTypeAndThePercentages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraCutoutOverlayView overlay = new CameraCutoutOverlayView(activity, Robolectric.buildAttributeSet().build());
        CameraCutoutFocusView focus = overlay.findViewById(ViewIds.cameraOverlayFocusView);

        // The document card: the band 10%..70% high, 4%..96% wide; the card's image fills its width.
        overlay.setType(CaptureKind.Document);
        overlay.setCutoutPercentages(0.1f, 0.3f, 0.04f, 0.04f);
        layout(overlay);
        RectF card = focus.getCutoutRect();
        assertEquals(42.5f, card.left, 1f);
        assertEquals(957.5f, card.right, 1f);
        // A width of 915 plus 5 is 920, so the height plus 5 is about 920 × 54 / 86, roughly 578,
        // centred in the band at 400.
        assertEquals(86f / 54f, (card.width() + 5) / (card.height() + 5), 0.02f);
        assertEquals(400f, card.centerY(), 1f);

        // The face oval: same band, as high as the band and centred.
        overlay.setType(CaptureKind.Selfie);
        layout(overlay);
        RectF face = focus.getCutoutRect();
        assertEquals(102.5f, face.top, 1f);
        assertEquals(697.5f, face.bottom, 1f);
        assertEquals(500f, face.centerX(), 1f);
        // The band height of 600 gives a width plus 5 of 450 at the 60:80 ratio.
        assertEquals(60f / 80f, (face.width() + 5) / (face.height() + 5), 0.02f);
    }

    private static void layout(View view) {
        // Exact 1000 px specs and a layout at the origin make the percentages resolve against
        // 1000.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
    }
}
