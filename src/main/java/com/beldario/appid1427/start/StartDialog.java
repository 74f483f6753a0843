package com.beldario.appid1427.start;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.beldario.appid1427.R;

/**
 * The start's question about a newer app version (host.offeredVersion): download it (from
 * updateUrl), skip it for now, or decline it, which is not asked again for this version.
 */
class StartDialog {

  final StartLauncher host;

  final AlertDialog dialog;

  StartDialog(StartLauncher startLauncher, final String updateUrl)
  {
    this.host = startLauncher;
    AlertDialog.Builder builder = new AlertDialog.Builder(host.activity);
    builder.setMessage(R.string.start_have_update);
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.default_download, new DialogInterface.OnClickListener()
    {
      /**
       * Dismisses the dialog first, then has the host download the offered version from updateUrl.
       */
      public void onClick(DialogInterface dialogInterface, int which)
      {
        StartDialog.this.dialog.dismiss();
        StartDialog.this.host.downloadUpdate(StartDialog.this.host.offeredVersion, updateUrl);
      }
    });
    builder.setNeutralButton(R.string.default_skip, new DialogInterface.OnClickListener()
    {
      /**
       * Tells the host to skip the update, without dismissing explicitly.
       */
      public void onClick(DialogInterface dialogInterface, int which)
      {
        StartDialog.this.host.skipUpdate();
      }
    });
    builder.setNegativeButton(R.string.default_cancel, new DialogInterface.OnClickListener()
    {
      /**
       * Dismisses the dialog before passing the decline to the owner.
       */
      public void onClick(DialogInterface dialogInterface, int which)
      {
        StartDialog.this.dialog.dismiss();
        StartDialog.this.handleDecline();
      }
    });
    this.dialog = builder.show();
  }

  /** The version is kept as answered, so the start does not ask about it again, and goes on. */
  final void handleDecline()
  {
    this.host.preferences.saveIntPreferences("account_version", this.host.offeredVersion);
    this.host.skipUpdate();
  }
}
