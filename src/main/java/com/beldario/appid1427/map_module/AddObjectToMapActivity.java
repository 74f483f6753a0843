/*
 * Shows a form for one map object at the coordinates passed in the intent, fills its two name
 * fields from an optional GET of the intent's "url", and posts the form to the save endpoint.
 * onCreate starts the GET, wires the views and sets up the send button. handleResult receives the
 * parsed GET reply and onSendResult receives the post status. The latitude and longitude fields
 * are read once in onCreate and sent as strings with every post.
 */
package com.beldario.appid1427.map_module;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ActivityInterface;
import com.beldario.appid1427.helper.MyActivity;
import com.beldario.appid1427.helper.MyTaskGet;
import com.beldario.appid1427.helper.MyTaskPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddObjectToMapActivity extends MyActivity implements ActivityInterface {
    private final String tag = "AddObjectToMapActivity";
    EditText factNameEdit;
    EditText yurNameEdit;
    Spinner employeeSpinner;
    /**
     * Boxed doubles filled from the intent in onCreate; a missing extra becomes 0.0, so the post
     * then sends "0.0".
     */
    Double latitude;
    Double longitude;

    @Override
    public void downloadJSON() {
        // Without a "url" extra the task is built but never executed, and the form starts empty.
        String url = getIntent().getStringExtra("url");

        MyTaskGet task = new MyTaskGet(AddObjectToMapActivity.this, "AddObjectToMapActivity");
        if (url != null) {
            task.execute(new String[]{
                url
            });
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_object_data);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActionBar().hide();
        }

        downloadJSON();

        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        longitude = getIntent().getDoubleExtra("longitude", 0.0);

        factNameEdit = (EditText) findViewById(R.id.map_object_data_fact_name);
        yurNameEdit = (EditText) findViewById(R.id.map_object_data_yur_name);

        employeeSpinner = (Spinner) findViewById(R.id.map_object_data_employee);

        // Fixed choices for the employee field; with a non-empty adapter the spinner starts on the
        // first entry, so getSelectedItem below always has a value.
        String[] employees = new String[]{
            "Иванов И.И.",
            "Петров П.П."
        };
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, employees);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        employeeSpinner.setAdapter(spinnerArrayAdapter);

        Button button = (Button) findViewById(R.id.map_object_data_send);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String factName = factNameEdit.getText().toString();
                String yurName = yurNameEdit.getText().toString();
                String employee = employeeSpinner.getSelectedItem().toString();
                // The server receives six form fields, all as strings, in this order.
                List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                postParams.add(new BasicNameValuePair("factName", factName));
                postParams.add(new BasicNameValuePair("yurName", yurName));
                postParams.add(new BasicNameValuePair("employeeName", employee));
                postParams.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
                // Example: a latitude extra of 55.75 is sent as "55.75"; Double.toString switches
                // to exponent form for very small values such as 1.0E-4.
                postParams.add(new BasicNameValuePair("latitude", latitude.toString()));
                postParams.add(new BasicNameValuePair("longitude", longitude.toString()));
                MyTaskPost task = new MyTaskPost(AddObjectToMapActivity.this, "AddObjectToMapActivity", postParams, null);
                task.execute(new String[]{
                    "http://api.example/map/api/saveDataFromApp"});
            }
        });
    }

    public void onResume() {
        super.onResume();
        Log.d("AddObjectToMapActivity", "onResume");
    }

    /**
     * Reply to the "url" request: an object whose factName and yurName fill the form.
     */
    public void handleResult(Object json) {
        if (json instanceof org.json.simple.JSONObject) {
            org.json.simple.JSONObject object = (org.json.simple.JSONObject) json;
            // A field is overwritten only when its key is present, so a reply without one keeps
            // what the user typed; non-string values are shown through toString.
            if (object.get("factName") != null) factNameEdit.setText(object.get("factName").toString());
            if (object.get("yurName") != null) yurNameEdit.setText(object.get("yurName").toString());
        }
    }

    /**
     * Status of the post ("Error" when no reply came): thanks and closes on "success", else tells
     * of the network error and keeps the form.
     */
    public void onSendResult(String status) {
        // The match is exact and case-sensitive, so "Success" or " success" counts as a failure.
        if (status.equals("success")) {
            // The application context is used here so the toast is not tied to the activity that
            // finish() ends just after.
            Toast.makeText(getApplicationContext(), getString(R.string.default_thank_you), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }
    }
}
