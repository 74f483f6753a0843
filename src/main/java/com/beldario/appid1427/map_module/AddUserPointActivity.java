/*
 * Edits the name and description of a saved user point identified by the intent's "id". onCreate
 * reads that row from UserTable, fills both fields, and wires the save and cancel buttons. Save
 * writes both fields back to the same row and returns RESULT_OK; cancel returns RESULT_CANCELED.
 * Each database use opens its own UserTable and closes it right after. Analytics events are sent
 * on load and on each button press.
 */
package com.beldario.appid1427.map_module;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.DbManager;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.helper.SubActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

public class AddUserPointActivity extends SubActivity {
    EasyTracker tracker;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_add_user_point);
        super.loadLeftMenu();
        this.tracker = EasyTracker.getInstance(this);
        this.tracker.send(MapBuilder.createEvent("favorites", "edit point", "load", null).build());
        // Used as the single bound value for "id=?" in both the select and the update, so both
        // touch the same row.
        final String userPointId = getIntent().getStringExtra("id");
        final EditText nameEditText = (EditText) findViewById(R.id.map_add_user_point_name_edittext);
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action hides the keyboard and is consumed; other actions return
                // false, so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        final EditText descriptionEditText = (EditText) findViewById(R.id.map_add_user_point_description_edittext);
        descriptionEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        Button addButton = (Button) findViewById(R.id.map_add_user_point_add);
        Button cancelButton = (Button) findViewById(R.id.map_add_user_point_cancel);
        UserTable userTable = new UserTable(this);
        SparseArray<HashMap<String, String>> results = userTable.select(new String[]{
                "name", "description"}, "id=?", new String[]{
                userPointId});
        // The rows are already held in the returned SparseArray, so the database can be closed
        // before they are read.
        userTable.closeDatabase();
        // With no matching row, both fields stay empty.
        if (results.size() > 0) {
            // SparseArray.get takes a key, not a position, so this reads the entry that select
            // stored under key 0.
            HashMap<String, String> result = results.get(0);
            nameEditText.setText(result.get("name"));
            descriptionEditText.setText(result.get("description"));
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tracker.send(MapBuilder.createEvent("contact page", "edit point button", "press", null).build());
                DbManager userMapTable = new UserTable(AddUserPointActivity.this);
                ContentValues updateValues = new ContentValues();
                updateValues.put("name", nameEditText.getText().toString());
                updateValues.put("description", descriptionEditText.getText().toString());
                userMapTable.update(updateValues, "id=?", new String[]{
                        userPointId});
                userMapTable.closeDatabase();
                // RESULT_OK is set only after update and closeDatabase have returned.
                setResult(RESULT_OK);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                tracker.send(MapBuilder.createEvent("contact page", "cancel point button", "press", null).build());
                finish();
            }
        });
    }

    public void setActionBarTitle() {
    }
}
