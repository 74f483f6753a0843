package com.beldario.appid1427.text_module;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.b.a.e;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.b.f;
import com.a.a.b.g;
import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ActivityInterface;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.MyActivity;
import com.beldario.appid1427.helper.MyTaskGet;

import org.b.a.c_2;

public class StaticPageActivity extends MyActivity implements ActivityInterface {
    final String tag = "StaticPageActivity";

    TextView bodyText;
    ImageView imageView;
    TextView titleText;

    // Fills the page with the downloaded text, title and optional picture
    public void showContent(Object json) {
        c_2 singlePage;
        singlePage = (c_2) json;
        if (singlePage != null) {
            bodyText.setText(singlePage.get("text").toString());
            titleText.setText(singlePage.get("title").toString());

            f imageLoader = f.a();
            if (!imageLoader.b()) {
                g config = g.a(this);
                imageLoader.a(config);
            }
            d_2 options = new e_2().a(e.NONE).b(true).a();

            Object imageURL = singlePage.get("pic_url");
            if (imageURL != null && !imageURL.toString().equals("")) {
                imageLoader.a(imageURL.toString(), imageView, options);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void downloadJSON() {
        MyTaskGet task = new MyTaskGet(this, tag);
        String url = getIntent().getStringExtra("url");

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
