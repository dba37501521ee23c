/*
 * Checks the app's entry points under Robolectric, one per test: the splash screen's timed
 * hand-off, the code field's dash and button enabling, a VIEW link that carries a token, push
 * messages with and without data, and the application's default font. Started activities are read
 * from the shadow of the activity, or of the application for the push test. Codes are typed
 * through type, one character at a time, so the field's text watchers run for each character.
 */
package de.valvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensStartScreenAfterItsDelay() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // 2.6 s of looper time is not yet enough and a further 0.2 s is, which places the splash
        // delay above 2.6 s and at most 2.8 s.
        ShadowLooper.idleMainLooper(2600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(splash.get().isFinishing());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void typedCodeGetsItsDashAndEnablesTheButton() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        EditText field = start.findViewById(R.id.editTextCodeVip);
        Button button = start.findViewById(R.id.button);
        assertFalse(button.isEnabled());

        // After the third character a dash is appended, so the field reads AB1- while the button
        // stays disabled.
        type(field, "AB1");
        assertEquals("AB1-", field.getText().toString());
        assertFalse(button.isEnabled());

        type(field, "2345");
        assertEquals("AB1-2345", field.getText().toString());
        assertFalse(button.isEnabled());
        // The button is still off at eight characters including the dash, AB1-2345, and turns on
        // at nine, AB1-23456.
        type(field, "6");
        assertEquals("AB1-23456", field.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void deletingTheDashDoesNotAddItAgain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        EditText field = start.findViewById(R.id.editTextCodeVip);
        type(field, "ABC");
        assertEquals("ABC-", field.getText().toString());
        // Removing the dash with delete(3, 4) also reaches the text watchers, and the field has to
        // leave it removed rather than append it again.
        field.getText().delete(3, 4);
        assertEquals("ABC", field.getText().toString());
    }

    @Test
    public void deepLinkOpensStartScreenWithItsToken() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ident.valvidex.de/start?token=XYZ-12345"));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        // The deep-link activity starts the start screen and finishes itself during setup, with no
        // looper idling needed.
        Intent next = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(deepLink.isFinishing());

        // The started intent is handed to a new StartActivity, which must put the link's token
        // into the field and enable the button because the code is complete.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        EditText field = start.findViewById(R.id.editTextCodeVip);
        assertEquals("XYZ-12345", field.getText().toString());
        assertTrue(((Button) start.findViewById(R.id.button)).isEnabled());
    }

    @Test
    public void pushWithDataOpensStartScreen() {
        IDnowFirebaseMessagingService service = Robolectric.setupService(IDnowFirebaseMessagingService.class);
        Application app = RuntimeEnvironment.getApplication();

        // The first message has an empty data map and a body, and it must start no activity.
        service.onMessageReceived(new RemoteMessage("sender", Collections.emptyMap(), "body"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // The second message has one data entry and no body, and it must start StartActivity
        // through the application.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("k", "v"), null));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void applicationMakesTheAppFontTheDefault() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The three static typefaces are compared by reference, so they must now be one and the
        // same Typeface object.
        assertTrue(Typeface.DEFAULT == Typeface.SERIF && Typeface.SERIF == Typeface.MONOSPACE);
    }

    /**
     * Appends character by character, as a keyboard does, so each append triggers the field's text
     * watchers separately.
     */
    private static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.getText().append(c);
        }
    }
}
