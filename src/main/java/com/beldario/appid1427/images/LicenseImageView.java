/*
 * Compound view that shows one picture with an info icon and an optional photo-count badge,
 * inflated from license_imageview into itself. Every constructor leads to the three-argument one,
 * which first looks up the child views and then applies XML attributes, because the attribute
 * setters write into those children. setLicenseInfo makes the info icon open a dialog with author,
 * license and link text rendered as HTML. setImageByUrl loads the main picture with Picasso, and
 * the other setters change the scale type, the drawables and the count badge.
 */
package com.beldario.appid1427.images;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.map_module.contact_page.ContactPageFragment;

import java.util.logging.Logger;

public class LicenseImageView extends RelativeLayout {

    Logger logger = Helper.getMyLog(ContactPageFragment.class.getName());

    ImageView mainImage;
    ImageView infoImage;
    ImageView morePhotoImage;
    TextView photoAmountText;
    /**
     * Saved in initViews and used later both by Picasso and to build the dialog.
     */
    Context context;

    public LicenseImageView(Context context) {
        this(context, null);
    }


    public LicenseImageView(Context context, AttributeSet attrs) {
        this (context, attrs, 0);
    }

    public LicenseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This must come before setAttrs: setDefaultImage and setInfoImage use mainImage and
        // infoImage, which stay null until initViews has run.
        initViews(context);
        setAttrs(attrs);

    }

    private void initViews(Context context){
        logger.info("Init LicenceImageView");
        this.context = context;
        // Passing this as the root attaches the layout's children directly under this
        // RelativeLayout.
        inflate(this.context, R.layout.license_imageview, this);
        mainImage = (ImageView)findViewById(R.id.license_imageview_image);
        infoImage = (ImageView)findViewById(R.id.license_imageview_info);
        morePhotoImage = (ImageView)findViewById(R.id.license_imageview_more_photo);
        photoAmountText = (TextView)findViewById(R.id.license_imageview_photo_amount);


    }

    private void setAttrs(AttributeSet attrs){
        // attrs is null for views built in code through the one-argument constructor, so no styled
        // attributes are read in that case.
        if (attrs!=null){
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LicenseImageView,0,0);
            // The drawables are read by their indexes in R.styleable.LicenseImageView.
            setDefaultImage( typedArray.getDrawable(R.styleable.LicenseImageView_defaultImage));
            setInfoImage( typedArray.getDrawable(R.styleable.LicenseImageView_infoImage));


            // recycle hands the TypedArray back for reuse and has to come after both drawables are
            // read.
            typedArray.recycle();


        }
    }

    public void setLicenseInfo(final String author, final String link, final String license){
        //set view image
        infoImage.setVisibility(VISIBLE);

        //On info image clicked
        infoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new builder and layout are created on each tap, so the dialog always shows the
                // strings captured by the latest setLicenseInfo call.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                View view = View.inflate(context, R.layout.license_imageview_alert, null);

                //initiate text views

                TextView tvAuthor = (TextView)view.findViewById(R.id.license_imageview_alert_author);
                TextView tvLicense = (TextView)view.findViewById(R.id.license_imageview_alert_license);
                TextView tvLink = (TextView)view.findViewById(R.id.license_imageview_alert_link);

                // LinkMovementMethod makes the links produced by Html.fromHtml tappable inside the
                // dialog text.
                tvAuthor.setMovementMethod(LinkMovementMethod.getInstance());
                tvAuthor.setText(Html.fromHtml(author));

                tvLicense.setMovementMethod(LinkMovementMethod.getInstance());
                tvLicense.setText(Html.fromHtml(license));

                tvLink.setMovementMethod(LinkMovementMethod.getInstance());
                tvLink.setText(Html.fromHtml(link));



                builder.setView(view);

                // The empty handler is enough because AlertDialog dismisses itself after a button
                // click.
                builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.show();


            }
        });
    }

    public void setDefaultImage(Drawable drawable){
        mainImage.setImageDrawable(drawable);
    }

    /**
     * Load image by url.
     */
    public void setImageByUrl(String url){
        // Placeholder and error use one drawable, so a failed load cannot be told apart from one
        // still in progress.
        Picasso.with(context)
                .load(url)
                .error(R.drawable.ic_noimage_big)
                .placeholder(R.drawable.ic_noimage_big)
                .into(mainImage);
    }

    /**
     * Set image scale type
     * @param type 0 - CENTER_CROP, 1 - CENTER, 2 - CENTER_INSIDE, 3 - FIT_CENTER
     */
    public void setImageScaleType(int type){
        // Values outside 0 to 3 match no branch and leave the current scale type unchanged.
        if (type == 0){
            mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else if (type == 1){
            mainImage.setScaleType(ImageView.ScaleType.CENTER);
        }else if (type == 2){
            mainImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }else if (type == 3){
            mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public void setInfoImage(Drawable drawable){
        infoImage.setImageDrawable(drawable);
    }

    public void setPhotoAmount(String text){

        // Nothing in this class hides the badge again once it has been shown.
        morePhotoImage.setVisibility(VISIBLE);
        photoAmountText.setVisibility(VISIBLE);
        photoAmountText.setText(text);

    }
}
