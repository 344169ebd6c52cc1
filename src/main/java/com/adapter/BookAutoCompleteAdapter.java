/*
 * Backs an AutoCompleteTextView. The Filter scans a copy of facilities for rows holding every
 * typed word and publishes the matches into results, which getCount, getItem and getView read.
 * updatedata swaps in the latest AppData.appfacility and reruns the filter for the current text.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.util.FacilitiesModel;
import com.zenrafen.AppData;
import com.zenrafen.FacilityActivity;
import com.zenrafen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Facility search: the facilities whose name, city, state or tags hold every typed word. When none
 * does, FacilityActivity, which adds a facility it does not know, gets one row without an id that
 * stands for "add a new facility"; the address form's pop-up gets none.
 */
public class BookAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final AutoCompleteTextView textView;
    /**
     * Decided once, from the context type, when the adapter is built.
     */
    private final boolean offersAdd;
    /**
     * Never null; updatedata replaces the reference rather than changing the list.
     */
    private ArrayList<FacilitiesModel> facilities;
    /**
     * The rows on show; empty until the first filter result is published.
     */
    private List<FacilitiesModel> results = new ArrayList<>();

    public BookAutoCompleteAdapter(Context context, AutoCompleteTextView textView, ArrayList<FacilitiesModel> facilities) {
        this.context = context;
        this.textView = textView;
        this.offersAdd = context instanceof FacilityActivity;
        this.facilities = facilities == null ? new ArrayList<>() : facilities;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.facility_search_item, parent, false);
        }
        FacilitiesModel facility = results.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.facilityname);
        TextView place = (TextView) convertView.findViewById(R.id.facilityplace);
        // The row with a null id is the add row that performFiltering creates when nothing
        // matches.
        if (facility.getId() == null) {
            name.setText("Can't find the facility? Add it");
            place.setText("");
        } else {
            name.setText(facility.getName());
            // For example "Austin, TX".
            place.setText(facility.getCity() + ", " + facility.getState());
        }
        return convertView;
    }

    /** One string per facility, in the order of the list given (AppData.appfacility). */
    public String[] getStringarray() {
        String[] strings = new String[facilities.size()];
        for (int i = 0; i < facilities.size(); i++) {
            strings[i] = facilities.get(i).toString();
        }
        return strings;
    }

    /** Takes up the facilities loaded since, and searches again for what is typed. */
    public void updatedata() {
        facilities = AppData.appfacility == null ? new ArrayList<>() : AppData.appfacility;
        // Refilters only while the field has focus and holds at least threshold characters, so new
        // data does not open the drop-down otherwise; passing the view as listener lets it show or
        // hide the list.
        if (textView.getText().length() >= textView.getThreshold() && textView.hasFocus()) {
            getFilter().filter(textView.getText(), textView);
        }
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering on a worker thread and publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null, which publishResults turns into an
                // invalidation.
                if (constraint == null) return filterResults;
                // Commas and whitespace split words; "Central, Austin" gives [central, austin],
                // and empty text gives [""], which every facility contains.
                String[] words = constraint.toString().toLowerCase(Locale.US).trim().split("[\\s,]+");
                List<FacilitiesModel> found = new ArrayList<>();
                // Iterates a copy of the list taken when filtering starts.
                for (FacilitiesModel facility : new ArrayList<>(facilities)) {
                    // The fields are joined with spaces and lowercased with Locale.US, so the
                    // match does not depend on the device locale; each word may match anywhere,
                    // even across fields.
                    String text = (facility.getName() + " " + facility.getCity() + " " + facility.getState() + " "
                            + facility.getSearchtext()).toLowerCase(Locale.US);
                    boolean all = true;
                    for (String word : words) {
                        if (!text.contains(word)) {
                            all = false;
                            break;
                        }
                    }
                    if (all) found.add(facility);
                }
                // The add row appears only when nothing matched and the host is FacilityActivity.
                if (found.isEmpty() && offersAdd) found.add(new FacilitiesModel());
                filterResults.values = found;
                filterResults.count = found.size();
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                if (filterResults != null && filterResults.values != null) {
                    results = (List<FacilitiesModel>) filterResults.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The text put into the field when a row is chosen is the item's toString.
                return resultValue.toString();
            }
        };
    }
}
