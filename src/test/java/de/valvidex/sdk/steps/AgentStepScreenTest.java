/*
 * Drives the video screen through StepsBackend with the cutout overlay turned on. After the call
 * is joined, the agent sends stepScreen messages, and for each one the test waits until the
 * explanation title matches the step's title, looked up through its index in
 * SdkConfig.stepProgress, and the cutout has the expected visibility. A second test sends agent
 * state 5 and checks that back then opens an alert with the something-went-wrong title.
 */
package de.valvidex.sdk.steps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.valvidex.sdk.EntryFlowTest;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;
import de.valvidex.sdk.util.Localization;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.views.ExplanationView;

/** The agent's step messages show their texts and the document cutout for the front and back side; the last one the completion. */
@RunWith(RobolectricTestRunner.class)
public class AgentStepScreenTest {
    private StepsBackend server;

    @Before
    public void start() throws Exception {
        // useCutoutOverlay makes the cutout overlay, checked in the first test, part of the
        // screen.
        server = new StepsBackend(Map.of("useCutoutOverlay", true));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void stepsShowTheirTextsAndTheCutout() {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();
        server.joinCall();
        ExplanationView explanation = activity.findViewById(ViewIds.explanationView);
        View cutout = activity.findViewById(ViewIds.cutoutOverlay);
        // Two arrays that go together: the cutout is visible after finishedFace and wiggleDone and
        // gone after the other three steps.
        String[] steps = {"finishedFace", "finishedIdFrontside", "wiggleDone", "finishedIdBackside", "finished"};
        int[] cutoutVisibility = {View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < steps.length; i++) {
            server.agentSends("{\"type\":\"stepScreen\",\"step\":\"" + steps[i] + "\"}");
            // stepProgress holds the index of each step boxed as an Integer, and the index selects
            // the step's title.
            int index = (Integer) SdkConfig.stepProgress.get(steps[i]);
            String title = SdkStrings.getStepTitle(activity, index);
            // Copied into effectively final locals so the lambda can use them.
            int visibility = cutoutVisibility[i];
            // Messages reach the screen asynchronously, so the test polls until the title and the
            // visibility both match.
            EntryFlowTest.await(() -> title.equals(explanation.getExplanationTitleText().toString()) && cutout.getVisibility() == visibility);
        }
        // After the last step, finished, the title is the bundled string resIdLowerB1 and not a
        // step title.
        assertEquals(activity.getString(Localization.resIdLowerB1), explanation.getExplanationTitleText().toString());
    }

    /** Agent state 5: something went wrong on the agent's side; back then offers the retry instead of the abort. */
    @Test
    public void backInAgentStateFiveShowsSomethingWentWrong() {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();
        server.joinCall();
        View explanation = activity.findViewById(ViewIds.explanationView);
        // Hidden first, so that the wait below can only succeed once state 5 has made the
        // explanation visible again.
        explanation.setVisibility(View.GONE);
        server.agentSends("{\"type\":\"state\",\"state\":5}");
        EntryFlowTest.await(() -> explanation.getVisibility() == View.VISIBLE);
        activity.onBackPressed();
        assertEquals(Localization.getMessageOrDefault(activity, "js.mobile.videoidentplus.somehting.wrong.title", Localization.somethingWrongTitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
