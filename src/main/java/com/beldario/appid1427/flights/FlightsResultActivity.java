/*
 * Fetches the results of one flight search through the spice service, or takes them as plain JSON,
 * flattens each proposal into a string map and lists the rows by price. The dateIds and cityIds
 * maps are filled while flattening and handed to the adapter along with the rows.
 */
package com.beldario.appid1427.flights;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.SubActivity;
import com.beldario.appid1427.network.FlightsGetResult;
import com.beldario.appid1427.network.FlightsGetResultsRequest;
import com.beldario.appid1427.network.FlightsGetResultsService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Results of the search whose id comes in the "search_id" extra. Each proposal of the reply becomes
 * one row for FlightsResultAdapter, cheapest first. A row holds the price, the currency and, per
 * flight n (at most six, outbound then return), the carrier name, departure and arrival times,
 * duration in minutes, and ids of the date and the airport names in dateIds / cityIds.
 */
public class FlightsResultActivity extends SubActivity {

    ListView listView;
    ProgressBar loader;
    boolean oneWay;
    /**
     * One row per proposal, filled by addProposals and sorted in place by showResults.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    /**
     * Each distinct departure date text, and in cityIds each airport name, gets its first-seen
     * number; rows store that number and the maps go to the adapter.
     */
    HashMap<String, Integer> dateIds = new HashMap<String, Integer>();
    HashMap<String, Integer> cityIds = new HashMap<String, Integer>();

    protected SpiceManager spiceManager = new SpiceManager(FlightsGetResultsService.class);

    @Override
    public void setActionBarTitle() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into mDrawer at index 0 before the findViewById calls, so the
        // list and loader exist when looked up.
        mDrawer.addView(inflater.inflate(R.layout.flights_result, null, false), 0);
        listView = (ListView) findViewById(R.id.flights_result_list);
        loader = (ProgressBar) findViewById(R.id.flights_result_loader);

        oneWay = getIntent().getBooleanExtra("is_this_one_way_trip", false);
        String searchId = getIntent().getStringExtra("search_id");
        // The search id is also the cache key: with ONE_MINUTE, a stored reply for this id younger
        // than a minute can be served instead of a new request.
        spiceManager.execute(new FlightsGetResultsRequest(searchId), searchId, DurationInMillis.ONE_MINUTE, new FlightsResultListener(this));
    }

    @Override
    public void onStart() {
        // The manager is started here and asked to stop in onStop, which bounds its work to the
        // visible lifetime of the screen.
        spiceManager.start(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    public void onResultsLoaded(FlightsGetResult.List result) {
        for (FlightsGetResult chunk : result) {
            addProposals(chunk.meta, chunk.proposals);
        }
        showResults();
    }

    public void onResultsFailed() {
        loader.setVisibility(View.GONE);
        Toast.makeText(this, R.string.flights_results_failed, Toast.LENGTH_LONG).show();
    }

    /** The same reply parsed as plain JSON: an array of chunks with "meta" and "proposals". */
    public void handleResult(Object obj) {
        // Anything other than a list, such as a null reply, adds no rows, but showResults still
        // runs and hides the loader.
        if (obj instanceof List) {
            for (Object chunk : (List) obj) {
                addProposals((Map) ((Map) chunk).get("meta"), (List) ((Map) chunk).get("proposals"));
            }
        }
        showResults();
    }

    private void showResults() {
        // Ordered by the "price" key through MapValueComparator; rows already in items from an
        // earlier reply are sorted together with the new ones.
        Collections.sort(items, new MapValueComparator(this, "price"));
        loader.setVisibility(View.GONE);
        listView.setAdapter(new FlightsResultAdapter(this, items, dateIds, cityIds));
    }

    private void addProposals(Map meta, List proposals) {
        if (proposals == null) return;
        Map airlines = meta != null ? (Map) meta.get("airlines") : null;
        Map airports = meta != null ? (Map) meta.get("airports") : null;
        for (Object p : proposals) {
            Map proposal = (Map) p;
            HashMap<String, String> row = new HashMap<String, String>();
            // terms: one offer per agency; the cheapest is shown
            Map terms = (Map) proposal.get("terms");
            if (terms != null) {
                for (Object t : terms.values()) {
                    String price = text(((Map) t).get("price"));
                    // Prices are compared as numbers: for terms priced 980 and 4980 the row keeps
                    // 980 and that term's currency, though "980" sorts after "4980" as text.
                    if (price != null && (row.get("price") == null || Double.parseDouble(price) < Double.parseDouble(row.get("price")))) {
                        row.put("price", price);
                        row.put("currency", text(((Map) t).get("currency")));
                    }
                }
            }
            int n = 0;
            List segments = (List) proposal.get("segment");
            // A one-way trip reads only the first segment; otherwise the first two, outbound then
            // return, and any later segments are ignored.
            for (int s = 0; segments != null && s < segments.size() && s < (oneWay ? 1 : 2); s++) {
                for (Object f : (List) ((Map) segments.get(s)).get("flight")) {
                    // n counts across both segments; with three outbound and four return flights,
                    // flights 0 to 5 are stored and the seventh is dropped, since later inner
                    // loops break at once.
                    if (n == 6) break;
                    Map flight = (Map) f;
                    row.put("operating_carrier_name_" + n, name(airlines, text(flight.get("operating_carrier"))));
                    row.put("departure_date_" + n, id(dateIds, text(flight.get("departure_date"))));
                    row.put("departure_" + n, text(flight.get("departure_time")));
                    row.put("departure_name_" + n, id(cityIds, name(airports, text(flight.get("departure")))));
                    row.put("arrival_" + n, text(flight.get("arrival_time")));
                    row.put("arrival_name_" + n, id(cityIds, name(airports, text(flight.get("arrival")))));
                    row.put("duration_" + n, text(flight.get("duration")));
                    n++;
                }
            }
            row.put("hash_map_counter", String.valueOf(n));
            items.add(row);
        }
    }

    /** Whole numbers lose the ".0" that a JSON reader may give them. */
    private static String text(Object value) {
        // For 125.0 this returns "125"; 125.5 keeps its fraction, and non-numbers use toString().
        if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).longValue()) {
            return String.valueOf(((Number) value).longValue());
        }
        return value == null ? null : value.toString();
    }

    /** The "name" of the code's entry in the meta table, else the code itself. */
    private static String name(Map names, String code) {
        // A null table or code, or an entry without a name, falls back to the code, which may
        // itself be null.
        Object entry = names != null && code != null ? names.get(code) : null;
        if (entry instanceof Map && ((Map) entry).get("name") != null) {
            return ((Map) entry).get("name").toString();
        }
        return code;
    }

    private static String id(HashMap<String, Integer> ids, String key) {
        if (key == null) return null;
        // Numbers grow from 0 in first-seen order: keys A, B, A give "0", "1", "0".
        if (!ids.containsKey(key)) ids.put(key, ids.size());
        return ids.get(key).toString();
    }
}
