/*
 * Pages the pictures of a place, one LicenseImageFragment per url, from four parallel string
 * arrays in the intent. The page count comes from the url array alone. The other arrays are read
 * through item(), which gives an empty string where an array is missing or shorter.
 */
package com.beldario.appid1427.map_module.contact_page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.SubActivity;
import com.beldario.appid1427.images.LicenseImageFragment;

/**
 * The pictures of a place, one page each, with author, link and licence: extras "picsUrls",
 * "picsAuthors", "picsLinks", "picsLicenses" (parallel arrays).
 */
public class PictureGalleryActivity extends SubActivity {
    String[] urls, authors, links, licenses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawer.addView(getLayoutInflater().inflate(R.layout.picture_gallery, null, false), 0);
        urls = getIntent().getStringArrayExtra("picsUrls");
        authors = getIntent().getStringArrayExtra("picsAuthors");
        links = getIntent().getStringArrayExtra("picsLinks");
        licenses = getIntent().getStringArrayExtra("picsLicenses");
        // Without urls no adapter is set and the pager stays empty.
        if (urls == null)
            return;
        ((ViewPager) findViewById(R.id.picture_gallery_pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                Bundle args = new Bundle();
                args.putString("pic_url", urls[i]);
                args.putString("pic_author", item(authors, i));
                // The link goes to the fragment under the key pic_name.
                args.putString("pic_name", item(links, i));
                args.putString("pic_license", item(licenses, i));
                Fragment fragment = new LicenseImageFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return urls.length;
            }
        });
    }

    private String item(String[] values, int i) {
        // With two authors, page 3 (i = 2) gets an empty author.
        return values != null && i < values.length ? values[i] : "";
    }

    @Override
    public void setActionBarTitle() {
    }
}
