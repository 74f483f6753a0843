/*
 * Builds the routing screen in the drawer and hands its start, end and route buttons to a
 * RoutingHelper. The travel mode starts from whether a foot graph folder exists for the saved
 * offline map. Toggling the car box replaces the helper through createHelper, which carries the
 * chosen points over. Points picked in other screens come back through onActivityResult into
 * whichever helper is current. The location provider follows the activity's resume, pause and
 * destroy.
 */
package com.beldario.appid1427.map_module;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.SubActivity;

import java.io.File;

/**
 * Route between two points chosen by RoutingHelper (my location, search or favourites). The
 * route is handed back as RESULT_OK with startLat, startLng, endLat, endLng and routingType.
 */
public class RoutingActivity extends SubActivity {
    /**
     * Replaced on every mode change, so nothing outside may keep the old one.
     */
    RoutingHelper routingHelper;
    CurrentLocationProvider locationProvider;
    Button startButton, endButton, routeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawer.addView(getLayoutInflater().inflate(R.layout.routing, null, false), 0);
        locationProvider = new CurrentLocationProvider(this, "RoutingActivity");
        startButton = (Button) findViewById(R.id.routing_start_button);
        endButton = (Button) findViewById(R.id.routing_end_button);
        routeButton = (Button) findViewById(R.id.routing_route_button);
        CheckBox carCheck = (CheckBox) findViewById(R.id.routing_by_car);
        // without the foot graph only the car route can be found
        String name = myPreferencesManager.loadStringPreferences("offline_map_name").replace(".zip", "");
        // For the preference "town.zip", the name is "town" and the folder checked is
        // "town-gh/town-gh/" under that path on external storage; when it is missing, car mode is
        // preset.
        carCheck.setChecked(!new File(Environment.getExternalStorageDirectory(), "/mobotex/" + name + "-gh/" + name + "-gh/").exists());
        carCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                createHelper(checked);
            }
        });
        // The first helper is made here so that onActivityResult never finds it null.
        createHelper(carCheck.isChecked());
    }

    /** A new helper for the other travel mode keeps the points already chosen. */
    final void createHelper(boolean useCar) {
        RoutingHelper old = routingHelper;
        routingHelper = new RoutingHelper(this, easyTracker, myPreferencesManager, locationProvider, useCar, startButton, endButton, routeButton);
        // On the first call there is no old helper and no points to copy.
        if (old != null) {
            routingHelper.setStartPoint(old.startLat, old.startLng);
            routingHelper.setEndPoint(old.endLat, old.endLng);
        }
    }

    /** 464 brings the start point, 741 the end point. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one without data changes nothing.
        if (resultCode != RESULT_OK || data == null)
            return;
        // Missing coordinates read as 0.
        double latitude = data.getDoubleExtra("latitude", 0);
        double longitude = data.getDoubleExtra("longitude", 0);
        if (requestCode == 464) {
            routingHelper.setStartPoint(latitude, longitude);
            routingHelper.setStartText(data.getStringExtra("name"));
        } else if (requestCode == 741) {
            routingHelper.setEndPoint(latitude, longitude);
            routingHelper.setEndText(data.getStringExtra("name"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The provider runs only while the screen is in the foreground and is stopped for good on
        // destroy.
        locationProvider.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        locationProvider.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationProvider.stop();
    }

    @Override
    public void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(getString(R.string.default_route));
    }
}
