package de.valvidex.sdk.util;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

/** The Lottie animation view of the SDK's screens. */
public class UI_AnimationView extends LottieAnimationView {

    public UI_AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
