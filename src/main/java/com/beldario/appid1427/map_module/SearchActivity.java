/*
 * Hosts three search tabs in the drawer, puts a new fragment for the tapped tab into one container
 * and colours the active tab. The launch mode and one location provider sit in public fields for
 * the fragments to use. The provider resumes with the activity, is paused when a fragment asks
 * through pauseLocation or onSearchFragmentPause, and is stopped on destroy.
 */
package com.beldario.appid1427.map_module;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.SubActivity;

/**
 * Search for a point by place name, by address or by coordinates (one tab each). The chosen point
 * comes back as RESULT_OK with latitude, longitude (double), name and search_server_id.
 * "master_type" = "routing" picks points for a route.
 */
public class SearchActivity extends SubActivity {
    public String mode;
    public CurrentLocationProvider locationHelper;
    public AddressSearchFragment searchHelper;
    TextView[] tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawer.addView(getLayoutInflater().inflate(R.layout.search, null, false), 0);
        // Null when the extra is absent, which is any mode other than "routing".
        mode = getIntent().getStringExtra("master_type");
        locationHelper = new CurrentLocationProvider(this, "SearchActivity");
        tabs = new TextView[]{(TextView) findViewById(R.id.search_tab_poi), (TextView) findViewById(R.id.search_tab_address),
                (TextView) findViewById(R.id.search_tab_coordinates)};
        for (int i = 0; i < tabs.length; i++) {
            // The listener needs a final copy of the loop index.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showFragment(index);
                }
            });
        }
        // The first tab is shown at start.
        showFragment(0);
    }

    final void showFragment(int index) {
        // Index 0 is places, 1 addresses, and any other value coordinates; each switch builds a
        // fresh fragment, so the previous tab's state is not kept.
        Fragment fragment = index == 0 ? new PoiSearchFragment() : index == 1 ? new AddressSearchFragment() : new SearchCoordinatesFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.search_fragment_container, fragment).commit();
        int titleColor = new ColorsManager(this).getTitleColor();
        for (int i = 0; i < tabs.length; i++) {
            // For index 1, the second tab gets the title colour with white text and the other two
            // white with black text.
            tabs[i].setBackgroundColor(i == index ? titleColor : Color.WHITE);
            tabs[i].setTextColor(i == index ? Color.WHITE : Color.BLACK);
        }
    }

    /**
     * Both this and onSearchFragmentPause pause the same provider.
     */
    public void pauseLocation() {
        locationHelper.pause();
    }

    public void onSearchFragmentPause() {
        locationHelper.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        locationHelper.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationHelper.stop();
    }

    @Override
    public void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(getString(R.string.default_search));
    }
}
