/*
 * Shows a filterable list of suggestion strings in a RecyclerView; tapping one writes it into the
 * hosting activity's input field and moves that screen on to a capture step. items holds the full
 * list and filteredItems the visible subset. Filtering builds a new list of prefix matches from
 * items, and publishing swaps that list into filteredItems and refreshes the view. Binding and the
 * item count read filteredItems only, so filtering changes both.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_Super;
import de.valvidex.sdk.DrawableResources;
import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.util.ActivityNavigator;
import de.valvidex.sdk.util.CaptureTypes;
import base.CaptureFragment;

import java.util.ArrayList;

public class SuggestionAdapter extends RecyclerView.Adapter {


    private ArrayList<String> items = new ArrayList<>();
    private ArrayList<String> filteredItems = new ArrayList<>();
    Context context;
    /**
     * -1 means no selection; resetSelection is the only place that writes it.
     */
    private int selectedPosition = -1;

    private SuggestionAdapter.SelectionListener listener;
    private final LayoutInflater inflater;

    public SuggestionAdapter(Context context, ArrayList<String> suggestionsList) {

        inflater = LayoutInflater.from(context);

        this.context = context;

        this.items = suggestionsList;
        // Both fields refer to the same list object until a filter result replaces filteredItems.
        this.filteredItems = suggestionsList;
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void bindItem(SuggestionHolder holder, int i) {
         // i is a position in filteredItems, not in the full items list.
         String currentItem = filteredItems.get(i);
         holder.title.setText(currentItem);

    }

    @Override
    public SuggestionAdapter.SuggestionHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because the RecyclerView attaches holder views itself.
        View view = inflater.inflate(LayoutIds.suggestionItem, viewGroup, false);
        return new SuggestionAdapter.SuggestionHolder(view);
    }

    public void setListener(SuggestionAdapter.SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        return filteredItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SuggestionAdapter.SuggestionHolder) holder, position);
    }


    public void resetSelection() {
        selectedPosition = -1;
        // A full refresh is used, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Android's Filter calls performFiltering on a worker thread and publishResults on
                // the UI thread, so this part only builds a list and touches no views.
                String query = charSequence.toString();
                ArrayList<String> result;
                // An empty query returns the full items list object itself, not a copy.
                if (query.isEmpty()) {
                    result = getItems();
                } else {
                    ArrayList<String> filtered = new ArrayList<>();
                    for (String item : getItems()) {
                        // Case-insensitive prefix match: the query "ber" matches "Berlin" but not
                        // "Alberta".
                        if (item.toLowerCase().startsWith(query.toLowerCase())) {
                            filtered.add(item);
                        }
                    }
                    result = filtered;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering always stores an ArrayList<String> in
                // values.
                setFilteredItems((ArrayList<String>) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }

    public interface SelectionListener {

    }


    public class SuggestionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView title;

        SuggestionHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(ViewIds.suggestionText);

            // The method reference registers onItemClicked as the click handler, so taps go there
            // and not to the onClick override.
            itemView.setOnClickListener(this::onItemClicked);

        }

        /**
         * The context must be an Activities_VideoLiveStreamActivity_Super, or the casts throw
         * ClassCastException. The input is cleared before the selection is saved and written back
         * into it. Then the document list is hidden, the document text and document frame are shown, and
         * a new capture step fragment is attached.
         */
        private void onItemClicked(View view) {
            ActivityNavigator.clearInput(context, ((Activities_VideoLiveStreamActivity_Super) context).inputField);
            notifyDataSetChanged();
            CaptureTypes.saveSelection(title.getText().toString(), context);
            ((Activities_VideoLiveStreamActivity_Super)context).inputField.setText(title.getText().toString());
            ((Activities_VideoLiveStreamActivity_Super)context).actionLayout.setBackgroundColor(0);
            ((Activities_VideoLiveStreamActivity_Super)context).optionLayout.setBackground(context.getDrawable(DrawableResources.optionBackground));
            CaptureFragment captureStepFragment = new CaptureFragment();
            ((Activities_VideoLiveStreamActivity_Super)context).documentList.setVisibility(View.GONE);
            ((Activities_VideoLiveStreamActivity_Super)context).documentText.setVisibility(View.VISIBLE);
            ((Activities_VideoLiveStreamActivity_Super)context).documentFrame.setVisibility(View.VISIBLE);
            ((Activities_VideoLiveStreamActivity_Super)context).onFragmentAttached(captureStepFragment);

        }


        @Override
        public void onClick(View view) {

        }
    }


    private void setFilteredItems(ArrayList<String> filteredItems) {
        // Replaces the reference without copying; getItemCount and bindItem follow the new list
        // from the next refresh on.
        this.filteredItems = filteredItems;
    }

    private ArrayList<String> getItems() {
        return items;
    }


    private ArrayList<String> getFilteredItems() {
        return filteredItems;
    }
}
