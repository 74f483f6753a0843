/*
 * Lists routes and shows each route's number of points, total distance and estimated car and
 * walking times. For each row, getView queries RoutePointsTable for the points whose map_id equals
 * the route's id. It counts them, sums their distance values in metres, formats the sum in
 * kilometres, and passes that string to showTimes. showTimes writes to carTimeView and
 * footTimeView, which getView sets for the current row just before the call.
 */
package com.beldario.appid1427.map_module.route;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.RoutePointsTable;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RouteSummaryAdapter extends BaseAdapter {

    Context context;
    SparseArray<HashMap<String, String>> routes;
    TextView nameView;
    TextView pointsView;
    TextView distanceView;
    /**
     * Shared with showTimes, which fills whichever row getView last bound; these are null until
     * the first row is drawn.
     */
    TextView carTimeView;
    TextView footTimeView;

    public RouteSummaryAdapter(Context context, SparseArray<HashMap<String, String>> routes) {
        this.context = context;
        this.routes = routes;
    }

    @Override
    public int getCount() {
        return routes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Takes the already formatted kilometre string, not a number, so it must undo the format
     * before computing.
     */
    private void showTimes(String distance) {

        double distance_double = 0;

        try {

            // DecimalFormat follows the default locale and may use a comma as the decimal mark, so
            // the comma is turned back into a point before parsing.
            distance_double = Double.parseDouble(distance.replace(",", "."));

        } catch (Exception e) {

        }

        String car_time = "-:--";
        String foot_time = "-:--";

        // A zero or unparsable distance leaves both times as "-:--".
        if (distance_double != 0) {

            // speeds in km/h, distance in km
            double speed_car = 40;
            double speed_foot = 5;

            // Minutes at a fixed 40 km/h by car and 5 km/h on foot. For example, 12.5 km gives
            // 18.75 and 150 minutes.
            double car = distance_double / speed_car * 60;
            double foot = distance_double / speed_foot * 60;

            // Splits whole minutes into hours and zero-padded minutes. For example, 18.75 shows
            // "0:18" and 150 shows "2:30".
            car_time = String.format("%d:%02d", (int) car / 60, (int) car % 60);
            foot_time = String.format("%d:%02d", (int) foot / 60, (int) foot % 60);

        }

        if (carTimeView != null)
            carTimeView.setText(car_time);
        if (footTimeView != null)
            footTimeView.setText(foot_time);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.route_item, parent, false);

        }

        HashMap<String, String> route = routes.get(position);

        if (route != null) {

            nameView = (TextView) convertView.findViewById(R.id.route_item_name);
            nameView.setText(route.get("name"));

            carTimeView = (TextView) convertView.findViewById(R.id.route_item_car_time);
            footTimeView = (TextView) convertView.findViewById(R.id.route_item_foot_time);

            String route_id = route.get("id");
            RoutePointsTable routePointsTable = new RoutePointsTable(context);

            // If the points table does not exist, the database is only closed, and the counter,
            // distance and time views keep whatever they held.
            if (routePointsTable.isTableExists()) {

                String[] columns = {"id", "distance"};

                SparseArray<HashMap<String, String>> points = routePointsTable.select(columns, "map_id=?", new String[]{route_id});
                routePointsTable.closeDatabase();

                pointsView = (TextView) convertView.findViewById(R.id.route_item_points_counter);

                if (points != null) {

                    pointsView = (TextView) convertView.findViewById(R.id.route_item_points_counter);
                    pointsView.setText(points.size() + "");

                    Double sum_distance = 0.0;

                    for (int i = 0; i < points.size(); i++) {

                        HashMap<String, String> point = points.get(i);
                        try {
                            sum_distance += Double.parseDouble(point.get("distance"));
                        } catch (Exception e) {
                            // Summing stops at the first distance that does not parse, so later
                            // legs are left out of the total.
                            break;
                        }

                    }

                    distanceView = (TextView) convertView.findViewById(R.id.route_item_distance);

                    // Converts metres to kilometres with at most two decimals. For example, 12500
                    // m becomes "12.5".
                    String sum_distance_str = new DecimalFormat("#.##").format(sum_distance / 1000);
                    showTimes(sum_distance_str);
                    distanceView.setText(sum_distance_str + " km");

                } else {
                    // With no result set, only the counter is reset; distance and times are not
                    // updated.
                    pointsView.setText("0");
                }
            } else {

                routePointsTable.closeDatabase();

            }

        }

        return convertView;
    }
}
