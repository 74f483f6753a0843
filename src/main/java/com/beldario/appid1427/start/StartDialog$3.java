package com.beldario.appid1427.start;

import android.content.DialogInterface;

class StartDialog$3
  implements DialogInterface.OnClickListener
{

  final StartDialog owner;

  final String value;

  StartDialog$3(StartDialog startDialog, String paramString)
  {
    this.owner = startDialog;
    this.value = paramString;
  }

  /**
   * Dismisses the dialog first, then applies the stored value to the host's current selection.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.owner.dialog.dismiss();
    this.owner.host.applySelection(this.owner.host.selection, this.value);
  }
}
