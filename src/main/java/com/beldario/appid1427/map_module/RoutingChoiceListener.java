/*
 * Starts routing with the mode picked in the travel-mode chooser: item 0 is on foot, and any other
 * item is by car.
 */
package com.beldario.appid1427.map_module;

import android.content.DialogInterface;
import android.util.Log;

class RoutingChoiceListener implements DialogInterface.OnClickListener {
    final RoutingClickListener owner;

    RoutingChoiceListener(RoutingClickListener listener)
    {
        owner = listener;
    }

    public void onClick(DialogInterface dialog, int i) {
        Log.d("InfoWindowHelper", "i= " + i);

        if (i == 0) {
            owner.owner.startRouting(owner.manager, "foot");
            // Tapping a single-choice item does not close the dialog, so it is dismissed here.
            owner.dialog.dismiss();
        } else {
            owner.owner.startRouting(owner.manager, "car");
            owner.dialog.dismiss();
        }
    }
}
