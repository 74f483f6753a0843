package com.beldario.appid1427.start;

import android.content.DialogInterface;

class StartDialog$1
  implements DialogInterface.OnClickListener
{

  final StartDialog owner;

  final String value;

  StartDialog$1(StartDialog startDialog, String paramString)
  {
    this.owner = startDialog;
    this.value = paramString;
  }

  /**
   * Applies this button's stored value to the host's current selection, without dismissing the
   * dialog here.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.owner.host.applySelection(this.owner.host.selection, this.value);
  }
}
