/*
 * Walks under Robolectric with native graphics from the launcher to the chat of a call, opening
 * each started activity itself and working the screens only through touches and typed text. open
 * builds each screen, records its controller for teardown and checks its layout. tap requires its
 * target to be shown and inside the window before it sends a down and an up at the target's
 * centre. A StepsBackend runs for the whole test and is told when to answer permission prompts and
 * when an agent joins; stop destroys the opened activities newest first and then stops it.
 */
package de.valvidex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.valvidex.sdk.EntryFlowTest;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.steps.StepsBackend;

/**
 * The way in from the launcher on a 360 x 740 dp phone, by touch only: each control that the walk
 * touches, and every other control on its screen, has a size and lies on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {
    /**
     * Every controller that open built, in opening order, so that stop can tear them down in
     * reverse.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private StepsBackend server;

    @After
    public void stop() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        // The backend is stopped only after all activities have been destroyed.
        server.stop();
    }

    @Test
    public void fromTheLauncherToTheChatOfTheCall() throws Exception {
        server = new StepsBackend();
        // The launcher intent resolves to the splash screen; 2.7 s of looper time then passes its
        // delay, so it starts the next screen.
        Activity splash = open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("de.valvidex"));
        ShadowLooper.idleMainLooper(2700, TimeUnit.MILLISECONDS);
        // The intent that the splash screen started is taken off its shadow's queue and opened as
        // the next screen.
        Activity start = open(shadowOf(splash).getNextStartedActivityForResult().intent);

        EditText field = start.findViewById(R.id.editTextCodeVip);
        tap(field);
        // The token is typed without its dash, because the field adds the dash itself, as
        // LaunchTest checks.
        for (char c : StepsBackend.TOKEN.replace("-", "").toCharArray()) {
            field.getText().append(c);
        }
        tap(start.findViewById(R.id.button));
        Activity entry = open(shadowOf(start).getNextStartedActivityForResult().intent);

        // The entry screen starts its next screen later, not during setup, so the test waits with
        // EntryFlowTest.await until one is queued; peek leaves the intent in place for the get
        // that follows.
        EntryFlowTest.await(() -> shadowOf(entry).peekNextStartedActivityForResult() != null);
        Activity check = open(shadowOf(entry).getNextStartedActivityForResult().intent);
        // The four items are tapped in this order, and the check screen is then expected to have
        // started the video screen.
        for (int item : new int[] {R.id.overviewCheckDocument, R.id.overviewCheckPlace, R.id.overviewCheckDevice, R.id.overviewCheckContinue}) {
            tap(check.findViewById(item));
        }
        Activity video = open(shadowOf(check).getNextStartedActivityForResult().intent);

        // The permissions' explanation, then the system's prompts, which the user allows.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        server.answerPrompts(video, null);
        // Waiting: the queue's text, the waiting pages and their dots.
        checkScreen(video.getWindow().getDecorView());
        assertOnScreen(video.findViewById(ViewIds.explanationView));
        assertOnScreen(video.findViewById(ViewIds.waitingPager));
        assertOnScreen(video.findViewById(ViewIds.waitingIndicator));
        assertOnScreen(video.findViewById(ViewIds.notifyButton));

        // An agent takes the call; the chat button opens the chat, where a message is sent.
        server.joinCall();
        // Once joinCall returns, the preview has to be shown and lie inside the window.
        assertOnScreen(video.findViewById(ViewIds.previewLayout));
        tap(video.findViewById(ViewIds.chatIconFrame));
        EditText message = video.findViewById(ViewIds.chatInput);
        tap(message);
        // The tap before this gives the field focus as a finger would; setText then replaces the
        // whole text at once.
        message.setText("Hallo");
        tap(video.findViewById(ViewIds.sendButton));
        // Polls the backend's chat for the token until the sent text arrives there.
        EntryFlowTest.await(() -> server.steps().chat(StepsBackend.TOKEN).contains("Hallo"));
    }

    private Activity open(Intent intent) {
        ActivityController<? extends Activity> controller;
        try {
            // An explicit component names the class directly; otherwise, as for the launcher
            // intent, the package manager resolves it.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test at once.
            throw new AssertionError(e);
        }
        // Recorded before setup, so a screen whose setup throws is still torn down in stop.
        opened.add(controller);
        Activity activity = controller.setup().get();
        // Work posted during creation runs before the layout check, so the screen is checked as it
        // first appears.
        ShadowLooper.idleMainLooper();
        checkScreen(activity.getWindow().getDecorView());
        return activity;
    }

    /** Touches the middle of the view as a finger would: down and up on its window, at that point. */
    private static void tap(View view) {
        assertOnScreen(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The location in the window plus half the size gives the centre; for example, a 200x48
        // view at 80,300 is touched at 180,324.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Events go to the root view in window coordinates, so normal dispatch decides which view
        // gets them, and a view covered by another does not receive the tap.
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event shares the down event's down time and comes 50 ms later, making one short
        // press; the final 0 is the meta state.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Each control shown has a size and lies within the window; in a scrolling part it may lie below. */
    private static void checkScreen(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Only clickable views are measured; containers and plain text are just walked through.
        if (view.isClickable()) {
            // Inside a ScrollView a control may lie below the window's bottom edge, but it still
            // has to fit horizontally.
            assertHasPlace(view, inScroller(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                checkScreen(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static boolean inScroller(View view) {
        // Walks up the parents while they are views; the chain ends at the view root, which is not
        // a View.
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            // Only ScrollView and its subclasses count as scrolling parts here.
            if (parent instanceof ScrollView) {
                return true;
            }
        }
        return false;
    }

    private static void assertOnScreen(View view) {
        assertTrue(name(view) + " is not shown", view.isShown());
        assertHasPlace(view, false);
    }

    private static void assertHasPlace(View view, boolean mayScroll) {
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String where = name(view) + " at " + at[0] + "," + at[1] + " size " + view.getWidth() + "x" + view.getHeight();
        assertTrue(where + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        // For example, in a window 360 wide, a view at x 300 that is 80 wide ends at 380 and
        // fails; vertically the same bound applies unless mayScroll is set.
        assertTrue(where + " is off the screen", at[0] >= 0 && at[0] + view.getWidth() <= window.getWidth()
                && (mayScroll || at[1] >= 0 && at[1] + view.getHeight() <= window.getHeight()));
    }

    private static String name(View view) {
        // Resource entry names keep failure messages readable; a view without an id falls back to
        // its toString.
        return view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
    }
}
