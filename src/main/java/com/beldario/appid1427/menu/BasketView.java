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

/**
 * counterView and progressBar are static, so refreshCount updates the most recently built
 * BasketView.
 */
public class BasketView extends RelativeLayout {
	static TextView counterView;
	static ProgressBar progressBar;

	public BasketView(final Context context) {
		super(context);

		int d5= (int) Helper.dipToPixels(context, 5);
		setPadding(d5, d5, d5, d5);

		progressBar= new ProgressBar(context);
		int d50= (int) Helper.dipToPixels(context, 50);
	
		LayoutParams layoutParams= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The id lets the icon be placed RIGHT_OF the progress bar inside this layout.
		progressBar.setId(641);
		// INVISIBLE, not GONE, so the bar keeps its space and the icon does not shift.
		progressBar.setVisibility(View.INVISIBLE);
		addView(progressBar, layoutParams);


		ImageView iconView= new ImageView(context);
		iconView.setImageResource(R.drawable.busket);
		
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LayoutParams layoutParamsB= new LayoutParams(d50, LayoutParams.MATCH_PARENT);
		layoutParamsB.addRule(RelativeLayout.RIGHT_OF, progressBar.getId());
		addView(iconView, layoutParamsB);

		int d14= (int) Helper.dipToPixels(context, 14);
		int d10= (int) Helper.dipToPixels(context, 10);

		iconView.setPadding(d14, d10, d14, d10);
		float px10= Helper.dipToPixels(context, 10);

		// Eight radii: an x and a y for each of the four corners, all 10dp.
		float[] rreyCornersPX= new float[]{px10, px10, px10, px10,px10, px10, px10, px10};
		RoundRectShape roundRectShape=  new RoundRectShape(rreyCornersPX, null, null);
		ShapeDrawable shapeDrawable=  new ShapeDrawable(roundRectShape);
		ColorsManager colors=new ColorsManager(context);
		shapeDrawable.getPaint().setColor(colors.getTitleColor());
		iconView.setBackgroundDrawable(shapeDrawable);
		

		
		counterView= new TextView(context);
		// Placeholder text; refreshCount replaces it at the end of the constructor.
		counterView.setText("15");
		counterView.setTextSize(10);
		int d11= (int) Helper.dipToPixels(context, 11);
		int d4= (int) Helper.dipToPixels(context, 4);

		counterView.setPadding(0, 0, d11, d4);
		counterView.setTextColor(Color.WHITE);
		counterView.setGravity( Gravity.BOTTOM | Gravity.RIGHT);
		int d100= (int) Helper.dipToPixels(context, 100);

		// The counter starts at the left edge of the layout, over the icon area. Bottom-right
		// gravity plus padding put the number near that corner.
		LayoutParams layoutParamsC= new LayoutParams(d100, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(counterView,layoutParamsC);




		refreshCount(context);


		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new IntentChooser(context,"busket",null,"");
				
			}
		});

	
	}

	/**
	 * Does nothing until a BasketView exists. The badge shows the number of rows returned from
	 * orders.
	 */
	public static void refreshCount(Context context){
		if (counterView!=null) {
			Log.d("ActionBarView","reloadButtonValue");
			Settings settings=new Settings();
			Orders orders=new Orders(context, settings.getDbFileName(context));
			SparseArray<HashMap<String, String>> orderntries= orders.select(new String []{"product_id"});
			counterView.setText(""+orderntries.size());
		}

	}
}
