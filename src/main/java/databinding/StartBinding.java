/*
 * Inflates the start screen's layout and looks up its container, logo animation, code input and
 * button once, so that the screen reads them as fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.R;

/** View binding of the start screen's layout. */
public final class StartBinding {

    private final View root;
    public final View container;
    public final LottieAnimationView mainLogo;
    public final EditText editTextCodeVip;
    public final Button button;

    private StartBinding(View root) {
        this.root = root;
        // findViewById returns null for an id not found in this layout, so a field is null
        // whenever its view is missing.
        this.container = root.findViewById(R.id.container);
        this.mainLogo = root.findViewById(R.id.mainLogo);
        this.editTextCodeVip = root.findViewById(R.id.editTextCodeVip);
        this.button = root.findViewById(R.id.button);
    }

    public static StartBinding inflate(LayoutInflater inflater) {
        // No parent is given, so getRoot() is the view to set as the screen's content.
        return new StartBinding(inflater.inflate(R.layout.start, null, false));
    }

    public View getRoot() {
        return root;
    }
}
