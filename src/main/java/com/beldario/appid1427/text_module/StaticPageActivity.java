/*
 * Shows a single text page. onCreate inflates the layout, finds the body, image and title views,
 * and colors the title. It then calls downloadJSON, which starts a MyTaskGet for the "url" extra
 * of the launching Intent. The fetched object comes back through showContent, which writes its
 * "text" and "title" values and loads "pic_url" into the image view with Universal Image Loader.
 * The views must be found before downloadJSON runs, because showContent writes to them.
 */
package com.beldario.appid1427.text_module;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ActivityInterface;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.MyActivity;
import com.beldario.appid1427.helper.MyTaskGet;

import org.json.simple.JSONObject;

public class StaticPageActivity extends MyActivity implements ActivityInterface {
    final String tag = "StaticPageActivity";

    TextView bodyText;
    ImageView imageView;
    TextView titleText;

    // Fills the page with the downloaded text, title and optional picture
    public void showContent(Object json) {
        JSONObject singlePage = (JSONObject) json;
        if (singlePage != null) {
            bodyText.setText(singlePage.get("text").toString());
            titleText.setText(singlePage.get("title").toString());

            ImageLoader imageLoader = ImageLoader.getInstance();
            // ImageLoader is a process-wide singleton, so init runs only when no earlier screen
            // has set it up; the default configuration is built from this activity.
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(this));
            }
            // ImageScaleType.NONE keeps the picture at its decoded size, and cacheInMemory lets a
            // URL that was already loaded be shown again from memory.
            DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.NONE).cacheInMemory(true).build();

            Object imageURL = singlePage.get("pic_url");
            // A missing "pic_url" key and an empty string are handled the same way: the image view
            // becomes GONE, so it takes no space in the layout.
            if (imageURL != null && !imageURL.toString().equals("")) {
                imageLoader.displayImage(imageURL.toString(), imageView, options);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void downloadJSON() {
        MyTaskGet task = new MyTaskGet(this, tag);
        String url = getIntent().getStringExtra("url");

        // Without a "url" extra no task starts, and the page keeps what the layout shows.
        if (url != null)
            task.execute(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(tag, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.static_page);

        bodyText = (TextView) findViewById(R.id.static_text);
        imageView = (ImageView) findViewById(R.id.static_image);
        titleText = (TextView) findViewById(R.id.static_title);
        titleText.setTextColor(new ColorsManager(this).getTitleColor());

        downloadJSON();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
    }
}
