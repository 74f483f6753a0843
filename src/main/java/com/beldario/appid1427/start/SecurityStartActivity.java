/*
 * Shows a password prompt before the main menu. The entered text is compared with
 * Settings.SECURITY_START_PASSWORD; a match starts MainActivity. A mismatch shows an error dialog
 * whose only button closes it, leaving the user here to try again. MainStart.nextScreen returns
 * this screen whenever Settings.isSecurityStart is set.
 */
package com.beldario.appid1427.start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1427.MainActivity;
import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.Settings;

public class SecurityStartActivity extends Activity {

    final String logTag = "SecurityStartActivity";
    EditText passwordEditText;
    AlertDialog.Builder dialogBuilder;

    @Override

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 14 and up, the action bar is hidden before setContentView. On API 11 exactly, it
        // is hidden after. Older versions skip both calls, since getActionBar starts at API 11.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            getActionBar().hide();
        }

    	setContentView(R.layout.security_start);
        if(android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB){
            getActionBar().hide();
        }

        passwordEditText = (EditText) findViewById(R.id.security_start_editText);
        // One builder is reused for every failed attempt. Each time, its message and button are
        // set again before show creates a new dialog.
        dialogBuilder = new AlertDialog.Builder(this);

        Button startButton = (Button) findViewById(R.id.security_start_button);
            startButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    String password = passwordEditText.getText().toString();

                    // The comparison is exact and case-sensitive with no trimming, so a trailing
                    // space fails.
                    if (password.equals(Settings.SECURITY_START_PASSWORD)) {
                            Intent securityIntent = new Intent(SecurityStartActivity.this, MainActivity.class);
                            // This activity is not finished on a match, so it stays on the back
                            // stack below MainActivity.
                            startActivity(securityIntent);
                    } else {
                        dialogBuilder.setMessage(getResources().getString(R.string.security_start_error_enter));
                        // The listener is empty; the dialog closes anyway, because AlertDialog
                        // dismisses itself after any button click.
                        dialogBuilder.setPositiveButton("Закрыть",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                                        int i) {
                                    }
                                });
                        dialogBuilder.show();
                    }

                }
            });
    }

}
