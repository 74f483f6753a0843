/*
 * Renders flight search results. Each row is a map of strings whose keys carry a segment index
 * suffix, and the adapter can lay out up to six segment blocks per row. getView binds the row's
 * views into fields, hides every block, then walks segment indexes downward from the
 * "hash_map_counter" value, showing each block and filling in its date, times, city names and
 * duration. Dates and cities arrive as numeric ids and are turned back into text by reverse lookup
 * in the dateIds and cityIds maps. Distinct operating carrier names are joined into the row title,
 * and the price is shown with its currency in upper case.
 */
package com.beldario.appid1427.flights;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ColorsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FlightsResultAdapter extends BaseAdapter {
    Context context;
    /**
     * Scratch references to the views of the row currently being bound. getView reassigns all of
     * them before the per-index helpers below read them, so those helpers are only meaningful
     * during a getView call.
     */
    TextView titleView;
    TextView priceView;
    TextView priceValueView;
    TextView departureDateView1;
    TextView departureDateView2;
    TextView departureDateView3;
    TextView departureDateView4;
    TextView departureDateView5;
    TextView departureDateView6;
    TextView arrivalTimeView1;
    TextView arrivalTimeView2;
    TextView arrivalTimeView3;
    TextView arrivalTimeView4;
    TextView arrivalTimeView5;
    TextView arrivalTimeView6;
    TextView arrivalNameView1;
    TextView arrivalNameView2;
    TextView arrivalNameView3;
    TextView arrivalNameView4;
    TextView arrivalNameView5;
    TextView arrivalNameView6;
    TextView departureTimeView1;
    TextView departureTimeView2;
    TextView departureTimeView3;
    TextView departureTimeView4;
    TextView departureTimeView5;
    TextView departureTimeView6;
    TextView departureNameView1;
    TextView departureNameView2;
    TextView departureNameView3;
    TextView departureNameView4;
    TextView departureNameView5;
    TextView departureNameView6;
    TextView durationView1;
    TextView durationView2;
    TextView durationView3;
    TextView durationView4;
    TextView durationView5;
    TextView durationView6;
    /**
     * The six segment containers of the current row; block N holds the views whose names end in N.
     */
    LinearLayout block1;
    LinearLayout block2;
    LinearLayout block3;
    LinearLayout block4;
    LinearLayout block5;
    LinearLayout block6;
    /**
     * Background colour for the price label, read once from ColorsManager at construction and
     * applied to every row.
     */
    int titleColor;
    /**
     * Maps a "yyyy-MM-dd" date string to its numeric id. Rows store only the id, so getView
     * searches the values to recover the string.
     */
    HashMap<String, Integer> dateIds;
    /**
     * Maps a city name to its numeric id, searched by value in the same way to label departure and
     * arrival cities.
     */
    HashMap<String, Integer> cityIds;
    ArrayList<HashMap<String, String>> items;
    /**
     * One instance shared by all rows. It is reset with setTime before each date is read, so no
     * state carries over between rows.
     */
    Calendar calendar = Calendar.getInstance();
    final String logTag = "FlightsResultAdapter";
    /**
     * Colour is fetched here rather than per row, so a change in ColorsManager only shows after a
     * new adapter is created.
     */
    public FlightsResultAdapter(Context context, ArrayList<HashMap<String, String>> items, HashMap<String, Integer> dateIds, HashMap<String, Integer> cityIds) {
        this.context = context;
        ColorsManager colorsManager = new ColorsManager(this.context);
        titleColor = colorsManager.getTitleColor();
        this.items = items;
        this.dateIds = dateIds;
        this.cityIds = cityIds;
    }
    /**
     * Returns the departure-date view of the segment block at index 0 to 5. Any other index falls
     * back to the first block's view. The five helpers that follow pick their views the same way.
     */
    private TextView departureDateView(int index) {
        TextView item = this.departureDateView1;
        switch(index) {
            case 0:
                item = this.departureDateView1;
                break;
            case 1:
                item = this.departureDateView2;
                break;
            case 2:
                item = this.departureDateView3;
                break;
            case 3:
                item = this.departureDateView4;
                break;
            case 4:
                item = this.departureDateView5;
                break;
            case 5:
                item = this.departureDateView6;
                break;
        }
        return item;
    }
    private TextView departureTimeView(int index) {
        TextView item = this.departureTimeView1;
        switch(index) {
            case 0:
                item = this.departureTimeView1;
                break;
            case 1:
                item = this.departureTimeView2;
                break;
            case 2:
                item = this.departureTimeView3;
                break;
            case 3:
                item = this.departureTimeView4;
                break;
            case 4:
                item = this.departureTimeView5;
                break;
            case 5:
                item = this.departureTimeView6;
                break;
        }
        return item;
    }
    private TextView departureNameView(int index) {
        TextView item = this.departureNameView1;
        switch(index) {
            case 0:
                item = this.departureNameView1;
                break;
            case 1:
                item = this.departureNameView2;
                break;
            case 2:
                item = this.departureNameView3;
                break;
            case 3:
                item = this.departureNameView4;
                break;
            case 4:
                item = this.departureNameView5;
                break;
            case 5:
                item = this.departureNameView6;
                break;
        }
        return item;
    }
    private TextView arrivalTimeView(int index) {
        TextView item = this.arrivalTimeView1;
        switch(index) {
            case 0:
                item = this.arrivalTimeView1;
                break;
            case 1:
                item = this.arrivalTimeView2;
                break;
            case 2:
                item = this.arrivalTimeView3;
                break;
            case 3:
                item = this.arrivalTimeView4;
                break;
            case 4:
                item = this.arrivalTimeView5;
                break;
            case 5:
                item = this.arrivalTimeView6;
                break;
        }
        return item;
    }
    private TextView arrivalNameView(int index) {
        TextView item = this.arrivalNameView1;
        switch(index) {
            case 0:
                item = this.arrivalNameView1;
                break;
            case 1:
                item = this.arrivalNameView2;
                break;
            case 2:
                item = this.arrivalNameView3;
                break;
            case 3:
                item = this.arrivalNameView4;
                break;
            case 4:
                item = this.arrivalNameView5;
                break;
            case 5:
                item = this.arrivalNameView6;
                break;
        }
        return item;
    }
    private TextView durationView(int index) {
        TextView item = this.durationView1;
        switch(index) {
            case 0:
                item = this.durationView1;
                break;
            case 1:
                item = this.durationView2;
                break;
            case 2:
                item = this.durationView3;
                break;
            case 3:
                item = this.durationView4;
                break;
            case 4:
                item = this.durationView5;
                break;
            case 5:
                item = this.durationView6;
                break;
        }
        return item;
    }
    /**
     * Converts a count of minutes into "h:mm", so 125 gives "2:05" and 60 gives "1:00". Null,
     * empty or non-numeric input is swallowed and returns "0:00".
     */
    private String formatDuration(String duration) {
        String result = "0:00";
        if (duration != null && !duration.equals("")) {
            try {
                int totalMinutes = Integer.valueOf(duration);
                String minutes = String.valueOf(totalMinutes % 60);
                // Pads single-digit minutes, so 7 minutes shows as ":07" and not ":7".
                if (minutes.length() == 1) {
                    minutes = "0" + minutes;
                }
                result = String.valueOf(totalMinutes / 60) + ":" + minutes;
            } catch (Exception e) {

            }
        }
        return result;
    }
    /**
     * A recycled row may still show blocks from a longer route, so getView hides all six before
     * showing the ones this row uses.
     */
    private void hideAllBlocks() {
        this.block1.setVisibility(View.GONE);
        this.block2.setVisibility(View.GONE);
        this.block3.setVisibility(View.GONE);
        this.block4.setVisibility(View.GONE);
        this.block5.setVisibility(View.GONE);
        this.block6.setVisibility(View.GONE);
    }
    /**
     * Indexes outside 0 to 5 match no case and change nothing.
     */
    private void showBlock(int index) {
        switch(index) {
            case 0:
                this.block1.setVisibility(View.VISIBLE);
                break;
            case 1:
                this.block2.setVisibility(View.VISIBLE);
                break;
            case 2:
                this.block3.setVisibility(View.VISIBLE);
                break;
            case 3:
                this.block4.setVisibility(View.VISIBLE);
                break;
            case 4:
                this.block5.setVisibility(View.VISIBLE);
                break;
            case 5:
                this.block6.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * A null list is ignored and the current items stay. Otherwise the list is swapped in and the
     * list view is told to redraw.
     */
    protected void setItems(ArrayList<HashMap<String, String>> newItems) {
        if (newItems != null) {
            this.items = newItems;
            notifyDataSetChanged();
            Log.d(logTag, "new array size= " + items.size());
        }
    }
    @Override
    public int getCount() {
        // Counts rows from the current items list, which setItems may replace.
        return this.items.size();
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
        // Inflating against the parent without attaching keeps the layout's own size parameters.
        // Recycled rows skip this and keep their old texts until they are overwritten below.
        if(view == null) view = inflater.inflate(R.layout.flights_result_item, parent, false);
        priceValueView = (TextView)view.findViewById(R.id.flights_result_item_price_value);
        titleView = (TextView)view.findViewById(R.id.flights_result_item_title);
        priceView = (TextView)view.findViewById(R.id.flights_result_item_price);
        priceView.setBackgroundColor(titleColor);
        departureDateView1 = (TextView)view.findViewById(R.id.flights_result_item_departure_date_1);
        departureDateView2 = (TextView)view.findViewById(R.id.flights_result_item_departure_date_2);
        departureDateView3 = (TextView)view.findViewById(R.id.flights_result_item_departure_date_3);
        departureDateView4 = (TextView)view.findViewById(R.id.flights_result_item_departure_date_4);
        departureDateView5 = (TextView)view.findViewById(R.id.flights_result_item_departure_date_5);
        departureDateView6 = (TextView)view.findViewById(R.id.flights_result_item_departure_date_6);
        arrivalTimeView1 = (TextView)view.findViewById(R.id.flights_result_item_arrival_time_1);
        arrivalTimeView2 = (TextView)view.findViewById(R.id.flights_result_item_arrival_time_2);
        arrivalTimeView3 = (TextView)view.findViewById(R.id.flights_result_item_arrival_time_3);
        arrivalTimeView4 = (TextView)view.findViewById(R.id.flights_result_item_arrival_time_4);
        arrivalTimeView5 = (TextView)view.findViewById(R.id.flights_result_item_arrival_time_5);
        arrivalTimeView6 = (TextView)view.findViewById(R.id.flights_result_item_arrival_time_6);
        arrivalNameView1 = (TextView)view.findViewById(R.id.flights_result_item_arrival_name_1);
        arrivalNameView2 = (TextView)view.findViewById(R.id.flights_result_item_arrival_name_2);
        arrivalNameView3 = (TextView)view.findViewById(R.id.flights_result_item_arrival_name_3);
        arrivalNameView4 = (TextView)view.findViewById(R.id.flights_result_item_arrival_name_4);
        arrivalNameView5 = (TextView)view.findViewById(R.id.flights_result_item_arrival_name_5);
        arrivalNameView6 = (TextView)view.findViewById(R.id.flights_result_item_arrival_name_6);
        departureTimeView1 = (TextView)view.findViewById(R.id.flights_result_item_departure_time_1);
        departureTimeView2 = (TextView)view.findViewById(R.id.flights_result_item_departure_time_2);
        departureTimeView3 = (TextView)view.findViewById(R.id.flights_result_item_departure_time_3);
        departureTimeView4 = (TextView)view.findViewById(R.id.flights_result_item_departure_time_4);
        departureTimeView5 = (TextView)view.findViewById(R.id.flights_result_item_departure_time_5);
        departureTimeView6 = (TextView)view.findViewById(R.id.flights_result_item_departure_time_6);
        departureNameView1 = (TextView)view.findViewById(R.id.flights_result_item_departure_name_1);
        departureNameView2 = (TextView)view.findViewById(R.id.flights_result_item_departure_name_2);
        departureNameView3 = (TextView)view.findViewById(R.id.flights_result_item_departure_name_3);
        departureNameView4 = (TextView)view.findViewById(R.id.flights_result_item_departure_name_4);
        departureNameView5 = (TextView)view.findViewById(R.id.flights_result_item_departure_name_5);
        departureNameView6 = (TextView)view.findViewById(R.id.flights_result_item_departure_name_6);
        durationView1 = (TextView)view.findViewById(R.id.flights_result_item_duration_1);
        durationView2 = (TextView)view.findViewById(R.id.flights_result_item_duration_2);
        durationView3 = (TextView)view.findViewById(R.id.flights_result_item_duration_3);
        durationView4 = (TextView)view.findViewById(R.id.flights_result_item_duration_4);
        durationView5 = (TextView)view.findViewById(R.id.flights_result_item_duration_5);
        durationView6 = (TextView)view.findViewById(R.id.flights_result_item_duration_6);
        // The blocks must be bound before hideAllBlocks and showBlock run, since those methods act
        // on these fields.
        block1 = (LinearLayout)view.findViewById(R.id.flights_result_block_1);
        block2 = (LinearLayout)view.findViewById(R.id.flights_result_block_2);
        block3 = (LinearLayout)view.findViewById(R.id.flights_result_block_3);
        block4 = (LinearLayout)view.findViewById(R.id.flights_result_block_4);
        block5 = (LinearLayout)view.findViewById(R.id.flights_result_block_5);
        block6 = (LinearLayout)view.findViewById(R.id.flights_result_block_6);
        HashMap<String, String> item = items.get(position);
        // The price is shown only when both price and currency are present; otherwise it is
        // cleared. Currency is upper-cased, so "120" and "eur" become "120 EUR".
        if(item.get("price") != null && item.get("currency") != null) {
            priceValueView.setText(item.get("price") + " " + item.get("currency").toUpperCase());
        } else {
            priceValueView.setText("");
        }
        // Runs after the fields are bound, so it hides the blocks of this row's view and not those
        // of a previously bound one.
        hideAllBlocks();
        String routeCarrierNames = "";
        // With no counter, or an empty one, no block is shown and the title is not set, so a
        // recycled row keeps its previous title.
        if(item.get("hash_map_counter") != null) {
            String hashMapCounter = item.get("hash_map_counter");
            if(!hashMapCounter.equals("")) {
                // parseInt is not wrapped in a try, so the counter must be a decimal integer.
                int currentItem = Integer.parseInt(hashMapCounter);
                // The index is decremented before use, so a counter of 2 handles index 1, then 0,
                // then a final pass at -1, which showBlock ignores. Segments are filled from last
                // to first.
                while(currentItem != -1) {
                    currentItem--;
                    showBlock(currentItem);
                    if(item.get("operating_carrier_name_" + currentItem) != null) {
                        // Names are de-duplicated by substring containment and joined with ", ".
                        // Carrier "A" at index 0 and "B" at index 1 give the title "B, A" because
                        // of the downward walk.
                        if(!routeCarrierNames.contains(item.get("operating_carrier_name_" + currentItem))) {
                            if(routeCarrierNames.equals("")) {
                                routeCarrierNames = item.get("operating_carrier_name_" + currentItem);
                            } else {
                                routeCarrierNames += ", " + item.get("operating_carrier_name_" + currentItem);
                            }
                        }
                    }
                    if(item.get("departure_date_" + currentItem) != null) {
                        Date date = null;
                        try {
                            String id = item.get("departure_date_" + currentItem);
                            String dateForParsing = "";
                            // Reverse lookup: the stored id is compared with the text of each
                            // value, and the last match in the map's iteration order wins. With no
                            // match, the empty string fails to parse and the date view keeps its
                            // old text.
                            for (Map.Entry<String, Integer> entry : dateIds.entrySet()) {
                                if(entry.getValue().toString().equals(id)) {
                                    dateForParsing = entry.getKey();
                                }
                            }
                            // The pattern must match the dateIds keys exactly; SimpleDateFormat is
                            // created per segment because it is not shared.
                            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            date = sf.parse(dateForParsing);
                        } catch (ParseException e) {

                        }
                        if(date != null) {
                            calendar.setTime(date);
                            String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
                            // Shown as the day of the month followed by the full month name in the
                            // device locale, with no year.
                            departureDateView(currentItem).setText(calendar.get(Calendar.DATE) + " " + month);
                        }
                    }
                    if(item.get("departure_" + currentItem) != null) {
                        // Departure and arrival times are shown exactly as stored, without
                        // formatting.
                        departureTimeView(currentItem).setText(item.get("departure_" + currentItem));
                    }
                    if(item.get("departure_name_" + currentItem) != null) {
                        String id = item.get("departure_name_" + currentItem);
                        String result = "";
                        // The same reverse search as for dates, over city ids. An unknown id sets
                        // an empty name, so old text is cleared rather than left in place.
                        for (Map.Entry<String, Integer> entry : cityIds.entrySet()) {
                            if(entry.getValue().toString().equals(id)) {
                                result = entry.getKey();
                            }
                        }
                        departureNameView(currentItem).setText(result);
                    }
                    if(item.get("arrival_" + currentItem) != null) {
                        arrivalTimeView(currentItem).setText(item.get("arrival_" + currentItem));
                    }
                    if(item.get("arrival_name_" + currentItem) != null) {
                        String id = item.get("arrival_name_" + currentItem);
                        String result = "";
                        for (Map.Entry<String, Integer> entry : cityIds.entrySet()) {
                            if(entry.getValue().toString().equals(id)) {
                                result = entry.getKey();
                            }
                        }
                        arrivalNameView(currentItem).setText(result);
                    }
                    if(item.get("duration_" + currentItem) != null) {
                        // Duration values are whole minutes, turned into "h:mm" by formatDuration.
                        durationView(currentItem).setText(formatDuration(item.get("duration_" + currentItem)));
                    }
                }
                // Set only after the walk, so the title lists every distinct carrier of the row.
                titleView.setText(routeCarrierNames);
            }
        }
        return view;
    }
}
