package com.beldario.appid1427.images;

import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;

import com.google.b.a.a.ak;
import com.google.b.a.a.o;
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
        o analyticsManager = o.a((Context) this);
        analyticsManager.a(ak
                .a("image grid", "loads counter", "loads", null).a());


        GridView gridView = (GridView) findViewById(R.id.images_grid_activity_grid);

        // The four arrays are expected to line up by index; only urls is checked, and the others
        // go to the adapter as they are, null included.
        String[] urls = getIntent().getStringArrayExtra("pics_urls");
        String[] authors = getIntent().getStringArrayExtra("pics_authors");
        String[] names = getIntent().getStringArrayExtra("pics_names");
        String[] licenses = getIntent().getStringArrayExtra("pics_licenses");

        // With a null or empty urls array no adapter is set and the grid stays empty.
        if (urls!=null && urls.length>0){
            gridView.setAdapter(new ImagesGridAdapter(this, urls, authors, names, licenses));

        }

    }

    /**
     * Leaves the action bar title as it is.
     */
    @Override
    public void setActionBarTitle() {

    }
}
