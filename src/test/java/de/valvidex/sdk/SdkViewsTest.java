/*
 * Tests custom views built straight on a plain activity. The completion view and the consent view
 * are checked for their texts, and the consent button for its continue listener. The token retries
 * panel is driven through both of its states: with retries left it hides a fallback view, and its
 * main button runs the retry callback, hides the panel and shows the fallback again. With no
 * retries left it shows the blocked texts, and its main button finishes the activity and starts
 * the entry screen.
 */
package de.valvidex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.valvidex.sdk.views.CompleteIdentificationView;
import de.valvidex.sdk.views.ESignConsentView;
import de.valvidex.sdk.views.TokenRetriesView;
import de.valvidex.sdk.Activities.entry.Activities_EntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkViewsTest {

    @Test
    public void completeAndConsentViewsShowTheirTextsAndContinue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CompleteIdentificationView complete = new CompleteIdentificationView(activity);
        assertEquals("Identification complete",
                ((TextView) complete.findViewById(ViewIds.progressDetailSubtitleText)).getText().toString());

        ESignConsentView consent = new ESignConsentView(activity);
        Button button = consent.findViewById(ViewIds.esignForwardingActionButton);
        assertEquals("Continue", button.getText().toString());
        // A one-element array, because a lambda can only change a variable through such a holder.
        boolean[] clicked = {false};
        consent.setContinueClickListener(v -> clicked[0] = true);
        button.performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void tokenRetriesPanelShowsBlockedAndUnblockedStatesAndActs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Static SDK flags set before the panel is built; with these values the finish action is
        // expected to restart the entry activity.
        IDnowSDK.setOverrideEntryActivity(false);
        SdkConfig.isLivenessPassed = false;
        // Built with null attributes, as it would be from code and not from XML.
        TokenRetriesView panel = new TokenRetriesView(activity, null);
        View fallback = new View(activity);
        fallback.setVisibility(View.VISIBLE);
        ProgressBar progress = new ProgressBar(activity);
        int[] retries = {0};
        // The callback counts its calls and returns Unit because it is a Kotlin function type.
        panel.setRetryViews(fallback, progress, () -> {
            retries[0]++;
            return kotlin.Unit.INSTANCE;
        });
        Button main = panel.findViewById(ViewIds.buttonPanelActionButton);
        Button later = panel.findViewById(ViewIds.buttonPanelSecondaryButton);

        // One retry left: the retry texts and the secondary button are shown, and the fallback
        // view is hidden.
        panel.showRetries(1);
        assertEquals(View.GONE, fallback.getVisibility());
        assertEquals("Please try again", text(panel, ViewIds.buttonPanelSubtitleText));
        assertEquals("Try again", main.getText().toString());
        assertEquals(View.VISIBLE, later.getVisibility());
        main.performClick();
        assertEquals(1, retries[0]);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, fallback.getVisibility());

        // Zero retries switches the same panel to the blocked state, without building a new one.
        panel.showRetries(0);
        assertEquals("Identification blocked", text(panel, ViewIds.buttonPanelSubtitleText));
        assertEquals("Finish", main.getText().toString());
        assertEquals(View.GONE, later.getVisibility());
        main.performClick();
        // The count stays at 1, so in the blocked state the main button does not call the retry
        // callback.
        assertEquals(1, retries[0]);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activities_EntryActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must match exactly: clear-top and single-top, and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, restart.getFlags());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
