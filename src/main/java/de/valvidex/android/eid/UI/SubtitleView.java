package de.valvidex.android.eid.UI;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The line below the header of an eID screen.
 */
public class SubtitleView extends AppCompatTextView {
    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(16);
    }
}
