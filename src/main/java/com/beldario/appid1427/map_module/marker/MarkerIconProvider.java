/*
 * Picks the marker icon for a point from the kind of activity hosting the map. Route maps get a
 * drawn circle numbered with the point's my_order plus one. Favorite maps get a circle with the
 * name of the route the point's server_id belongs to. All other maps get the favorite, recommended
 * or plain drawable. Drawn markers are circles in the title color with white centered text, and
 * getMarkerBitmap converts any chosen drawable into a Bitmap.
 */
package com.beldario.appid1427.map_module.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.RoutePointsTable;
import com.beldario.appid1427.database.RouteTable;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.map_module.FavoriteMapActivity;
import com.beldario.appid1427.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1427.map_module.route.RouteMapActivity;

import java.util.HashMap;

public class MarkerIconProvider {
    Context context;
    final String tag = "MarkerIconHelper";
    ColorsManager colorsManager;

    public MarkerIconProvider(Context context) {
        this.context = context;
        this.colorsManager = new ColorsManager(context);
    }

    /**
     * A BitmapDrawable gives its own bitmap. Any other drawable is drawn onto a new ARGB_8888
     * bitmap at its intrinsic width and height.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap mutableBitmap;
        if(drawable instanceof BitmapDrawable) {
            mutableBitmap = ((BitmapDrawable) drawable).getBitmap();
        }else {
            mutableBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mutableBitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return mutableBitmap;
    }
    private Drawable getDrawable(int res_id){
        return context.getResources().getDrawable(res_id);
    }

    /**
     * Both bitmap sides come from width: 36 dp gives a 36 dp square with an 18 dp radius circle,
     * and the height argument is not read. Null text is drawn as an empty string.
     */
    private Drawable createTextMarker(String text, int width, int height){
        if(text==null)
            text = "";
        float px_width = Helper.dipToPixels(context, width);
        float px_height = Helper.dipToPixels(context, width);
        // A 3 dp shift puts the text baseline below the center, so the glyphs sit near the middle
        // of the circle.
        float px_shife = Helper.dipToPixels(context, 3);


        Bitmap myBitmap = Bitmap.createBitmap((int)px_width,(int)px_height,Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);
        Paint paint = new Paint();

        paint.setAntiAlias(true);

        paint.setColor(colorsManager.getTitleColor());


        /////////////CIRCLE//////////////////////
        paint.setStyle(Paint.Style.FILL);
        // Center and radius are both half the width, so the circle touches all four edges.
        myCanvas.drawCircle((int)px_width/2f, (int)px_width/2f, (int)px_width/2f, paint);
        /////////////CIRCLE//////////////////////

        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // The text size is 18 raw pixels, not scaled by screen density.
        paint.setTextSize(18);
        paint.setTextAlign(Paint.Align.CENTER);

        ////////////TEXT//////////////////////
        myCanvas.drawText(text, (int)px_width/2f, (int)px_height/2f+(int)px_shife, paint);

        return new BitmapDrawable(context.getResources(), myBitmap);

    }


    /**
     * Favorite takes precedence over recommended. Missing or unparseable values count as 0, so
     * favorite "1" with recommended "1" gives the favorite icon, and "abc" gives the plain one.
     */
    private Drawable getIconForPoint(HashMap<String, String> properties){
        Drawable d = null;
        int favorite = 0;
        int recommended = 0;
        Object favorite_obj = properties.get("favorite");
        Object recommended_obj = properties.get("recommended");
        if(favorite_obj != null){
            try {
                favorite = Integer.parseInt(favorite_obj.toString());
            }catch (Exception e){}
        }

        if(recommended_obj != null){
            try {
                recommended = Integer.parseInt(recommended_obj.toString());
            }catch (Exception e){}
        }

        if(favorite == 1)
            d = getDrawable(R.drawable.ic_map_point_favorite);
        else if(recommended == 1)
            d = getDrawable(R.drawable.icon_map_recommended);
        else
            d = getDrawable(R.drawable.ic_map_point);
        return d;
    }

