/*
 * Full-screen zoomable image screen: onCreate places the image layout into the inherited drawer,
 * works out the picture URL from the intent or from preferences, optionally shows a round button
 * that opens a second URL, then attaches pinch-zoom to the ImageView and starts an asynchronous
 * load. The progress bar and the zoom attacher are fields because the loader's listener callbacks
 * run after onCreate returns and still need them. The listener shows the bar when loading starts,
 * and every finishing callback hides it and refreshes the attacher.
 */
package com.beldario.appid1427.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.SubActivity;
import com.beldario.appid1427.views.BigCircleView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends SubActivity{

    final String logTag = "ImageActivity";
    ProgressBar progressBar;
    PhotoViewAttacher imageAttacher;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //creating drawer
        LayoutInflater inflater = (LayoutInflater)
                this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.image, null, false);
        // Index 0 puts the inflated content ahead of any child the drawer already holds.
        mDrawer.addView(contentView, 0);
        MyPreferencesManager preferencesManager = new MyPreferencesManager(this);


        ImageView imageView = (ImageView) findViewById(R.id.image_image);

        //set pic url, falling back to the last saved one
        String url = getIntent().getStringExtra("url");
        // A non-empty "url" extra is remembered under "image_activity_pic_url". With no extra, or
        // an empty one, the last remembered URL is used, so reopening the screen without an extra
        // still shows the previous picture. If nothing was ever saved, the URL stays null or empty
        // and no load is started below.
        if (url!=null && !url.equals("")){
            preferencesManager.saveStringPreferences("image_activity_pic_url", url);
        }else{
            url = preferencesManager.loadStringPreferences("image_activity_pic_url");
        }

        //BigCircleView
        final BigCircleView circleView = (BigCircleView) findViewById(R.id.image_circle);
        final String clickUrl = getIntent().getStringExtra("click_url");

        Log.d(logTag, "click url = "+clickUrl);

        // The round button appears only when "click_url" is non-empty; otherwise it is set to GONE
        // and takes no layout space.
        if (clickUrl!=null && !clickUrl.equals("")){

            //set intent image and click listener
            ColorsManager colorsManager = new ColorsManager(this);
            int color = colorsManager.getTitleColor();

            circleView.setImageResource(R.drawable.ic_open_in_browser_white_24dp);
            // The pressed colour follows the title colour that ColorsManager reports.
            circleView.setPressedBackground(color);
            circleView.setVisibility(View.VISIBLE);
            circleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(logTag, "click");
                    // clickUrl is declared final so that this anonymous listener can capture it.
                    new IntentChooser(ImageActivity.this, "site", clickUrl, null);
                }
            });
        }else{
            circleView.setVisibility(View.GONE);
        }


        //ProgressBar
        progressBar = (ProgressBar)findViewById(R.id.image_progress_bar);

        //PhotoViewAttacher, before the load: a picture cached in memory arrives at once
        imageAttacher = new PhotoViewAttacher(imageView);
        imageAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageAttacher.update();

        Log.d(logTag, "pic url= "+url);
        // When no URL was found, loading is skipped entirely and the progress bar keeps whatever
        // visibility the layout gave it.
        if (url!=null && !url.equals("")){
            //ImageLoader initialization
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Initialisation runs only when imageLoader.isInited() is false, so later visits reuse the
            // existing set-up.
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(ImageActivity.this));
            }

            // cacheInMemory(true) keeps the decoded bitmap in the loader's memory cache, so
            // showing the same URL again can skip a new download.
            imageLoader.displayImage(url, imageView,
                    new DisplayImageOptions.Builder().cacheInMemory(true).build(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(ProgressBar.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                            // Each finishing callback hides the bar and calls update(), so the
                            // attacher recalculates its zoom for whatever drawable the ImageView
                            // now holds, whether or not the load succeeded.
                            progressBar.setVisibility(ProgressBar.GONE);
                            imageAttacher.update();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                        Bitmap loadedImage) {
                            progressBar.setVisibility(ProgressBar.GONE);
                            imageAttacher.update();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            progressBar.setVisibility(ProgressBar.GONE);
                            imageAttacher.update();
                        }
                    });

        }





    }

    @Override
    public void setActionBarTitle() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null){
            // The title comes from the "title" extra; getSupportActionBar can return null, hence
            // the check.
            actionBar.setTitle(getIntent().getStringExtra("title"));
        }
    }
}
