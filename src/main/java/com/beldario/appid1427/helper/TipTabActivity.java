/*
 * Shows the search or map tab tip chosen by the tip_key intent extra and closes when its button is
 * pressed, first saving tip_tab_key_search or tip_tab_key_map as 1.
 */
package com.beldario.appid1427.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1427.R;

public class TipTabActivity extends Activity {
    public static final int SEARCH = 1;
    public static final int MAP = 2;
    MyPreferencesManager myPreferencesManager;
    /**
     * Keys start at 1, so 0 and the -1 default for a missing extra both give empty text. MAP has
     * no break, but it is the last case.
     */
    private String getTipText(int tipKey){
        String tipText = "";
        switch (tipKey){
            case SEARCH: tipText = getString(R.string.tip_search); break;
            case MAP: tipText = getString(R.string.tip_map);
        }
        return tipText;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip_three_tab);
        final int tipKey = getIntent().getIntExtra("tip_key", -1);
        TextView tipView = (TextView) findViewById(R.id.tip_three_tab_text);
        tipView.setText(getTipText(tipKey));
        myPreferencesManager = new MyPreferencesManager(this);
        Button button = (Button) findViewById(R.id.tip_three_tab_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unknown keys save nothing and just close the screen.
                if (tipKey == MAP)myPreferencesManager.saveIntPreferences("tip_tab_key_map", 1);
                if (tipKey == SEARCH)myPreferencesManager.saveIntPreferences("tip_tab_key_search", 1);
                finish();
            }
        });

    }


}
