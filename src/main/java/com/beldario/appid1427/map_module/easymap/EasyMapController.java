package com.beldario.appid1427.map_module.easymap;

import android.location.Location;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.AddressVirtualTable;
import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.database.MarkersVirtualTable;
import com.beldario.appid1427.map_module.PlaceItem;
import com.beldario.appid1427.network.address_search.AddressBingSearchRequest;
import com.beldario.appid1427.network.address_search.AddressYandexSearchRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The search of the easy map. A query runs maps, then places, then addresses (the address tables,
 * or the Bing/Yandex geocoder when asked online); each step appends to items. An empty query lists
 * the search history. A chosen row is saved to the history and shown on the map.
 */
public class EasyMapController {
    final EasyMapActivity activity;
    /** 7 and above: maps are offered while there is no history. */
    int mode;
    final List<PlaceItem> items = new ArrayList<PlaceItem>();
    /** The running query; results of an older one are dropped. */
    String query = "";
    String geocodeQuery, latitude, longitude;
    boolean online;
    PlaceItem selected;
    /** The history listing of an empty query, cancelled when a search starts before it ends. */
    LoadHistoryTask history;

    public EasyMapController(EasyMapActivity activity) {
        this.activity = activity;
    }

    public void search(String text, boolean online) {
        query = text.trim();
        this.online = online;
        geocodeQuery = null;
        if (history != null)
            history.cancel(false);
        if (query.equals("")) {
            history = new LoadHistoryTask(this);
            history.execute();
            return;
        }
        items.clear();
        showItems(true);
        new SearchMapsTask(this, query).execute();
    }

    void onMapsLoaded(String q) {
        if (q.equals(query))
            new LoadMarkersTask(this, q).execute();
    }

    void onMarkersLoaded(String q) {
        if (!q.equals(query))
            return;
        showItems(true);
        if (online)
            searchOnline(q);
        else
            new LoadAddressesTask(this, q).execute();
    }

    /** Bing first, Yandex for Russian; a failed Bing search goes on with Yandex. */
    final void searchOnline(String q) {
        geocodeQuery = q;
        Location location = activity.locationProvider.getLocation();
        latitude = location != null ? String.valueOf(location.getLatitude()) : activity.myPreferencesManager.loadStringPreferences("latitude_center");
        longitude = location != null ? String.valueOf(location.getLongitude()) : activity.myPreferencesManager.loadStringPreferences("longitude_center");
        if (Locale.getDefault().getLanguage().equals("ru"))
            searchYandex();
        else
            activity.bingSpice.execute(new AddressBingSearchRequest(q, latitude + "," + longitude), null, 0, new BingCallback(activity));
    }

    private void searchYandex() {
        activity.yandexSpice.execute(new AddressYandexSearchRequest(geocodeQuery, latitude, longitude, Locale.getDefault().toString()), null, 0, new YandexCallback(activity));
    }

    public void onBingFailed() {
        if (geocodeQuery != null && geocodeQuery.equals(query))
            searchYandex();
    }

    /** Geocoder answer text (null on failure), engine 1 Bing, 0 Yandex. */
    public void handleAddressResult(String text, int engine) {
        if (geocodeQuery != null && geocodeQuery.equals(query))
            new ParseAddressTask(this, text, engine).execute();
    }

    /** Lists the items under the search field; the loader stays while more results may come. */
    void showItems(boolean loading) {
        activity.searchResultsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (PlaceItem item : items) {
            View row = inflater.inflate(R.layout.search_by_address_adapter, activity.searchResultsContainer, false);
            ((TextView) row.findViewById(R.id.search_by_address_adapter_title)).setText(item.getName());
            ((TextView) row.findViewById(R.id.search_by_address_adapter_coordinate)).setText(
                    item.getAddress() != null ? item.getAddress() : item.getMapId() != null ? "" : item.getLatitude() + ", " + item.getLongitude());
            row.setOnClickListener(new ItemClickListener(this, item.getName(), item.getAddress(), item.getServerId(), item.getMapId(),
                    String.valueOf(item.getLatitude()), String.valueOf(item.getLongitude())));
            activity.searchResultsContainer.addView(row);
        }
        activity.searchResultsContainer.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        activity.findViewById(R.id.search_loader).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    void onItemClick(String name, String address, String serverId, String mapId, String lat, String lon) {
        selected = new PlaceItem();
        selected.setName(name);
        selected.setAddress(address);
        selected.setServerId(serverId);
        selected.setMapId(mapId);
        selected.setLatitude(Double.parseDouble(lat));
        selected.setLongitude(Double.parseDouble(lon));
        items.clear();
        items.add(selected);
        new SaveSearchTask(this, true).execute();
    }

    void onSearchSaved() {
        new LoadHistoryTask(this).execute();
    }

    /** "Word" as "Word" and "word", for LIKE, which ignores the case of ASCII letters only. */
    private String[] likeArgs(String q) {
        return new String[]{"%" + q.substring(0, 1).toUpperCase() + q.substring(1) + "%", "%" + q + "%"};
    }

    /** Full-text prefix search: every word of the query starts a word of the name. */
    SparseArray<HashMap<String, String>> searchMarkersLatin(String q, MarkersVirtualTable table) {
        String match = q.replaceAll("[^\\p{L}\\p{N}]+", " ").trim().replaceAll(" ", "* ") + "*";
        return table.select(new String[]{"name", "latitude", "longitude", "server_id"}, "name MATCH ?", new String[]{match});
    }

    SparseArray<HashMap<String, String>> searchMarkersLocalized(String q, MarkersVirtualTable table) {
        return table.select(new String[]{"name", "latitude", "longitude", "server_id"}, "name LIKE ? OR name LIKE ?", likeArgs(q));
    }

    SparseArray<HashMap<String, String>> searchMarkers(String q, MarkersTable table) {
        return table.select(new String[]{"name", "latitude", "longitude", "server_id"}, "name LIKE ? OR name LIKE ?", likeArgs(q), null, null, null, "250");
    }

    SparseArray<HashMap<String, String>> searchAddressesVirtual(String q, AddressVirtualTable table) {
        return table.select(new String[]{"name", "msa_address", "latitude", "longitude", "server_id"}, "msa_address LIKE ? OR msa_address LIKE ?", likeArgs(q));
    }

    /** Without the address index: the addresses of the places. */
    SparseArray<HashMap<String, String>> searchAddressTable(String q) {
        MarkersTable table = new MarkersTable(activity, activity.mainDbFileName);
        SparseArray<HashMap<String, String>> rows = table.select(new String[]{"name", "address", "latitude", "longitude", "server_id"},
                "address LIKE ? OR address LIKE ?", likeArgs(q));
        table.closeDatabase();
        for (int i = 0; i < rows.size(); i++)
            rows.get(i).put("msa_address", rows.get(i).get("address"));
        return rows;
    }
}
