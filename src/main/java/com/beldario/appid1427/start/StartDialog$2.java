package com.beldario.appid1427.start;

import android.content.DialogInterface;

class StartDialog$2
  implements DialogInterface.OnClickListener
{

  final StartDialog owner;

  StartDialog$2(StartDialog startDialog)
  {
    this.owner = startDialog;
  }

  /**
   * Tells the host to skip the selection, without dismissing explicitly.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.owner.host.skipSelection();
  }
}
