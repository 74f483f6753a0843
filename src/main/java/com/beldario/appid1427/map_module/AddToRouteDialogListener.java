/*
 * Receives the OK press of the "already added" notice and does nothing, so pressing it only closes
 * that dialog.
 */
package com.beldario.appid1427.map_module;

import android.content.DialogInterface;

class AddToRouteDialogListener implements android.content.DialogInterface.OnClickListener
{
    final AddToRouteClickListener owner;

    AddToRouteDialogListener(AddToRouteClickListener listener)
    {
        owner = listener;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
