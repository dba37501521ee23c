/*
 * Lays out the waiting screen's explanation block in code as one vertical column: a one-pixel
 * divider, the title, the content text and a nested notify panel that starts hidden. The waiting
 * activity fills the texts and switches each part through the setters. The nested
 * NotifyViaPushView splits its own column into three parts: the phone number field, the details
 * text and a horizontal row of two buttons. setPanelState switches all three in one call, and
 * setMiddlePanelVisible switches only the details.
 */
package de.valvidex.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The explanation block of the waiting screen: title, text (e.g. the queue position and waiting
 * time) and the panel where the user asks to be notified when an agent is free.
 */
public class ExplanationView extends LinearLayout {
    private final View dividerTop;
    private final TextView titleText;
    private final TextView contentText;
    private final NotifyViaPushView notifyViaPushView;

    public ExplanationView(Context context) {
        this(context, null);
    }

    public ExplanationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        dividerTop = new View(context);
        dividerTop.setMinimumHeight(1);
        // The divider's height is fixed at one pixel and it spans the full width. It stays visible
        // until setDividerTopVisibility hides it.
        addView(dividerTop, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        titleText = new TextView(context);
        addView(titleText);
        contentText = new TextView(context);
        addView(contentText);
        notifyViaPushView = new NotifyViaPushView(context);
        // Hidden until setNotifyViaPushViewVisibility(true) or a direct change on the view that
        // getNotifyViaPushView returns.
        notifyViaPushView.setVisibility(GONE);
        addView(notifyViaPushView);
    }

    public NotifyViaPushView getNotifyViaPushView() {
        return notifyViaPushView;
    }

    public CharSequence getExplanationTitleText() {
        return titleText.getText();
    }

    public void setTextViewExplanationTitleText(String text) {
        titleText.setText(text);
    }

    public void setTextViewExplanationContentText(String text) {
        contentText.setText(text);
    }

    public void setTextViewExplanationContentVisibility(boolean visible) {
        contentText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Unlike the boolean setters, this takes a View visibility constant, so the title can also be
     * made INVISIBLE and keep its space.
     */
    public void setExplanationTitleVisibility(int visibility) {
        titleText.setVisibility(visibility);
    }

    public void setDividerTopVisibility(boolean visible) {
        dividerTop.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setNotifyViaPushViewVisibility(boolean visible) {
        notifyViaPushView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Asking to be notified: the phone number field (upper panel), the details text (middle
     * panel) and the buttons to ask and to close once the SMS is confirmed (lower panel).
     */
    public static class NotifyViaPushView extends LinearLayout {
        private final EditText waitScreenEditText;
        private final TextView detailsText;
        private final LinearLayout lowerPanel;
        private final Button notifyButton;
        private final Button doneButton;

        public NotifyViaPushView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            waitScreenEditText = new EditText(context);
            addView(waitScreenEditText);
            detailsText = new TextView(context);
            addView(detailsText);
            // A LinearLayout with the default horizontal orientation, so the OK and Done buttons
            // sit side by side.
            lowerPanel = new LinearLayout(context);
            notifyButton = new Button(context);
            notifyButton.setText("OK");
            lowerPanel.addView(notifyButton);
            doneButton = new Button(context);
            doneButton.setText("Done");
            lowerPanel.addView(doneButton);
            addView(lowerPanel);
        }

        public EditText getWaitScreenEditText() {
            return waitScreenEditText;
        }

        public void setNotifyViaPushDetailsText(String text) {
            detailsText.setText(text);
        }

        /** Which of the upper (input), middle (details) and lower (buttons) panels show. */
        public void setPanelState(boolean upperVisible, boolean middleVisible, boolean lowerVisible) {
            // Each panel is GONE when hidden, so a hidden panel leaves no gap in the column. For
            // example, setPanelState(false, true, true) shows only the details and the buttons.
            waitScreenEditText.setVisibility(upperVisible ? VISIBLE : GONE);
            detailsText.setVisibility(middleVisible ? VISIBLE : GONE);
            lowerPanel.setVisibility(lowerVisible ? VISIBLE : GONE);
        }

        public void setMiddlePanelVisible(boolean visible) {
            // Changes the same view as the middle flag of setPanelState, leaving the other two
            // panels as they are.
            detailsText.setVisibility(visible ? VISIBLE : GONE);
        }

        public void setWaitScreenSmsNotifyButtonOnClickListener(View.OnClickListener listener) {
            notifyButton.setOnClickListener(listener);
        }

        public void setWaitScreenSmsConfirmationDoneOnClickListener(View.OnClickListener listener) {
            doneButton.setOnClickListener(listener);
        }
    }
}
