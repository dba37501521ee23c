package de.valvidex.sdk.Adapters;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** Layout of the chat list: messages from top to bottom, the newest kept in view. */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context) {
        super(context);
        setStackFromEnd(true);
    }
}
