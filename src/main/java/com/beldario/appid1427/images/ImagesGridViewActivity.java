/*
 * Reads four parallel picture arrays from the intent extras and shows them in a GridView through
 * ImagesGridAdapter, after sending an analytics event each time the screen is created.
 */
package com.beldario.appid1427.images;

import android.os.Bundle;
import android.widget.GridView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.SubActivity;

/**
 * Simple Gridview for displaying all images passed in the intent
 */
public class ImagesGridViewActivity extends SubActivity {

    final String logTag = "ImagesGridViewActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.images_grid_activity);
        super.loadLeftMenu();

        // Count loads of the image grid
        EasyTracker analyticsManager = EasyTracker.getInstance(this);
        // One "image grid" / "loads counter" event is sent per onCreate, so each recreation of the
        // activity, such as after a rotation, counts again.
        analyticsManager.send(MapBuilder
                .createEvent("image grid", "loads counter", "loads", null).build());


        GridView gridView = (GridView) findViewById(R.id.images_grid_activity_grid);

        String[] urls = getIntent().getStringArrayExtra("pics_urls");
        String[] authors = getIntent().getStringArrayExtra("pics_authors");
        String[] names = getIntent().getStringArrayExtra("pics_names");
        String[] licenses = getIntent().getStringArrayExtra("pics_licenses");

        // With a null or empty urls array no adapter is set and the grid stays empty; the other
        // three arrays may be null and are passed on as they are.
        if (urls!=null && urls.length>0){
            gridView.setAdapter(new ImagesGridAdapter(this, urls, authors, names, licenses));

        }

    }

    @Override
    public void setActionBarTitle() {

    }
}
