/*
 * Handles taps that miss every marker by asking the hosting BaseMapActivity to reload its map
 * data.
 */
package com.beldario.appid1427.map_module;

import android.content.Context;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Top overlay of the raster map: a tap beside every marker closes the info panel.
 */
public class PositionOverlay extends Overlay {
    final Context context;

    public PositionOverlay(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        // A tap on any marker is left to that marker's own handler.
        for (Overlay overlay : mapView.getOverlays())
            if (overlay instanceof MarkerOverlay && ((MarkerOverlay) overlay).hit(event, mapView))
                return false;
        if (context instanceof BaseMapActivity)
            ((BaseMapActivity) context).reloadMapData();
        // The tap is never consumed here.
        return false;
    }
}
