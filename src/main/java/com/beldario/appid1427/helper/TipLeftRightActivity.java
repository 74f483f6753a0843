/*
 * Shows a one-screen tip chosen by the tip_key intent extra and closes when its button is pressed.
 * For the contact page tip, pressing the button also saves tip_contact_page as 1 in preferences;
 * the other tip saves nothing.
 */
package com.beldario.appid1427.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1427.R;

public class TipLeftRightActivity extends Activity {
    public static final int CONTACT_PAGE = 0;
    MyPreferencesManager myPreferencesManager;
    /**
     * Keys 0 and 1 map to string resources. Any other key, including the -1 default for a missing
     * extra, gives empty text.
     */
    private String getTipText(int tipKey){
        String tipText = "";
        switch (tipKey){
            case CONTACT_PAGE: tipText = getString(R.string.tip_contact_page); break;
            case 1: tipText = getString(R.string.tip_map); break;
        }
        return tipText;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip_left_right);
        final int tipKey = getIntent().getIntExtra("tip_key", -1);
        TextView tipView = (TextView) findViewById(R.id.tip_left_right_text);
        tipView.setText(getTipText(tipKey));
        myPreferencesManager = new MyPreferencesManager(this);
        Button button = (Button) findViewById(R.id.tip_left_right_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipKey == CONTACT_PAGE) myPreferencesManager.saveIntPreferences("tip_contact_page", 1);
                finish();
            }
        });

    }


}
