/*
 * Lets the user type an app id, saves it under the APP_ID preference and starts StartActivity with
 * is_need_easymap_activity set, so the start sequence runs again for that id.
 */
package com.beldario.appid1427.start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.MyPreferencesManager;

public class EnterAppIdActivity extends Activity {

    final String logTag = "EnterAppIdActivity";
    EditText appIdEditText;
    AlertDialog.Builder dialogBuilder;

    @Override

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 14 and up, the action bar is hidden before setContentView. On API 11 exactly, it
        // is hidden after. getActionBar only exists from API 11, so older versions skip both
        // calls.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            getActionBar().hide();
        }

    	setContentView(R.layout.enter_app_id);
        if(android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB){
            getActionBar().hide();
        }

        appIdEditText = (EditText) findViewById(R.id.enter_app_id_editText);
        dialogBuilder = new AlertDialog.Builder(this);

        Button enterAppIdButton = (Button) findViewById(R.id.enter_app_id_button);
            enterAppIdButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The text is saved exactly as typed, with no trimming or checks, so an empty
                    // field stores an empty id.
                    String appId = appIdEditText.getText().toString();
                    MyPreferencesManager myPreferencesManager = new MyPreferencesManager(
							EnterAppIdActivity.this);
                    myPreferencesManager.saveStringPreferences("APP_ID", appId);

                    Intent enterAppIdIntent = new Intent(EnterAppIdActivity.this, StartActivity.class);
                    enterAppIdIntent.putExtra("is_need_easymap_activity", true);
                    // This activity is not finished, so pressing back later returns to the id
                    // entry screen.
                    startActivity(enterAppIdIntent);
                }
            });
    }

}
