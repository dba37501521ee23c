/*
 * Supplies chat rows to a list view and picks one of two row layouts per message: own messages
 * (originator "user", any case) and everyone else's. The constructor tints two bubble drawables
 * once, and every row of the same kind shares them. getView inflates a fresh row on each call,
 * fills the text and info line from the Models_ChatMessage at that position, and sets the matching
 * bubble as the row's background.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.valvidex.sdk.ColorRes;
import de.valvidex.sdk.DrawableResources;
import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.ResourceIdsPrimary;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.models.Models_ChatMessage;

import java.util.ArrayList;

public class ChatMessageAdapter extends BaseAdapter {
    Context context;
    /**
     * Raw list; each element is cast to Models_ChatMessage when read, so an element of any other
     * type throws ClassCastException only when its row is bound.
     */
    ArrayList messages;
    Drawable ownBubble;
    Drawable otherBubble;

    public ChatMessageAdapter(Context context, ArrayList messages) {
        this.context = context;
        this.messages = messages;
        ownBubble = context.getResources().getDrawable(DrawableResources.ownBubble);
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource; SRC_IN keeps the bubble's shape (alpha) and
        // replaces its color.
        ownBubble.mutate().setColorFilter(context.getResources().getColor(ColorRes.ownBubbleColor), PorterDuff.Mode.SRC_IN);
        otherBubble = context.getResources().getDrawable(DrawableResources.otherBubble);
        otherBubble.mutate().setColorFilter(context.getResources().getColor(ColorRes.otherBubbleColor), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return (0 and 1), or the
        // list's view recycling can index out of range.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Comparison is case-insensitive: "User" and "USER" both become "user" and give type 0
        // (own layout, own bubble); any other originator gives 1.
        if (((Models_ChatMessage)messages.get(position)).getOriginator().toLowerCase().equals("user"))
            return 0;
        else
            return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        if(getItemViewType(position) == 1) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // No parent is passed, so the layout's root layout parameters are not applied from a
            // parent here.
            rowView = inflater.inflate(LayoutIds.chatMessageOther, null, false);
            TextView messageText = rowView.findViewById(ViewIds.messageText);
            TextView sender = rowView.findViewById(ViewIds.messageInfo);
            RelativeLayout bubble = rowView.findViewById(ViewIds.messageBubble);
            messageText.setText(((Models_ChatMessage) messages.get(position)).getText());
            // Other people's rows show name, a localized separator and the date, each joined by a
            // space; own rows below show only name and date.
            sender.setText(((Models_ChatMessage) messages.get(position)).getName() + " " + context.getText(ResourceIdsPrimary.nameDateSeparator) + " " + ((Models_ChatMessage) messages.get(position)).getDate());
            bubble.setBackground(otherBubble);
        }
        else {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(LayoutIds.chatMessageOwn, null, false);
            TextView messageText = rowView.findViewById(ViewIds.messageText);
            TextView sender = rowView.findViewById(ViewIds.messageInfo);
            RelativeLayout bubble = rowView.findViewById(ViewIds.messageBubble);
            messageText.setText(((Models_ChatMessage)messages.get(position)).getText());
            sender.setText(((Models_ChatMessage)messages.get(position)).getName() + " " + ((Models_ChatMessage)messages.get(position)).getDate());
            bubble.setBackground(ownBubble);
        }

        return rowView;
    }
}
