package com.beldario.appid1427.map_module.contact_page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.SubActivity;

/**
 * A photo for a place (extras "name", "description", "id" = server id): the photo is chosen and
 * previewed, Send hands it back (data = the picture, "id") for the place page to upload.
 */
public class PreparePhotoActivity extends SubActivity {
    /**
     * Null until an image is picked; a later pick replaces it.
     */
    Uri picture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawer.addView(getLayoutInflater().inflate(R.layout.prepare_photo, null, false), 0);
        ((TextView) findViewById(R.id.prepare_photo_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.prepare_photo_description)).setText(getIntent().getStringExtra("description"));
        findViewById(R.id.prepare_photo_choose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 799);
            }
        });
        findViewById(R.id.prepare_photo_send).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().setData(picture).putExtra("id", getIntent().getStringExtra("id")));
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick keeps the previous picture and preview.
        if (requestCode == 799 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            picture = data.getData();
            // The placeholder shows until the image has loaded.
            Picasso.with(this).load(picture.toString()).placeholder(R.drawable.ic_noimage_big).into((ImageView) findViewById(R.id.prepare_photo_image));
            // Send is enabled after the first picture is kept.
            findViewById(R.id.prepare_photo_send).setEnabled(true);
        }
    }

    @Override
    public void setActionBarTitle() {
    }
}
