package de.valvidex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import backend.IdentificationBackend;
import com.airbnb.lottie.LottieAnimationView;
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WaitingScreenTest {
    private static final String TOKEN = "TST-WAIT";
    private IdentificationBackend backend;
    private ActivityController<RecordingVideoActivity> video;

    /** The video activity, noting which waiting page reported itself ready. */
    public static class RecordingVideoActivity extends Activities_VideoLiveStreamActivity_LIVESWITCH {
        int readyPage = -1;

        @Override
        public void onPageReady(int pageNo) {
            readyPage = pageNo;
        }
    }

    @Before
    public void startBackend() throws Exception {
        backend = IdentificationBackend.start(0);
        backend.addIdentification(TOKEN);
        System.setProperty("valvidex.api.host", backend.baseUrl());
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        IDnowSDK.getInstance().initialize(app, "company");
        IDnowSDK.getInstance().start(TOKEN);
    }

    @After
    public void stopBackend() {
        // The session ends with its activity, so that later tests start their own.
        if (video != null) {
            video.pause().stop().destroy();
        }
        backend.stop();
        System.clearProperty("valvidex.api.host");
    }

    @Test
    public void waitingPagesShowTheirTextAndAnimationAndReportReady() throws Exception {
        video = Robolectric.buildActivity(RecordingVideoActivity.class).setup();
        RecordingVideoActivity activity = video.get();

        // Page 0 shows its text and its animation, loaded from the assets.
        WaitingScreenFragment connecting = show(activity, 0);
        View page = connecting.requireView();
        assertEquals("Connecting to an agent...", ((TextView) page.findViewById(ViewIds.statusText)).getText().toString());
        LottieAnimationView animation = page.findViewById(ViewIds.animationView);
        assertEquals(View.VISIBLE, animation.getVisibility());
        for (int i = 0; i < 100 && animation.getComposition() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(animation.getComposition() != null);

        // Page 1 has none: a spinner shows until its timer reports the page.
        WaitingScreenFragment waiting = show(activity, 1);
        page = waiting.requireView();
        assertEquals("This takes a little longer than usual. Please wait.",
                ((TextView) page.findViewById(ViewIds.statusText)).getText().toString());
        assertEquals(View.GONE, page.findViewById(ViewIds.animationView).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(ViewIds.progressBar).getVisibility());
        ShadowLooper.idleMainLooper(SdkConfig.hintDelayMs - 100, TimeUnit.MILLISECONDS);
        assertEquals(-1, activity.readyPage);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, activity.readyPage);
    }

    private static WaitingScreenFragment show(RecordingVideoActivity activity, int page) {
        WaitingScreenFragment fragment = WaitingScreenFragment.newInstance(page);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }
}
