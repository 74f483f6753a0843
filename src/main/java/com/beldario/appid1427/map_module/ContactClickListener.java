/*
 * Opens the contact screen for a route stop, passing the stop's id as an Integer and its map_id as
 * a String.
 */
package com.beldario.appid1427.map_module;

import android.content.Intent;
import android.view.View;

import com.beldario.appid1427.map_module.contact_page.RouteContactActivity;

class ContactClickListener implements View.OnClickListener
{
    final InfoWindowHelper owner;

    ContactClickListener(InfoWindowHelper infoWindowHelper)
    {
        owner = infoWindowHelper;
    }

    public void onClick(View view)
    {
        Intent intent = new Intent(owner.activity, RouteContactActivity.class);
        // Integer.valueOf throws NumberFormatException when id is absent or not a whole number.
        intent.putExtra("id", Integer.valueOf(owner.info.get("id")));
        intent.putExtra("map_id", owner.info.get("map_id"));
        owner.activity.startActivity(intent);
    }
}
