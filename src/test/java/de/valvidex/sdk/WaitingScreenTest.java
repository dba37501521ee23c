package de.valvidex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.IdentificationBackend;
import com.airbnb.lottie.LottieAnimationView;
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;
import de.valvidex.sdk.steps.StepsBackend;
import de.valvidex.sdk.util.Localization;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.views.ExplanationView;
import wms.WebSocketMediaServer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The video screen while waiting for an agent: queue texts and the waiting pages with their dots; then the call. */
@RunWith(RobolectricTestRunner.class)
public class WaitingScreenTest {
    private StepsBackend server;
    private WebSocketMediaServer media;

    @After
    public void stop() throws Exception {
        server.stop();
        if (media != null) {
            media.close();
            System.clearProperty(IdentificationBackend.MEDIA_URL_PROPERTY);
        }
    }

    @Test
    public void waitingShowsTheQueueTextsAndPagesOnlyThenTheCallTheAgentsVideo() throws Exception {
        media = new WebSocketMediaServer();
        System.setProperty(IdentificationBackend.MEDIA_URL_PROPERTY, media.getUrl());
        server = new StepsBackend();
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();

        ExplanationView queue = activity.findViewById(ViewIds.explanationView);
        assertTrue(queue.isShown());
        assertEquals(SdkStrings.getWaitingTitle(activity, 0), queue.getExplanationTitleText().toString());
        assertEquals(SdkStrings.getString(activity, "js.mobile.connecting", SdkStrings.CONNECTING_DEFAULT), ((TextView) queue.getChildAt(2)).getText().toString());

        // The two waiting pages and one dot for each.
        ViewGroup pager = activity.findViewById(ViewIds.waitingPager);
        assertTrue(pager.isShown());
        ViewGroup dots = activity.findViewById(ViewIds.waitingIndicator);
        assertEquals(2, dots.getChildCount());
        assertNotEquals(shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId(), shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        View connecting = pager.getChildAt(0);
        assertEquals("Connecting to an agent...", ((TextView) connecting.findViewById(ViewIds.statusText)).getText().toString());
        LottieAnimationView animation = connecting.findViewById(ViewIds.animationView);
        EntryFlowTest.await(() -> animation.getComposition() != null);
        View longer = pager.getChildAt(1);
        assertEquals("This takes a little longer than usual. Please wait.", ((TextView) longer.findViewById(ViewIds.statusText)).getText().toString());
        assertTrue(longer.findViewById(ViewIds.progressBar).isShown());
        assertFalse(longer.findViewById(ViewIds.animationView).isShown());

        // None of the other steps' controls, which the code shows, or whose panel it shows, when their step
        // comes: back, the contact input with its cancel, the contact form (its fields and request), the
        // confirms of the capture, the code and the waiting list, the code field, the document search and
        // list, the capture panels, the camera preview.
        for (int id : new int[] {ViewIds.backButton2, ViewIds.cancelButton2, ViewIds.contentLayout, ViewIds.agentLayout2,
                ViewIds.confirmCaptureButton, ViewIds.confirmCodeButton, ViewIds.confirmButton, ViewIds.codeInput,
                ViewIds.searchInput, ViewIds.documentList, ViewIds.agentLayout6, ViewIds.buttonLayout, ViewIds.cameraPreview,
                ViewIds.phoneInput, ViewIds.emailInput, ViewIds.requestCodeButton}) {
            assertFalse(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isShown());
        }

        // The agent takes the call: the agent's video shows where the screen was, with the chat bar (the chat
        // panel opens from it).
        server.joinCall();
        ViewGroup video = activity.findViewById(ViewIds.previewLayout);
        EntryFlowTest.await(() -> video.getChildCount() == 1);
        assertTrue(video.getChildAt(0).isShown());
        assertTrue(activity.findViewById(ViewIds.chatBarLayout).isShown());
        assertFalse(activity.findViewById(ViewIds.chatInput).isShown());
    }

    /** A waiting page's end reaches the screen: once frameWidth seconds of the wait have passed, it offers to notify the customer when an agent is free. */
    @Test
    public void pageEndAfterFrameWidthOffersTheNotification() throws Exception {
        server = new StepsBackend(Map.of("isBackSide", true, "frameWidth", 0));
        ViewGroup push = server.openActivity().findViewById(ViewIds.PUSH_WAITING_CONTAINER);
        ShadowLooper.idleMainLooper(SdkConfig.hintDelayMs - 100, TimeUnit.MILLISECONDS);
        assertEquals(0, push.getChildCount());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        TextView notice = (TextView) push.getChildAt(0);
        assertEquals(Localization.getMessageOrDefault(push.getContext(), "js.mobile.customised.waiting.screen.instruction2", Localization.waitingScreenInstruction2), notice.getText().toString());
        assertTrue(notice.isShown());
    }

    /** With the abort feedback, back while waiting asks why the customer leaves, each reason a choice. */
    @Test
    public void backWithTheAbortFeedbackOffersTheReasons() throws Exception {
        server = new StepsBackend(Map.of("isFinished", true, "sanctionsCleared", true, "allowedCountries", new String[] {"reason.one", "reason.two"}));
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();
        activity.onBackPressed();
        assertTrue(activity.findViewById(ViewIds.abortContainer).isShown());
        ViewGroup reasons = activity.findViewById(ViewIds.choiceGroup);
        assertTrue(reasons.getChildAt(0) instanceof RadioButton && reasons.getChildAt(2) instanceof RadioButton);
    }

    /** A page that ends before frameWidth seconds of waiting offers nothing. */
    @Test
    public void pageEndBeforeFrameWidthOffersNothing() throws Exception {
        server = new StepsBackend(Map.of("isBackSide", true, "frameWidth", 30));
        ViewGroup push = server.openActivity().findViewById(ViewIds.PUSH_WAITING_CONTAINER);
        ShadowLooper.idleMainLooper(SdkConfig.hintDelayMs + 100, TimeUnit.MILLISECONDS);
        assertEquals(0, push.getChildCount());
    }
}
