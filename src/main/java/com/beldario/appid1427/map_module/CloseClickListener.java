/*
 * Closes the hosting map activity when the info window's cancel button is pressed, without setting
 * any result.
 */
package com.beldario.appid1427.map_module;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
    final InfoWindowHelper owner;

    CloseClickListener(InfoWindowHelper infoWindowHelper)
    {
        owner = infoWindowHelper;
    }

    public void onClick(View view)
    {
        owner.activity.finish();
    }
}
