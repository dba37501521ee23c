package de.valvidex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.valvidex.R;
import de.valvidex.sdk.views.CircleIndicator;
import de.valvidex.sdk.views.CompleteIdentificationView;
import de.valvidex.sdk.views.ESignConsentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkViewsTest {

    @Test
    public void completeAndConsentViewsShowTheirTextsAndContinue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CompleteIdentificationView complete = new CompleteIdentificationView(activity);
        assertEquals("Identification complete",
                ((TextView) complete.findViewById(ViewIds.progressDetailSubtitleText)).getText().toString());

        ESignConsentView consent = new ESignConsentView(activity);
        Button button = consent.findViewById(ViewIds.esignForwardingActionButton);
        assertEquals("Continue", button.getText().toString());
        boolean[] clicked = {false};
        consent.setContinueClickListener(v -> clicked[0] = true);
        button.performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void pageDotsFollowThePager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleIndicator dots = new CircleIndicator(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.indicatorBackground, "@drawable/send_icon_active").build());
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        dots.setViewPager(pager);
        assertEquals(3, dots.getChildCount());
        pager.setCurrentItem(2);
        assertEquals(R.drawable.send_icon_active, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.indicator_default, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
    }
}
