package com.beldario.appid1427.map_module.contact_page;

import android.os.Bundle;

import com.beldario.appid1427.map_module.AddReviewActivity;

/**
 * The review form of a place page: the place comes as extra "id" (its server id), which the
 * review form reads as "server_id".
 */
public class AddCommentActivity extends AddReviewActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("server_id", getIntent().getStringExtra("id"));
        super.onCreate(savedInstanceState);
    }
}
