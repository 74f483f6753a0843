/*
 * Adapts a SparseArray of city maps to a list, one row per entry, each showing the city's name
 * followed by its code in parentheses. The row count is the array size, and each row's text comes
 * from the map stored under that row's position.
 */
package com.beldario.appid1427.flights;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1427.R;

import java.util.HashMap;

public class CityChooserAdapter extends BaseAdapter {
    Context context;
    TextView titleView;
    /**
     * Read with get(position), so positions act as keys: entries must be keyed 0 to size-1, or a
     * row's map is null and reading it throws.
     */
    SparseArray<HashMap<String, String>> cities;
    public CityChooserAdapter(Context context, SparseArray<HashMap<String, String>> cities) {
        this.context = context;
        this.cities = cities;
    }
    @Override
    public int getCount() {
        return this.cities.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = convertView;
        // A recycled row is reused as it is; a new one is inflated without a parent.
        if(view == null) view = inflater.inflate(R.layout.flights_city_chooser_item, null);
        titleView = (TextView)view.findViewById(R.id.flight_country_chooser_item_title);
        // A name "Paris" with code "PAR" gives "Paris (PAR)"; a missing key prints as "null".
        titleView.setText(cities.get(position).get("name") + " (" + cities.get(position).get("code") + ")");
        return view;
    }
}
