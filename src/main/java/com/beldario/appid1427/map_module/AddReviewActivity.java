/*
 * Collects a name and review text for the map object whose id arrives as "server_id", and posts
 * them as a "review" entry to the save endpoint. onCreate builds the send button's pressed and
 * normal backgrounds and checks both fields on click. It then logs an analytics event, starts the
 * post and shows a thank-you dialog at once. onReviewResult handles the status that comes later.
 */
package com.beldario.appid1427.map_module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.MyTaskPost;
import com.beldario.appid1427.helper.SubActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddReviewActivity extends SubActivity {
    /**
     * Replaced in onCreate by the intent extra; getStringExtra returns null when "server_id" is
     * missing, so this empty default does not survive that case.
     */
    String serverId = "";
    EasyTracker tracker;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_review);
        super.loadLeftMenu();
        tracker = EasyTracker.getInstance(this);
        final EditText nameEdit = (EditText) findViewById(R.id.add_review_name_edittext);
        final EditText reviewEdit = (EditText) findViewById(R.id.add_review_text_edittext);
        TextView sendButton = (TextView) findViewById(R.id.add_review_send_button);
        // The pressed state is added before the catch-all empty state because StateListDrawable
        // uses the first state set that matches. The empty set matches every state, so reversing
        // the order would hide the gray pressed color.
        StateListDrawable states = new StateListDrawable();
        ShapeDrawable pressedShape = new ShapeDrawable(new RectShape());
        pressedShape.getPaint().setColor(getResources().getColor(R.color.Gray));
        states.addState(new int[]{
                android.R.attr.state_pressed
        }, pressedShape);
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        ColorsManager colorsManager = new ColorsManager(this);
        shape.getPaint().setColor(colorsManager.getTitleColor());
        states.addState(new int[0], shape);
        // setBackground exists only from API 16; older devices use the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sendButton.setBackground(states);
        } else {
            sendButton.setBackgroundDrawable(states);
        }
        this.serverId = getIntent().getStringExtra("server_id");
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both fields must be non-empty; text of only spaces passes, and if either field
                // is empty the tap does nothing and shows no message.
                if ((!nameEdit.getText().toString().equals("")) && (!reviewEdit.getText().toString().equals(""))) {
                    tracker.send(MapBuilder.createEvent("contact page", "review", "send review press", null).build());
                    List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                    postParams.add(new BasicNameValuePair("type", "review"));
                    postParams.add(new BasicNameValuePair("name", nameEdit.getText().toString()));
                    postParams.add(new BasicNameValuePair("review", reviewEdit.getText().toString()));
                    postParams.add(new BasicNameValuePair("server_id", serverId));
                    // The post starts before the dialog is shown, and its outcome is not awaited
                    // here.
                    MyTaskPost post = new MyTaskPost(AddReviewActivity.this, "add_review_to_object", postParams, null);
                    post.execute(new String[]{
                            "http://api.example/map/api/saveDataFromApp"});
                    AlertDialog.Builder alert = new AlertDialog.Builder(AddReviewActivity.this);
                    alert.setMessage(getString(R.string.default_thank_you));
                    alert.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The caller only gets this result after the user taps OK.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    public void setActionBarTitle() {
    }

    /**
     * Status of the review post ("Error" when no reply came). The thank-you is already shown, so
     * only a failure is told, after this screen may have closed.
     */
    public void onReviewResult(String status) {
        if (!status.equals("success"))
            Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    public void setReviewTitle(String pointName) {
    }
}
