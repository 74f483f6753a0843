/*
 * Builds one footer tile for the product page: an 85×50 dp vertical layout with an icon above a
 * white title. The icon comes from the icon URL through ImageLoader when one is given. Otherwise a
 * built-in drawable is chosen by type. A click dispatches on the same type: the two section types
 * call toggleSection, "make_call" creates an IntentChooser, and "busket" calls addToCart. For
 * three of the four types the context is cast to ProductPageActivity, so the tile only works
 * inside that screen.
 */
package com.beldario.appid1427.catalog_module;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.IntentChooser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ProductPageBottomButton extends LinearLayout {
	
	final String TAG = "ProductPageBottomButton";

	public ProductPageBottomButton(final Context context, String title, String icon, final String type) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		// Sizes are converted from dp to pixels.
		int px = (int) Helper.dipToPixels(context, 85);
		int py = (int) Helper.dipToPixels(context, 50);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px,py);
		setLayoutParams(lp);
		
		ImageView image = new ImageView(context);
		// A non-empty icon URL takes precedence, and type then only affects the click.
		if(icon!=null && !icon.equals("")){
			image.setScaleType(ScaleType.FIT_CENTER);
			
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited())
				   imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
											.cacheInMemory(true)
											.cacheOnDisc(true).build();
			imageLoader.displayImage(icon, image, options);
		}
		else {
			// A type matching none of the four leaves the image empty.
			if(type.equals("product_info")){
				image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_storage));		
			}
			if(type.equals("product_description")){
				image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_about_white));
			}
			if(type.equals("make_call")){
				image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_call));
			}
			if(type.equals("busket")){
				image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_shopping_cart));
			}
		}
		
		int ps = (int) Helper.dipToPixels(context, 40);
		// The 40×40 dp icon gets weight 1 so it takes the leftover height above the title.
		LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(ps,ps,1);
		addView(image, lpImage);
		
		TextView titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(title);
		titleView.setTextSize(12);
		titleView.setTextColor(Color.WHITE);
		addView(titleView);
		
		
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The cast throws a ClassCastException if the context is not a
				// ProductPageActivity.
				if(type.equals("product_info")){
					((ProductPageActivity)context).toggleSection(type);
				}
				if(type.equals("product_description")){
					((ProductPageActivity)context).toggleSection(type);
				}
				if(type.equals("make_call")){
					// IntentChooser does its work when constructed, here with "call", a null URL
					// and an empty string.
					new IntentChooser(context, "call", null, "");	
				}
				if(type.equals("busket")){
					((ProductPageActivity)context).addToCart();
				}
				
				// The type is logged for every click, including types that match no branch.
				Log.d(TAG, "type= "+type);		
			}
		});
	}

}
