/*
 * Registers a contact name and email with a remote contact endpoint. The send button runs three
 * checks in order: both fields non-empty, then an "@" in the email, then submitContact.
 * submitContact copies the field text on the UI thread, posts a form with OkHttp from an
 * AsyncTask, and turns the outcome into a dialog. Success shows a message whose OK button closes
 * the screen; any failure shows a network error and leaves the form filled. The layout is inflated
 * into the inherited drawer, and analytics go through the inherited tracker.
 */
package com.beldario.appid1427.map_module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.helper.SubActivity;
import com.google.analytics.tracking.android.MapBuilder;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Locale;

public class AddYourCompanyActivity extends SubActivity {
    final String tag = "AddYourCompanyActivity";
    EditText nameEdit;
    EditText emailEdit;

    /**
     * Its OK button only dismisses the dialog, so the user stays on the form and can retry.
     */
    final void showNetworkError() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.network_error));
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

    /**
     * finish runs only when OK is tapped, so the screen stays open until the message is
     * acknowledged.
     */
    final void showRegisteredMessage() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.you_are_registered_check_your_email));
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alert.show();
    }

    /**
     * The field text and app id are read here, before the task starts, and captured as finals,
     * because views must not be read from the background thread.
     */
    final void submitContact() {
        Settings settings = new Settings();
        final String appId = settings.getAppId(this);
        final String name = nameEdit.getText().toString();
        final String email = emailEdit.getText().toString();
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... voids) {
                OkHttpClient okClient = new OkHttpClient();
                // Four form-encoded fields; lang is the ISO 639 language code of the device
                // locale, for example "en".
                RequestBody formBody = new FormEncodingBuilder().add("name", name).add("email", email).add("app_id", appId).add("lang", Locale.getDefault().getLanguage()).build();
                Request request = new Request.Builder().url("http://api.example/contactUs/api/contactSender").post(formBody).build();
                try {
                    Response response = okClient.newCall(request).execute();
                    Log.d("AddYourCompanyActivity", "response.message() = " + response.message());
                    Log.d("AddYourCompanyActivity", "response.body() = " + response.body());
                    // isSuccessful is true only for HTTP codes 200 to 299, so a 500 reply also
                    // leads to the network-error dialog.
                    return Boolean.valueOf(response.isSuccessful());
                } catch (IOException e) {
                }
                // Reached only when the call throws IOException, such as when there is no
                // connection.
                return Boolean.valueOf(false);
            }

            // Runs on the UI thread after doInBackground returns, which is why it can show
            // dialogs.
            protected void onPostExecute(Boolean success) {
                if (success.booleanValue()) {
                    showRegisteredMessage();
                } else {
                    showNetworkError();
                }
            }
        }.execute(new Void[0]);
    }

    final boolean areFieldsEmpty() {
        // True if either field is exactly empty; text of only spaces counts as filled.
        return (emailEdit.getText().toString().equals("")) || (nameEdit.getText().toString().equals(""));
    }

    final boolean isEmailValid() {
        // A loose check: "a@b" passes, "ab" fails, and "@" alone passes.
        return emailEdit.getText().toString().contains("@");
    }

    final void showAllFieldsRequired() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.all_fields_required));
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

    final void showInvalidEmail() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Invalid email");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.addyourcompany, null, false);
        // Index 0 puts this screen's content ahead of the drawer's other children.
        mDrawer.addView(content, 0);
        this.easyTracker.send(MapBuilder.createEvent("add your company", "loads counter", "loads", null).build());
        ColorsManager colorsManager = new ColorsManager(this);
        emailEdit = (EditText) findViewById(R.id.addyourcompany_edittext);
        nameEdit = (EditText) findViewById(R.id.addyourcompany_name_et);
        Button sendButton = (Button) findViewById(R.id.addyourcompany_send);
        sendButton.setBackgroundColor(colorsManager.getTitleColor());
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (areFieldsEmpty()) {
                    showAllFieldsRequired();
                } else if (!isEmailValid()) {
                    showInvalidEmail();
                } else {
                    easyTracker.send(MapBuilder.createEvent("add your company", "send press", emailEdit.getText().toString(), null).build());
                    submitContact();
                }
            }
        });
    }

    public void setActionBarTitle() {
    }
}
