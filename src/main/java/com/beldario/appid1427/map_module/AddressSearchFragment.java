/*
 * Runs address searches for SearchActivity and shows their results in one list. The listeners
 * attached in onCreateView receive this fragment and drive the searches through its methods. The
 * offline path reads the guide's address index or, lacking it, the places table. The online path
 * asks the Yandex geocoder and parses its JSON reply into GeoPlace items. Each online result ends
 * in showPlaces, which either fills the list or clears it and shows the hint.
 */
package com.beldario.appid1427.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.AddressVirtualTable;
import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.helper.MyTaskGet;
import com.beldario.appid1427.network.address_search.BingResultParser;
import com.beldario.appid1427.network.address_search.YandexResultParser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Search by address: offline in the guide's address table (or the addresses of its places), online
 * through the geocoder. Typing more than 3 letters searches; an empty offline result offers the
 * online search.
 */
public class AddressSearchFragment extends Fragment {
    SearchActivity activity;
    View rootView;
    EditText searchEdit;
    ProgressBar loader;
    TextView hintView;
    ListView resultsList;
    /**
     * Starts empty; loadFallbackAddresses needs it non-empty, since it reads its first character.
     */
    String query = "";
    EasyTracker tracker;
    CheckBox offlineCheck, onlineCheck;

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // The host must be a SearchActivity, or the cast throws; registering as searchHelper lets
        // the activity reach this fragment.
        activity = (SearchActivity) act;
        activity.searchHelper = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_address, container, false);
        tracker = EasyTracker.getInstance(activity);
        // Sends one analytics event each time the view is created, recreation included.
        tracker.send(MapBuilder.createEvent("search", "address search", "loads", null).build());
        searchEdit = (EditText) rootView.findViewById(R.id.search_address_edit_text);
        loader = (ProgressBar) rootView.findViewById(R.id.search_address_loader);
        hintView = (TextView) rootView.findViewById(R.id.search_address_hint);
        resultsList = (ListView) rootView.findViewById(R.id.search_address_listview);
        offlineCheck = (CheckBox) rootView.findViewById(R.id.search_address_offline);
        onlineCheck = (CheckBox) rootView.findViewById(R.id.search_address_online);
        searchEdit.addTextChangedListener(new AddressTextWatcher(this));
        searchEdit.setOnEditorActionListener(new AddressEditorActionListener(this));
        searchEdit.setOnFocusChangeListener(new AddressFocusChangeListener(this));
        offlineCheck.setOnClickListener(new OfflineCheckClickListener(this));
        onlineCheck.setOnClickListener(new OnlineCheckClickListener(this));
        // Offline search is the default mode, marked by the checked box and its lavender
        // background.
        offlineCheck.setChecked(true);
        offlineCheck.setBackgroundColor(getResources().getColor(R.color.Lavender));
        return rootView;
    }

    void onFocused() {
        hintView.setVisibility(View.GONE);
    }

    /** Nothing found offline: asks whether to search online. */
    void showNoResults() {
        resultsList.setAdapter(null);
        new AlertDialog.Builder(activity).setMessage(getString(R.string.search_address_not_found))
                .setPositiveButton(getString(R.string.default_search), new OnlineSearchDialogClickListener(this))
                .setNegativeButton(getString(R.string.default_cancel), new EmptyDialogClickListener(this)).show();
    }

    SparseArray<HashMap<String, String>> searchOwnTable(AddressVirtualTable table) {
        // Substring match on msa_address, at most 50 rows in database order; the query is bound as
        // an argument, not spliced into the SQL, though % and _ in it still act as wildcards.
        return table.select(new String[]{"name", "msa_address", "latitude", "longitude", "server_id"},
                "msa_address LIKE ?", new String[]{"%" + query + "%"}, null, null, null, "50");
    }

    /** Without the address table: the places whose address holds the query. */
    SparseArray<HashMap<String, String>> loadFallbackAddresses() {
        // Capitalises only the first character, e.g. "lenin" becomes "Lenin", for a second
        // pattern: SQLite's LIKE ignores case only for ASCII letters, so a non-Latin query would
        // otherwise miss addresses holding the word capitalised. An empty query throws here.
        String capital = query.substring(0, 1).toUpperCase() + query.substring(1);
        MarkersTable table = new MarkersTable(activity, activity.mainDbFileName);
        SparseArray<HashMap<String, String>> rows = table.select(new String[]{"name", "address", "latitude", "longitude", "server_id"},
                "address LIKE ? OR address LIKE ?", new String[]{"%" + query + "%", "%" + capital + "%"}, null, null, null, "50");
        // Closed at once, since this table helper is created per call and not kept.
        table.closeDatabase();
        return rows;
    }

    void searchOffline() {
        new AddressSearchTask(this).execute();
    }

    void searchOnline() {
        Location location = activity.locationHelper.getLocation();
        // The geocoder's ll takes longitude first, e.g. "37.6,55.7"; without a location it is sent
        // empty. spn=5,5 sets the size of the search area and results=2 asks for at most two
        // matches.
        String near = location == null ? "" : location.getLongitude() + "," + location.getLatitude();
        try {
            String url = "http://geocode-maps.yandex.ru/1.x/?geocode=" + URLEncoder.encode(query, "UTF-8") + "&format=json&ll=" + near
                    + "&spn=5,5&lang=" + Locale.getDefault().getLanguage() + "&results=2";
            new MyTaskGet(activity, "AddressSearchFragment_Yandex", loader).execute(url);
        } catch (UnsupportedEncodingException e) {
            showPlaces(null);
        }
    }

    public void handleResult(Object result, int errorType) {
        // A failed request, reported as null or a nonzero error type, ends as an empty result.
        handleYandexResult(result == null || errorType != 0 ? null : result.toString());
    }

    public void handleYandexResult(String response) {
        showPlaces(response == null ? null : new YandexResultParser().parseYandexAddress(response));
    }

    /**
     * Same ending as the Yandex path, for the Bing reply format.
     */
    public void handleBingResult(String response) {
        showPlaces(response == null ? null : new BingResultParser().parseBingAddress(response));
    }

    private void showPlaces(ArrayList<GeoPlace> places) {
        // A null or empty list clears the earlier results and brings the hint back.
        if (places == null || places.isEmpty()) {
            resultsList.setAdapter(null);
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
            resultsList.setAdapter(new SearchAddressAdapter(activity, places, query, "", activity.locationHelper));
        }
    }
}
