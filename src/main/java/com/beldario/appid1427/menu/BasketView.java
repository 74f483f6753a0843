/*
 * Shows a basket button: a rounded icon tinted with the title colour, a small white counter of
 * stored order rows, and a hidden progress bar to the left. The counter and the bar are held in
 * static fields. The static refreshCount therefore updates whichever BasketView was built last and
 * can be called from anywhere once one exists. A click hands the "busket" action to IntentChooser.
 */
package com.beldario.appid1427.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.Orders;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.helper.Settings;

import java.util.HashMap;

public class BasketView extends RelativeLayout {
	/**
	 * Shared by all instances; each construction replaces it.
	 */
	static TextView counterView;
	static ProgressBar progressBar;

	public BasketView(final Context context) {
		super(context);

		int padding= (int) Helper.dipToPixels(context, 5);
		setPadding(padding, padding, padding, padding);

		progressBar= new ProgressBar(context);
		int iconWidth= (int) Helper.dipToPixels(context, 50);
	
		LayoutParams layoutParams= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A fixed id so the icon can be placed to its right with RIGHT_OF.
		progressBar.setId(641);
		// Invisible rather than gone, so the bar still takes space and the icon keeps its offset.
		progressBar.setVisibility(View.INVISIBLE);
		addView(progressBar, layoutParams);


		ImageView iconView= new ImageView(context);
		iconView.setImageResource(R.drawable.busket);
		
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LayoutParams iconParams= new LayoutParams(iconWidth, LayoutParams.MATCH_PARENT);
		iconParams.addRule(RelativeLayout.RIGHT_OF, progressBar.getId());
		addView(iconView, iconParams);

		int iconPaddingX= (int) Helper.dipToPixels(context, 14);
		int iconPaddingY= (int) Helper.dipToPixels(context, 10);

		iconView.setPadding(iconPaddingX, iconPaddingY, iconPaddingX, iconPaddingY);
		float cornerRadius= Helper.dipToPixels(context, 10);

		// Eight values, an x and a y radius for each of the four corners, all 10dp.
		float[] cornerRadii= new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius,cornerRadius, cornerRadius, cornerRadius, cornerRadius};
		RoundRectShape roundRectShape=  new RoundRectShape(cornerRadii, null, null);
		ShapeDrawable shapeDrawable=  new ShapeDrawable(roundRectShape);
		ColorsManager colors=new ColorsManager(context);
		shapeDrawable.getPaint().setColor(colors.getTitleColor());
		iconView.setBackgroundDrawable(shapeDrawable);
		

		
		counterView= new TextView(context);
		// Placeholder; refreshCount below replaces it with the real count.
		counterView.setText("15");
		counterView.setTextSize(10);
		int counterPaddingRight= (int) Helper.dipToPixels(context, 11);
		int counterPaddingBottom= (int) Helper.dipToPixels(context, 4);

		counterView.setPadding(0, 0, counterPaddingRight, counterPaddingBottom);
		counterView.setTextColor(Color.WHITE);
		// The number sits in the lower right of a 100dp-wide area that starts at the layout's left
		// edge, since no position rule is added for it.
		counterView.setGravity( Gravity.BOTTOM | Gravity.RIGHT);
		int counterWidth= (int) Helper.dipToPixels(context, 100);

		LayoutParams counterParams= new LayoutParams(counterWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(counterView,counterParams);




		refreshCount(context);


		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new IntentChooser(context,"busket",null,"");
				
			}
		});

	
	}

	/**
	 * Does nothing until a BasketView has been built. After that it sets the counter to the number
	 * of rows the "product_id" select returns from the orders database, so three order rows show
	 * "3".
	 */
	public static void refreshCount(Context context){
		if (counterView!=null) {
			Log.d("ActionBarView","reloadButtonValue");
			Settings settings=new Settings();
			Orders orders=new Orders(context, settings.getDbFileName(context));
			SparseArray<HashMap<String, String>> orderEntries= orders.select(new String []{"product_id"});
			counterView.setText(""+orderEntries.size());
		}

	}
}
