package de.valvidex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.IdentificationBackend;
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private static final String TOKEN = "TST-VIDEO";
    private IdentificationBackend backend;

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
        backend.stop();
        System.clearProperty("valvidex.api.host");
    }

    @Test
    public void screenBuilds() {
        ActivityController<Activities_VideoLiveStreamActivity_LIVESWITCH> controller =
                Robolectric.buildActivity(Activities_VideoLiveStreamActivity_LIVESWITCH.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().findViewById(android.R.id.content) != null);
    }
}
