/*
 * Shows one route's points as list rows and lets the user reorder or delete them, writing the
 * changes to RoutePointsTable. Each row's up and down buttons swap two ids in the ids array.
 * saveOrder then writes each array index back as that point's my_order, reloads points from the
 * hosting RouteMapActivity and refreshes the map. A long press removes a point and renumbers the
 * rest the same way. highlightOrder carries the moved point's new order into the next getView
 * pass, so that row flashes lavender after the list redraws.
 */
package com.beldario.appid1427.map_module.route;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.RoutePointsTable;
import com.beldario.appid1427.map_module.contact_page.RouteContactActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RouteDayAdapter extends BaseAdapter {

    final String tag = "RouteItemsAdapter";
    Context context;
    /**
     * Rows are read with points.get(i) for i from 0 to size - 1, so the keys are expected to run
     * 0..n-1 in display order.
     */
    SparseArray<HashMap<String, String>> points;
    TextView nameView;
    TextView orderView;
    TextView fromView;
    TextView toView;
    TextView distanceView;
    /**
     * Point ids in display order. Swaps and deletes index it by a row's my_order, so it relies on
     * each my_order equalling its index here, which saveOrder restores by writing 0..n-1.
     */
    String ids[];
    LinearLayout fromToLayout;
    ImageView iconView;
    ImageView upButton;
    ImageView downButton;

    /**
     * -1 means no row to highlight; any other value is the my_order of the row to flash on the
     * next redraw.
     */
    int highlightOrder = -1;

    /**
     * The context must be a RouteMapActivity, because reload and the button handlers cast it to
     * call getRoutePoints and refreshMap.
     */
    RouteDayAdapter(Context context, SparseArray<HashMap<String, String>> points) {
        this.context = context;
        this.points = points;
        loadIds();
    }

    /**
     * Removes only the database row; the ids array and points are left for the caller to rebuild
     * and renumber.
     */
    final void deletePoint(String id) {

        RoutePointsTable routePointsTable = new RoutePointsTable(context);
        routePointsTable.delete("id=?", new String[]{id});
        routePointsTable.closeDatabase();

    }

    /**
     * Stores each id's index in ids as its my_order, so the array order becomes the saved order.
     * It then reloads points from the activity.
     */
    final void saveOrder() {

        RoutePointsTable routePointsTable = new RoutePointsTable(context);

        for (int i = 0; i < ids.length; i++) {

            ContentValues contentValues = new ContentValues();
            contentValues.put("my_order", i);
            Log.d(tag, "new stack= " + ids[i]);
            routePointsTable.update(contentValues, "id=?", new String[]{ids[i]});

        }

        routePointsTable.closeDatabase();

        reload();
    }

    /**
     * Rebuilds ids from the current points, so its length always follows points.size(); an empty
     * points map gives an empty array.
     */
    final void loadIds() {

        ids = new String[points.size()];

        for (int i = 0; i < points.size(); i++) {

            HashMap<String, String> point = points.get(i);
            Log.d(tag, "stack= " + point.get("id"));
            Log.d(tag, "my_order= " + point.get("my_order"));
            ids[i] = point.get("id");

        }

    }

    /**
     * Replaces points with the activity's fresh list but does not rebuild ids; the button handlers
     * call loadIds themselves before each swap.
     */
    public void reload() {
        points = ((RouteMapActivity) context).getRoutePoints();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return points.size();
    }

    /**
     * No item or id is exposed; row data is read straight from points inside getView.
     */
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

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row keeps its old state, so each view below is set both ways (VISIBLE or
        // GONE/INVISIBLE) rather than only when needed.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.route_day_item, parent, false);

        }

        final HashMap<String, String> point = points.get(position);

        if (point != null) {

            // my_order must parse as an integer; a missing or non-numeric value throws here.
            final int order = Integer.parseInt(point.get("my_order"));

            fromToLayout = (LinearLayout) convertView.findViewById(R.id.route_day_from_to);

            iconView = (ImageView) convertView.findViewById(R.id.route_day_icon);
            String icon_url = point.get("icon_url");

            // A null or empty URL hides the icon; otherwise Picasso shows the placeholder while it
            // loads the image.
            if (icon_url != null && !icon_url.equals("")) {

                iconView.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(icon_url)
                        .placeholder(R.drawable.ic_noimage_small)
                        .into(iconView);

            } else {

                iconView.setVisibility(View.GONE);

            }

            final LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.route_day_order_main);

            // Only the row whose my_order matches the pending highlight flashes, and only once,
            // because highlightOrder is cleared straight after.
            if (highlightOrder != -1 && highlightOrder == order) {

                layout.setBackgroundColor(context.getResources().getColor(R.color.Lavender));

                // Restores the normal clickable background after one second; the row was painted
                // lavender just before this.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            layout.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
                        } else {
                            layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
                        }
                    }
                }, 1000);

                highlightOrder = -1;

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
                } else {
                    layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
                }
            }

            upButton = (ImageView) convertView.findViewById(R.id.route_day_order_up);

            // The first row has nothing above it, so its up button is hidden but still takes
            // space, keeping the rows aligned.
            if (position == 0)
                upButton.setVisibility(View.INVISIBLE);
            else
                upButton.setVisibility(View.VISIBLE);

            upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layout.setBackgroundColor(context.getResources().getColor(R.color.Lavender));
                    // Row 0 cannot move up, so the lavender tint stays and nothing is posted. The
                    // one-second delay keeps the tint visible before the swap is saved and the
                    // list redraws.
                    if (order > 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // After the swap this point's order is order - 1, so that is the
                                // row to flash once the list redraws.
                                highlightOrder = order - 1;

                                Log.d(tag, "orderChanged= " + highlightOrder);
                                Log.d(tag, "currentOrder= " + order);

                                // Refreshes ids from the current points before swapping. For
                                // example, moving order 2 up swaps ids[1] and ids[2], and
                                // saveOrder then stores 1 and 2 for them.
                                loadIds();

                                Log.d(tag, "stack.length= " + ids.length);

                                String temp = ids[order - 1];
                                ids[order - 1] = ids[order];
                                ids[order] = temp;

                                saveOrder();

                                ((RouteMapActivity) context).refreshMap();

                            }
                        }, 1000);
                    }
                }
            });

            downButton = (ImageView) convertView.findViewById(R.id.route_day_order_down);

            // The last row has no successor, so its down button is hidden.
            if (position + 1 == points.size())
                downButton.setVisibility(View.INVISIBLE);
            else
                downButton.setVisibility(View.VISIBLE);

            downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layout.setBackgroundColor(context.getResources().getColor(R.color.Lavender));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The bound is checked against ids as it stands when the delayed task
                            // runs. For example, with 3 points, order 2 fails because 3 < 3 is
                            // false, and nothing changes.
                            if (order + 1 < ids.length) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    layout.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
                                } else {
                                    layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
                                }

                                // The moved point ends up at order + 1. For example, order 0 with
                                // ids [a,b,c] becomes [b,a,c], and saveOrder then stores b→0 and
                                // a→1.
                                highlightOrder = order + 1;

                                loadIds();

                                String temp = ids[order + 1];
                                ids[order + 1] = ids[order];
                                ids[order] = temp;

                                saveOrder();

                                ((RouteMapActivity) context).refreshMap();
                            }
                        }
                    }, 1000);

                }
            });

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, RouteContactActivity.class);
                    // The point id is passed as an Integer, so the stored id must be numeric or
                    // Integer.valueOf throws.
                    intent.putExtra("id", Integer.valueOf(point.get("id")));
                    intent.putExtra("map_id", point.get("map_id"));
                    context.startActivity(intent);

                }
            });

            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.default_delete) + "?");

                    builder.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // ids is refilled only if it is empty. Otherwise the array kept from
                            // the last swap or delete is used, and ids[order] picks the point to
                            // delete.
                            if (ids == null || ids.length == 0) {
                                loadIds();
                            }

                            deletePoint(ids[order]);

                            // The new array is one shorter. The loop keeps every id that differs
                            // from the deleted one, in its old order.
                            String ids_tmp[] = new String[ids.length - 1];
                            int id_key = 0;

                            for (int i = 0; i < ids.length; i++) {

                                String value = ids[i];

                                Log.d(tag, "i= " + i);
                                Log.d(tag, "value= " + value);

                                // ids[order] is read again on each pass. ids is not changed inside
                                // the loop, so every pass compares against the same deleted id.
                                if (!value.equals(ids[order])) {

                                    Log.d(tag, "new i= " + i);
                                    Log.d(tag, "new value= " + value);

                                    ids_tmp[id_key] = value;
                                    id_key++;

                                }

                            }

                            ids = ids_tmp;

                            // Renumbers the remaining points 0..n-1. For example, deleting order 1
                            // from [a,b,c] leaves [a,c], which is saved as a→0 and c→1.
                            saveOrder();

                            // points was replaced by saveOrder's reload, so ids is rebuilt from it
                            // to match the new rows.
                            loadIds();
                            ((RouteMapActivity) context).refreshMap();
                        }
                    });
                    builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.show();

                    return true;
                }
            });

            orderView = (TextView) convertView.findViewById(R.id.route_day_order);
            // my_order is zero-based; the label is one-based.
            orderView.setText((order + 1) + "");

            nameView = (TextView) convertView.findViewById(R.id.route_day_name);
            nameView.setText(point.get("name"));

            fromView = (TextView) convertView.findViewById(R.id.route_day_from);
            // The from and to labels name this leg, from this point's number to the next one. For
            // example, order 0 shows 1 → 2.
            fromView.setText((order + 1) + "");

            toView = (TextView) convertView.findViewById(R.id.route_day_to);
            toView.setText((order + 2) + "");

            distanceView = (TextView) convertView.findViewById(R.id.route_day_distance);

            /*Вычисляем расстояние между точками на текущем участке*/
            double distance = 0;

            try {

                // The distance is shown in metres. A missing or unparsable value leaves 0 and
                // shows "0".
                distance = Double.parseDouble(point.get("distance"));

            } catch (Exception e) {

            }

            // At most two decimals with no trailing zeros. For example, 1234.567 becomes "1234.57"
            // and 200.0 becomes "200".
            String distance_str = new DecimalFormat("#.##").format(distance);
            // Only points that have a successor show the leg layout; the last point has no next
            // leg, so it is hidden and its text cleared.
            if (order + 1 < points.size()) {

                fromToLayout.setVisibility(View.VISIBLE);
                distanceView.setText(distance_str + " m.");

            } else {

                fromToLayout.setVisibility(View.GONE);
                distanceView.setText("");

            }

        }
        return convertView;
    }
}
