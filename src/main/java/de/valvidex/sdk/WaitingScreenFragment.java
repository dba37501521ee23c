/*
 * Shows one waiting page, chosen by a page number passed to newInstance and stored in the fragment
 * arguments. onAttach keeps the context and, when the host is the video-stream activity, uses it
 * as the callback. onCreate reads the page number, and onCreateView inflates the layout and fills
 * in the status text, progress tint and animation. A page with no animation file shows a progress
 * bar, and a WaitingTimer reports back through onWaitComplete. A page with an animation reports
 * only after startExitAnimation plays it to the end. Either path ends by calling onPageReady with
 * the page number.
 */
package de.valvidex.sdk;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_Super;
import de.valvidex.sdk.util.WaitingPage;
import de.valvidex.sdk.util.WaitingTimer;

public class WaitingScreenFragment extends Fragment implements WaitingTimer.TimeoutListener {

    private TextView statusText;
    private LottieAnimationView animationView;
    private ProgressBar progressBar;
    private VideoStreamCallbacks callback;
    private WaitingTimer progressHelper;
    private Context context;
    private View rootView;
    private WaitingPage pageType;
    private int pageNo;
    private boolean animating = false;
    private int retryCount = 0;

    private void readExtras() {
        if (getArguments() != null) {
            pageNo = getArguments().getInt("WAITING_SCREEN_PAGE_NO_EXTRA");
            // The page number is used as an ordinal, so 0 selects the first WaitingPage constant
            // and a number past the last one throws ArrayIndexOutOfBoundsException; without
            // arguments pageType stays null, so the fragment must be created through newInstance.
            pageType = WaitingPage.values()[pageNo];
        }
    }

    private void bindViews() {
        if (rootView != null) {
            statusText = rootView.findViewById(ViewIds.statusText);
            animationView = rootView.findViewById(ViewIds.animationView);
            progressBar = rootView.findViewById(ViewIds.progressBar);
        }
    }

    public static WaitingScreenFragment newInstance(int pageNo) {
        WaitingScreenFragment fragment = new WaitingScreenFragment();
        Bundle extras = new Bundle();
        extras.putInt("WAITING_SCREEN_PAGE_NO_EXTRA", pageNo);
        fragment.setArguments(extras);
        return fragment;
    }

    private void updateStatusText() {
        String text = pageType.getStatusText(context);
        // A page without status text shows an empty label.
        if (text == null) text = "";
        statusText.setText(text);
    }

    private void refreshViews() {
        updateStatusText();
        tintProgress();
        loadAnimation();
    }

    private void tintProgress() {
        // mutate() gives this bar its own drawable state, so the colour filter does not tint other
        // views sharing the same drawable.
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        int color = context.getResources().getColor(ColorRes.progressTint);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressBar.setIndeterminateDrawable(drawable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // progressHelper exists only when loadAnimation took the no-animation branch, so pausing
        // and resuming are forwarded to the timer only on such pages.
        if (progressHelper != null) {
            progressHelper.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (progressHelper != null) {
            progressHelper.resume();
        }
    }

    public void startExitAnimation() {
        animating = true;
        // If the animation view is not visible, nothing plays, no callback follows from here, and
        // animating stays true.
        if (animationView.getVisibility() == View.VISIBLE) {
            animationView.playAnimation();
            // Each call adds another listener to the same view.
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callback != null) {
                        animating = false;
                        callback.onPageReady(pageNo);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    public void loadAnimation() {
        String animPath = pageType.getAnimationFile(context);
        // No animation file: the bar replaces the animation, and the timer is scheduled with
        // SdkConfig.hintDelayMs (2000 by default) before onWaitComplete fires.
        if (animPath == null) {
            animationView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressHelper = new WaitingTimer(this);
            progressHelper.schedule(SdkConfig.hintDelayMs);
        } else {
            // The animation is only loaded here; it plays once startExitAnimation runs.
            animationView.setAnimation(animPath);
        }
    }

    @Override
    public void onWaitComplete() {
        // Relies on callback having been set in onAttach; with any other host it is null here.
        callback.onPageReady(pageNo);
    }

    public void stopAnimation() {
        if (animationView.getVisibility() == View.VISIBLE) {
            animationView.pauseAnimation();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Only a host of this activity type becomes the callback; otherwise callback stays null.
        if (context instanceof Activities_VideoLiveStreamActivity_Super) {
            callback = (VideoStreamCallbacks) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(LayoutIds.waitingScreen, container, false);
        bindViews();
        refreshViews();
        return rootView;
    }
}
