/*
 * Marker that carries its point's data and reports taps to the fragment. A tap on the icon selects
 * the point. A tap elsewhere resets the host's info state when an info window helper exists, and
 * gives the previously selected marker its normal icon again.
 */
package com.beldario.appid1427.map_module;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.overlay.Marker;

class PointMarker extends Marker {

    final OsmMapFragment fragment;
    final Context context;
    final HashMap pointData;

    PointMarker(OsmMapFragment fragment, LatLong position, Bitmap bitmap, int horizontalOffset, int verticalOffset, Context context, HashMap pointData){
        super(position, bitmap, horizontalOffset, verticalOffset);
        this.fragment=fragment;
        this.context = context;
        this.pointData=pointData;
    }

    /**
     * The marker's bounds are checked against the tap. A hit returns true; a miss returns false,
     * so other layers may also receive the tap.
     */
    public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {

        if(contains(viewPosition, tapPoint)) {

            fragment.selectMarker(context, this, pointData);

            return true;
        }else {
            if (((BaseMapActivity) fragment.context).infoWindowHelper!=null) {
                Log.d("MapOsmForgeFragment", "Info window HELPER status = " + ((BaseMapActivity) fragment.context).infoWindowHelper);
                fragment.resetMapState();
            }
            // The normal icon comes from the provider using the stored point data, and the new
            // bitmap's reference count is raised before it is set.
            if(fragment.selectedMarker!=null && fragment.selectedPointData!=null){
                Drawable drawable = fragment.markerIconProvider.getMarkerIcon(fragment.selectedPointData);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    fragment.selectedBitmap=AndroidGraphicFactory.convertToBitmap(drawable);
                    fragment.selectedBitmap.incrementRefCount();
                    fragment.selectedMarker.setBitmap(fragment.selectedBitmap);
                }
                ((BaseMapActivity) context).offlineMapFragment.mapView.getLayerManager().redrawLayers();
            }
            Log.d("MapOsmForgeFragment", "NO point viewPosition= "+ viewPosition.toString());
            Log.d("MapOsmForgeFragment", "NO point tapPoint= "+ tapPoint.toString());
            return false;
        }
    }
}
