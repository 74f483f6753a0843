/*
 * Shows each route offered by the server with its name, its point count and a download button. The
 * button records an analytics event, saves the route, shows a thank-you toast and closes the
 * hosting activity. Saving first inserts the route row, then reads back the newest id, then stores
 * each point under that id in array order. The routes list is the given JSON array, and each entry
 * is read as a Map.
 */
package com.beldario.appid1427.map_module.route;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.RouteTable;
import com.beldario.appid1427.helper.Settings;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes offered by the server: each {"name", "points": [{"server_id", ...}, ...]} in visiting
 * order. Download stores the route in RouteTable and its places, in order, in RoutePointsTable.
 */
public class RouteDownloadAdapter extends BaseAdapter {
    final Context context;
    final List routes;
    final EasyTracker tracker;

    public RouteDownloadAdapter(Context context, org.json.simple.JSONArray routes, EasyTracker tracker) {
        this.context = context;
        this.routes = routes;
        this.tracker = tracker;
    }

    public int getCount() {
        return routes.size();
    }

    public Object getItem(int position) {
        return routes.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.route_download_item, parent, false);
        final Map route = (Map) routes.get(position);
        // A missing or non-list "points" value becomes null, which shows as 0 points and saves the
        // route without points.
        final List points = route.get("points") instanceof List ? (List) route.get("points") : null;
        ((TextView) convertView.findViewById(R.id.route_download_item_name)).setText(String.valueOf(route.get("name")));
        ((TextView) convertView.findViewById(R.id.route_download_item_points)).setText(String.valueOf(points == null ? 0 : points.size()));
        ((Button) convertView.findViewById(R.id.route_download_item_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tracker.send(MapBuilder.createEvent("route activity", "download", "download route", null).build());
                saveRoute(String.valueOf(route.get("name")), points);
                Toast.makeText(context, context.getString(R.string.default_thank_you), Toast.LENGTH_SHORT).show();
                // Finishing only happens when the adapter was built with an Activity; any other
                // context just gets the toast.
                if (context instanceof Activity)
                    ((Activity) context).finish();
            }
        });
        return convertView;
    }

    final void saveRoute(String name, List points) {
        RouteTable routeTable = new RouteTable(context);
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The saved route is marked with type "download".
        values.put("type", "download");
        // The app_id column exists only from schema version 2, which matches the filter
        // RouteActivity uses when listing routes.
        if (routeTable.getVersion() > 1)
            values.put("app_id", new Settings().getAppId(context));
        routeTable.insert(values);
        // The row with the highest id is taken as the route just inserted, and its id links the
        // points.
        SparseArray<HashMap<String, String>> last = routeTable.select(new String[]{"id"}, "id DESC");
        routeTable.closeDatabase();
        // With no points, or no row read back, the route row stays without any points.
        if (last == null || last.size() == 0 || points == null)
            return;
        RoutePointSaver saver = new RoutePointSaver(context);
        for (Object point : points)
            saver.addRoutePoint(String.valueOf(point instanceof Map ? ((Map) point).get("server_id") : point), last.get(0).get("id"));
    }
}
