package com.beldario.appid1427.map_module;

import android.content.Context;

/**
 * Brings the favourites map and list in line with the stars after one was set or cleared.
 */
public class FavoriteHelper {
    final Context context;

    public FavoriteHelper(Context context) {
        this.context = context;
    }

    public void refresh() {
        if (context instanceof FavoriteMapActivity) {
            BaseMapActivity activity = (BaseMapActivity) context;
            activity.refreshVisibleMap();
            // the list shown gets the new rows (a list being built gets them itself)
            if (activity.listAdapter instanceof MarkerListAdapter)
                ((MarkerListAdapter) activity.listAdapter).setMarkers(new MapHelper().sortByDistance(activity.locationProvider.getLocation(), activity.mapItems));
        }
    }
}
