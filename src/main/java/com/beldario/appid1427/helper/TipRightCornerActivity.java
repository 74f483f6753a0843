/*
 * Shows one of three route-screen tips, chosen by the tip_key intent extra, and closes when its
 * button is pressed. Before closing, it saves a preference flag of 1 that belongs to the shown
 * tip; an unknown key shows empty text and saves nothing.
 */
package com.beldario.appid1427.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid1427.R;

public class TipRightCornerActivity extends Activity {
    public static final int GENERATE_NEW_ROUTE = 0;
    public static final int ADD_POINT_FROM_FAVORITE = 1;
    public static final int SHOW_LINES_BTW_POINTS = 2;
    MyPreferencesManager myPreferencesManager;
    /**
     * Resolves the text through the three public key constants. A missing extra defaults to -1,
     * which matches no case and leaves the text empty.
     */
    private String getTipText(int tipKey){
        String tipText = "";
        switch (tipKey){
            case GENERATE_NEW_ROUTE: tipText = getString(R.string.generate_new_route); break;
            case ADD_POINT_FROM_FAVORITE: tipText = getString(R.string.add_point_from_favorite); break;
            case SHOW_LINES_BTW_POINTS: tipText = getString(R.string.show_route_between_points); break;
        }
        return tipText;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip_right_coner);
        final int tipKey = getIntent().getIntExtra("tip_key", -1);
        TextView tipView = (TextView) findViewById(R.id.tip_right_coner_text);
        tipView.setText(getTipText(tipKey));
        myPreferencesManager = new MyPreferencesManager(this);
        Button button = (Button) findViewById(R.id.tip_right_coner_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each key has its own preference name, so dismissing one tip leaves the other two
                // flags unchanged.
                if (tipKey == GENERATE_NEW_ROUTE)myPreferencesManager.saveIntPreferences("tip_routes_key_generate", 1);
                if (tipKey == ADD_POINT_FROM_FAVORITE)myPreferencesManager.saveIntPreferences("tip_routes_key_add_point", 1);
                if (tipKey == SHOW_LINES_BTW_POINTS)myPreferencesManager.saveIntPreferences("tip_routes_draw_offline", 1);
                finish();
            }
        });

    }


}
