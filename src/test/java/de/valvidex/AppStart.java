/*
 * Runs the app under Robolectric the way a device would. It resolves a launcher intent or a VIEW
 * intent to an activity, builds that activity, lets time pass, and then follows each activity that
 * the current screen starts. If app.code is set, it also starts a local IdentificationBackend,
 * points the app's API host property at it, types the code into the first text field and clicks
 * the first button, then follows the screens again. show prints the visible view tree and draws
 * the window into target/screen.png.
 */
package de.valvidex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import backend.IdentificationBackend;

/**
 * The README's start command: runs the app in Robolectric as a launcher would, prints what the
 * screen shows and saves a PNG of it. -Dapp.code types a code and presses the button,
 * -Dapp.link opens a deep link instead of the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    /** The identification code that the backend stand-in knows. */
    private static final String KNOWN_CODE = "ABC-12345";

    /**
     * Assigned only when a code is typed, and stopped at the end of start when it is set.
     */
    private IdentificationBackend backend;

    @Test
    public void start() throws Exception {
        // Either property may be missing; setting turns missing values, empty values and unfilled
        // ${...} placeholders into null, so the launcher path is the default.
        String link = setting("app.link");
        Intent intent;
        if (link != null) {
            // setPackage limits resolution to this app's activities when launch looks the intent
            // up.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage("de.valvidex");
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("de.valvidex");
        }
        Activity screen = launch(intent);
        // 2.7 s of looper time lets delayed work on the first screen run before follow looks for
        // started activities. LaunchTest places the splash delay above 2.6 s and at most 2.8 s.
        ShadowLooper.idleMainLooper(2700, TimeUnit.MILLISECONDS);
        screen = follow(screen);

        String code = setting("app.code");
        if (code != null) {
            // baseUrl then reports the address that the app has to use.
            backend = IdentificationBackend.start(0);
            backend.addIdentification(KNOWN_CODE);
            // Set before the code is typed and the button clicked, so anything those actions start
            // can already see the backend's address.
            System.setProperty("valvidex.api.host", backend.baseUrl());
            System.out.println("Backend stand-in at " + backend.baseUrl() + " knows " + KNOWN_CODE);
            // findFirst searches depth first from the decor view and takes the earliest EditText
            // in child order. It returns null if the screen has no EditText, and the loop below
            // then throws NullPointerException.
            EditText field = findFirst(screen.getWindow().getDecorView(), EditText.class);
            // Appending one character at a time fires the field's text watchers once per
            // character, as real typing does, so per-keystroke formatting such as the automatic
            // dash runs.
            for (char c : code.toCharArray()) {
                field.getText().append(c);
            }
            // Runs the work that the text changes posted, so the printed tree and the button's
            // enabled state are current.
            ShadowLooper.idleMainLooper();
            show(screen);
            Button button = findFirst(screen.getWindow().getDecorView(), Button.class);
            // Printing the enabled state shows whether the typed code enabled the button before it
            // is clicked.
            System.out.println("Pressing \"" + button.getText() + "\" (enabled: " + button.isEnabled() + ")");
            button.performClick();
            // One second of looper time lets the click's immediate work run before follow starts
            // polling.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            screen = follow(screen);
        }
        show(screen);
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Returns null for a missing property, for an empty value and for a value that begins with ${.
     */
    private static String setting(String name) {
        String value = System.getProperty(name);
        return value == null || value.isEmpty() || value.startsWith("${") ? null : value;
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The package manager picks the activity declared for the intent; if nothing matches, the
        // result is null and the next line throws NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        System.out.println("Launching " + type.getSimpleName());
        // setup takes the activity through create, start, post-create, resume and visible, so the
        // returned screen is ready to print or click.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Follows the activities that each screen starts, as the system would, to the last one; a
     * screen that finishes hands back to the one below it.
     */
    private static Activity follow(Activity screen) throws Exception {
        // Holds the screens below the current one, newest on top, so a finished screen can give
        // way to the one that started it.
        java.util.ArrayDeque<Activity> below = new java.util.ArrayDeque<>();
        Intent next = awaitNextStarted();
        // Each pass builds the started activity, makes it the current screen and then waits for
        // that screen to start another; the loop ends when nothing starts within
        // awaitNextStarted's wait.
        while (next != null) {
            String name = next.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("Started " + name + " (not in the build yet)");
                return screen;
            }
            System.out.println("Started " + type.getSimpleName());
            below.push(screen);
            screen = Robolectric.buildActivity(type, next).setup().get();
            next = awaitNextStarted();
        }
        // Only the top screen is checked. If the screen started last has finished, the one below
        // it becomes current, and so on down the stack. A finished screen with nothing below it is
        // still returned.
        while (screen.isFinishing() && !below.isEmpty()) {
            System.out.println(screen.getClass().getSimpleName() + " finished with result " + shadowOf(screen).getResultCode());
            screen = below.pop();
        }
        return screen;
    }

    /** Lets the clock and the background work (the backend's answers) run until a screen starts another, 3 s at most. */
    private static Intent awaitNextStarted() throws InterruptedException {
        // The first second of looper time is advanced in one step. After that the loop polls in
        // real time, because background work finishes on its own schedule.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The 3 s bound is wall-clock time, separate from the looper time above; after each 20 ms
        // sleep, whatever was posted in the meantime is drained.
        long end = System.currentTimeMillis() + 3000;
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity is returned once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    private static void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(root, "  ");
        // Both sizes are clamped to at least 1 because createBitmap rejects a zero width or
        // height, which a window that has not been laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and is overwritten on every call, so only
        // the last screen shown remains.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // Ids that are not resource ids have no entry name, so the lookup throws and the line
            // is printed without a #name.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line.append(" \"").append(text.getText()).append('"');
            // The hint is added only while the text is empty, which is when the field itself would
            // display it.
            if (text.getHint() != null && text.getText().length() == 0) {
                line.append(" hint \"").append(text.getHint()).append('"');
            }
        }
        if (!view.isEnabled()) {
            line.append(" (disabled)");
        }
        System.out.println(line);
        // Each child is printed two spaces deeper than its parent, so the indentation shows the
        // tree's shape.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Tests the view before its children and returns the first match in child order, depth first;
     * returns null if no view in the tree has that type.
     */
    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
