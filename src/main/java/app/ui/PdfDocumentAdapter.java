/*
 * Presents an array of PDF documents in a spinner-style widget. The closed view (getView) shows
 * the document name, its display hash, a localized hash title and a tinted icon. Each dropdown row
 * shows only the name, with the hash area and icon hidden. Both inflate the same item layout fresh
 * on each call and read the array directly by position.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.valvidex.sdk.ColorRes;
import de.valvidex.sdk.DrawableResources;
import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.models.Models_PDFDocument;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.ViewUtils;

public class PdfDocumentAdapter extends ArrayAdapter {

    private final Context context;
    /**
     * The same array is passed to the superclass; getItem, getCount and both view methods index
     * into it, so positions must be below documents.length.
     */
    private final Models_PDFDocument[] documents;

    public PdfDocumentAdapter(Context context, int resource, Models_PDFDocument[] values) {
        super(context, resource, values);
        this.context = context;
        this.documents = values;
    }

    @Override
    public Models_PDFDocument getItem(int position) {
        return documents[position];
    }

    @Override
    public int getCount() {
        // Overridden to read the array length directly, keeping the count in step with the array
        // getItem indexes.
        return documents.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View rowView;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The parent is given so its layout parameters apply, but attachToRoot is false because
        // the adapter view adds the row itself.
        rowView = inflater.inflate(LayoutIds.documentItem, parent, false);
        TextView fileName = rowView.findViewById(ViewIds.documentName);
        fileName.setText(documents[position].getName());
        fileName.setTextColor(context.getResources().getColor(ColorRes.documentNameText));
        LinearLayout hashLayout = rowView.findViewById(ViewIds.documentHashLayout);
        // Hiding the hash block and icon leaves dropdown entries listing names only, while the
        // same layout still serves the fuller closed view.
        hashLayout.setVisibility(View.GONE);
        ImageView pdfHashIcon = rowView.findViewById(ViewIds.documentIcon);
        pdfHashIcon.setVisibility(View.GONE);
        return rowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        LayoutInflater inflater = LayoutInflater.from(context);
        rowView = inflater.inflate(LayoutIds.documentItem, parent, false);

        TextView fileName = rowView.findViewById(ViewIds.documentName);
        fileName.setText(documents[position].getName());
        fileName.setTextColor(context.getResources().getColor(ColorRes.documentNameText));
        TextView textViewHash = (TextView)rowView.findViewById(ViewIds.documentHash);
        textViewHash.setText(documents[position].getDisplayHash());
        TextView textViewTitle = (TextView)rowView.findViewById(ViewIds.documentHashTitle);
        // The title text is looked up by message key, with SdkStrings.defaultContractId passed as
        // the fallback.
        textViewTitle.setText(SdkStrings.getMessageOrDefault(context, "js.mobile.esign.contractid.title", SdkStrings.defaultContractId));
        ImageView pdfHashIcon = rowView.findViewById(ViewIds.documentIcon);

        // The icon drawable and its tint are applied together through the helper, rather than set
        // on the ImageView directly.
        ViewUtils.setImageWithTint(pdfHashIcon, DrawableResources.documentIcon, ColorRes.documentIconTint);
        return rowView;
    }

}
