package com.beldario.appid1427.map_module;

import android.content.Context;

/**
 * Brings the favourites map in line with the stars after one was set or cleared.
 */
public class FavoriteHelper {
    final Context context;

    public FavoriteHelper(Context context) {
        this.context = context;
    }

    public void refresh() {
        if (context instanceof FavoriteMapActivity)
            ((BaseMapActivity) context).refreshVisibleMap();
    }
}
