/*
 * A label styled like EasyButton but with no click handling. Its rounded background is gray with
 * 10dp corners while pressed or focused and the given colour with 7dp corners otherwise, with
 * centred white text.
 */
package com.beldario.appid1427.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.RoundedDrawble;

public class StaticButton extends RelativeLayout{
	final String tag="EasyButton";
	
	
	public StaticButton(final Context context, final String description, int backgroundColor, int fontSize) {
		super(context);
		
		
		StateListDrawable drawables=new StateListDrawable();
		drawables.addState(new int[]{ 
                android.R.attr.state_pressed},new RoundedDrawble(Helper.dipToPixels(context, 10), Color.GRAY));
		drawables.addState(new int[]{ 
                android.R.attr.state_focused},new RoundedDrawble(Helper.dipToPixels(context, 10), Color.GRAY));
		// Added last because an empty state set matches every state.
		drawables.addState (new int [] {}, new RoundedDrawble(Helper.dipToPixels(context, 7), backgroundColor));
	
		this.setBackgroundDrawable(drawables);
		
		TextView textView=new TextView(context);
		
		LayoutParams p = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		textView.setText(description);
		// fontSize is in scaled pixels, the unit of the one-argument setTextSize.
		textView.setTextSize(fontSize);
		textView.setTextColor(Color.WHITE);
		this.addView(textView,p);
		
	}

}
