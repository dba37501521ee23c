package base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/** A fragment of the capture steps; the video activity attaches itself as the capture host. */
public class CaptureFragment extends Fragment {
    private static WeakReference<Activity> host = new WeakReference<>(null);

    public static void attach(Activity activity) {
        host = new WeakReference<>(activity);
    }

}