    /**
     * Finds the first route point with this server_id, then that point's map_id, then the route
     * name in RouteTable with that id, and draws the name in upper case. Points on no route fall
     * back to the favorite or plain drawable.
     */
    private Drawable getFavoriteRouteIcon(HashMap<String, String> properties){
        Drawable d = null;
        int favorite = 0;
        Object favorite_obj = properties.get("favorite");
        Object server_id_obj = properties.get("server_id");

        if(favorite_obj != null){
            try {
                favorite = Integer.parseInt(favorite_obj.toString());
            }catch (Exception e){}
        }


        RoutePointsTable routePointsTable = new RoutePointsTable(context);
        // The table is created first, so the select below has a table to read even when no route
        // was ever stored.
        routePointsTable.createTableIfNotExists();

        if(server_id_obj!=null){
            String server_id = server_id_obj.toString();
            SparseArray<HashMap<String,String>> dataRoutePoints = routePointsTable.select(
                    new String[]{"map_id"},
                    "server_id=?",
                    new String[]{server_id}
            );


            if(dataRoutePoints.size() > 0){
                String map_id = dataRoutePoints.get(0).get("map_id");

                RouteTable routeTable = new RouteTable(context);
                SparseArray<HashMap<String, String>> dataRoute = routeTable.select(
                        new String[]{"name"},
                        "id=?",
                        new String[]{map_id}
                );
                routeTable.closeDatabase();

                String route_name = dataRoute.get(0).get("name").toUpperCase();
                d = createTextMarker(route_name,36,26);
            }
        }
        routePointsTable.closeDatabase();
        if(d == null){
            if(favorite == 1){
                d = getDrawable(R.drawable.ic_map_point_favorite);
            }else
                d = getDrawable(R.drawable.ic_map_point);
        }

        return d;
    }
    /**
     * my_order is shown one-based: a stored 0 draws "1", and an unparseable value also draws "1".
     * The lookup needs both server_id and map_id. Otherwise, or when no row matches, the favorite
     * or plain drawable is used.
     */
    private Drawable getRouteOrderIcon(HashMap<String, String> properties){
        Drawable d = null;
        int favorite = 0;
        Object favorite_obj = properties.get("favorite");
        Object server_id_obj = properties.get("server_id");
        Object map_id_obj = properties.get("map_id");

        if(favorite_obj != null){
            try {
                favorite = Integer.parseInt(favorite_obj.toString());
            }catch (Exception e){}
        }

        RoutePointsTable routePointsTable = new RoutePointsTable(context);

        if(server_id_obj!=null && map_id_obj!=null){
            String server_id = server_id_obj.toString();
            String map_id = map_id_obj.toString();
            SparseArray<HashMap<String, String>> dataOrder = routePointsTable.select(
                    new String[]{"my_order"},
                    "server_id=? AND map_id=?",
                    new String[]{server_id,map_id}
            );

            if(dataOrder.size()>0){
                Log.d(tag,"My order= " + dataOrder.get(0).get("my_order"));
                int my_order = 0;
                try {
                    my_order = Integer.parseInt(dataOrder.get(0).get("my_order"));
                }catch (Exception e){}

                my_order++;

                d = createTextMarker(my_order + "",26,26);
            }
        }

        routePointsTable.closeDatabase();
        if(d == null){
            if(favorite == 1){
                d = getDrawable(R.drawable.ic_map_point_favorite);
            }else
                d = getDrawable(R.drawable.ic_map_point);
        }
        return d;
    }

    /**
     * RouteMapActivity is tested before the favorite map types, so a context matching several of
     * these checks gets the route order icon.
     */
    public Drawable getMarkerIcon(HashMap<String, String> properties) {
        Drawable d = null;
        if(context instanceof RouteMapActivity)
            d = getRouteOrderIcon(properties);
        else if(context instanceof FavoriteRouteMapActivity || context instanceof FavoriteMapActivity)
            d = getFavoriteRouteIcon(properties);
        else
            d = getIconForPoint(properties);
        return d;
    }


    public Bitmap getMarkerBitmap(HashMap<String, String> properties){
        return toBitmap(getMarkerIcon(properties));
    }

}
