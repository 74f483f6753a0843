/*
 * Shows one picture of a place at a time from four parallel string arrays passed in the intent,
 * starting at "pic_position". A tap on the image advances position and redraws. position wraps
 * modulo the number of urls, so the last picture is followed by the first. The caption arrays may
 * be missing or shorter than urls; their entries then show as empty text.
 */
package com.beldario.appid1427.map_module;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.SubActivity;

/**
 * Pictures of a place one at a time, from "pic_position" on; a tap shows the next one. Each
 * picture is captioned with its name, author and licence.
 */
public class MapGalleryActivity extends SubActivity {
    String[] urls, authors, names, licenses;
    int position;
    ImageView imageView;
    TextView captionView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gallery layout is inserted into the drawer before the image and caption lookups
        // below.
        mDrawer.addView(getLayoutInflater().inflate(R.layout.map_gallery, null, false), 0);
        urls = getIntent().getStringArrayExtra("pics_urls");
        authors = getIntent().getStringArrayExtra("pics_authors");
        names = getIntent().getStringArrayExtra("pics_names");
        licenses = getIntent().getStringArrayExtra("pics_licenses");
        position = getIntent().getIntExtra("pic_position", 0);
        imageView = (ImageView) findViewById(R.id.map_gallery_image);
        captionView = (TextView) findViewById(R.id.map_gallery_caption);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                position++;
                showPicture();
            }
        });
        showPicture();
    }

    final void showPicture() {
        // Without urls nothing is loaded and position stays as it was.
        if (urls == null || urls.length == 0)
            return;
        // With 3 urls, position 3 becomes 0; a starting "pic_position" of 7 becomes 1.
        position = position % urls.length;
        com.squareup.picasso.Picasso.with(this).load(urls[position]).placeholder(R.drawable.ic_noimage_small).into(imageView);
        // The name goes on the first line, followed by author and licence joined by a space.
        captionView.setText(item(names) + "\n" + item(authors) + " " + item(licenses));
    }

    private String item(String[] values) {
        // With authors of length 2 and position 2, this gives "" instead of throwing.
        return values != null && position < values.length && values[position] != null ? values[position] : "";
    }

    @Override
    public void setActionBarTitle() {
    }
}
