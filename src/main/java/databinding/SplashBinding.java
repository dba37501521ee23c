/*
 * Inflates the splash layout and keeps its root and its logo animation view for the screen to use.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.R;

/** View binding of the splash screen's layout. */
public final class SplashBinding {

    private final View root;
    public final LottieAnimationView logo;

    private SplashBinding(View root) {
        this.root = root;
        this.logo = root.findViewById(R.id.logo);
    }

    public static SplashBinding inflate(LayoutInflater inflater) {
        // With no parent given, the layout root's parent-dependent attributes only apply once
        // getRoot() is attached.
        return new SplashBinding(inflater.inflate(R.layout.splash, null, false));
    }

    public View getRoot() {
        return root;
    }
}
