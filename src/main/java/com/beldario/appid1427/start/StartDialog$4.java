package com.beldario.appid1427.start;

import android.content.DialogInterface;

class StartDialog$4
  implements DialogInterface.OnClickListener
{

  final StartDialog owner;

  StartDialog$4(StartDialog startDialog)
  {
    this.owner = startDialog;
  }

  /**
   * Dismisses the dialog before passing the decline to the owner.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.owner.dialog.dismiss();
    this.owner.handleDecline();
  }
}
