/*
 * Builds one row per country for a list or spinner: it inflates a row, sets its background, and
 * shows a flag image next to the country's name and dial code. The flag drawable is looked up by
 * name at runtime from the lowercased country code.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.valvidex.sdk.DrawableResources;
import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.models.Model_Country;

import java.util.List;

public class CountryAdapter extends BaseAdapter {
    Context context;
    List countries;
    LayoutInflater inflater;

    private final String tag = "CustomAdapter";

    public CountryAdapter(Context applicationContext, List countries) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        this.context = applicationContext;
        this.countries = countries;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        view = inflater.inflate(LayoutIds.countryItem, null);
        ImageView icon = (ImageView) view.findViewById(ViewIds.countryFlag);
        TextView names = (TextView) view.findViewById(ViewIds.countryName);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(ViewIds.countryItemLayout);
        linearLayout.setBackgroundResource(DrawableResources.countryItemBackground);
        // Runs after the background drawable is set, so when both flags are false the plain fill
        // color overrides that drawable.
        if (!SdkConfig.docExpired && !SdkConfig.isCameraAllowed) {
            // A fixed color parsed from a hex string replaces the item background.
            linearLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }

        // The name is built from the code, so code "DE" looks up drawable "flag_de"; getIdentifier
        // returns 0 when no drawable has that name.
        int flagId = context.getResources().getIdentifier("flag_" + ((Model_Country) countries.get(position)).getCode().toLowerCase(), "drawable", context.getPackageName());

        // Name and dial code are joined by one space, e.g. name "Germany" and dial code "+49" give
        // "Germany +49".
        names.setText(((Model_Country) countries.get(position)).getName() + " " + ((Model_Country) countries.get(position)).getDial_code());
        icon.setImageResource(flagId);

        return view;
    }
}
