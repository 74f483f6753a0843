/*
 * Handles clicks on the fragment's buy button by calling buyOrShowPremium on the billing helper of
 * the fragment's map activity.
 */
package com.beldario.appid1427.map_module;

import android.view.View;

class BuyClickListener implements android.view.View.OnClickListener {
    final MapOsmDroidFragment fragment;

    BuyClickListener(MapOsmDroidFragment mapfragment) {
        this.fragment = mapfragment;

    }

    public void onClick(View view) {
        fragment.mapActivity.billingHelper.buyOrShowPremium();
    }
}
