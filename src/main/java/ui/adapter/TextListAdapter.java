/*
 * Shows a list of strings in a RecyclerView, one inflated row per string, and starts
 * ActivityLauncher for a row's position when that row is tapped. The adapter creates
 * TextViewHolder rows and binds the string at each position into the row's text view. It passes
 * its context and fragment manager to each holder so the row's click handler can launch.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import de.valvidex.android.eid.Documents;

import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.ViewIds;

import eid.fragments.ActivityLauncher;

public class TextListAdapter extends RecyclerView.Adapter {
    public static ItemListener defaultListener;

    private ArrayList<String> items = new ArrayList();

    private final LayoutInflater inflater;

    private TextListAdapter.ItemListener listener;

    public FragmentManager fragmentManager;

    Context context;

    /**
     * The list is kept by reference, not copied, so later changes to it appear only after the
     * adapter is notified.
     */
    public TextListAdapter(ArrayList<String> mItems, Context context, FragmentManager fragmentManager) {
        this.inflater = LayoutInflater.from(context);
        this.items = mItems;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    public void setItemListener(TextListAdapter.ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only TextViewHolder instances.
        this.bindItem((TextViewHolder)holder, position);
    }

    public void bindItem(TextViewHolder holder, int position) {
        String itemModel = (String)this.items.get(position);

        holder.textView.setText(itemModel);
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so the
        // row's layout parameters are resolved.
        View itemView = this.inflater.inflate(LayoutIds.listItem, parent, false);

        return new TextViewHolder(itemView, context, fragmentManager);
    }


    public interface ItemListener {
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        ImageButton imageButton;

        TextViewHolder(final View itemView, final Context context, final FragmentManager fragmentManager) {
            super(itemView);
            textView = itemView.findViewById(ViewIds.listItemText);
            imageButton = itemView.findViewById(ViewIds.listItemButton);

            // The row position is used both to index Documents.ENTRIES and as the argument to
            // launch, so list rows are expected to line up with ENTRIES entries.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launches only when the ENTRIES entry at the row's position has data; otherwise the
                    // tap does nothing.
                    if (Documents.ENTRIES[getBindingAdapterPosition()].getData() != null) {
                        new ActivityLauncher().launch(context, getBindingAdapterPosition(), fragmentManager);
                    }
                }

            });

            // An empty listener still makes the text view clickable, so taps on the text are
            // consumed here and do not reach the row's listener.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Likewise, taps on the button are consumed and do nothing.
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public void onClick(View v) {
        }
    }
}
