/*
 * Handles a long press on a route stop's order badge by asking for confirmation to delete it. OK
 * goes to RemoveStopConfirmListener, which reads this listener's index, view and map; Cancel does
 * nothing.
 */
package com.beldario.appid1427.map_module;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1427.R;

class StopLongClickListener implements View.OnLongClickListener
{
    /**
     * Position of the stop in stopIds, captured when the window was shown.
     */
    final int index;
    final InfoWindowHelper owner;
    final View view;
    final GoogleMap map;

    StopLongClickListener(InfoWindowHelper helper, int index, View view, GoogleMap map)
    {
        owner = helper;
        this.index = index;
        this.view = view;
        this.map = map;
    }

    public boolean onLongClick(View view)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(owner.activity);
        builder.setMessage(owner.activity.getString(R.string.default_delete) + "?");
        builder.setPositiveButton(owner.activity.getString(R.string.default_ok), new RemoveStopConfirmListener(this));
        builder.setNegativeButton(owner.activity.getString(R.string.default_cancel), new RemoveStopCancelListener(this));
        builder.show();
        // Returning true consumes the long press, so the badge's ordinary click handler does not
        // also run.
        return true;
    }
}
