/*
 * Receives the Cancel press of the delete-stop confirmation and does nothing, so the stop stays in
 * place.
 */
package com.beldario.appid1427.map_module;

import android.content.DialogInterface;

class RemoveStopCancelListener implements android.content.DialogInterface.OnClickListener
{
    final StopLongClickListener owner;

    RemoveStopCancelListener(StopLongClickListener listener)
    {
        owner = listener;
    }

    public void onClick(DialogInterface dialog, int i)
    {
    }
}
