/*
 * A rounded, coloured button with centred white text that, when tapped, passes its action, params
 * and description to IntentChooser.
 */
package com.beldario.appid1427.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.helper.RoundedDrawble;

public class EasyButton extends RelativeLayout{
	final String tag="EasyButton";
	
	
	public EasyButton(final Context context, final String description, int backgroundColor, final String action, final String params) {
		super(context);
		
		
		StateListDrawable drawables=new StateListDrawable();
		drawables.addState(new int[]{ 
                android.R.attr.state_pressed},new RoundedDrawble(Helper.dipToPixels(context, 10), Color.GRAY));
		drawables.addState(new int[]{ 
                android.R.attr.state_focused},new RoundedDrawble(Helper.dipToPixels(context, 10), Color.GRAY));
		// The empty state set matches any state, so it goes last. Pressed and focused states draw
		// gray with 10dp corners; otherwise the given colour is drawn with 7dp corners.
		drawables.addState (new int [] {}, new RoundedDrawble(Helper.dipToPixels(context, 7), backgroundColor));
	
		this.setBackgroundDrawable(drawables);
		
		TextView textView=new TextView(context);
		
		LayoutParams p = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		textView.setText(description);
		// Text size is in scaled pixels, the unit setTextSize uses with one argument.
		textView.setTextSize(12);
		textView.setTextColor(Color.WHITE);
		this.addView(textView,p);
		
		// action must not be null. A "send" action gets no click listener, so that button only
		// shows its label.
		if(!action.equals("send")){
			this.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d(tag, "EasyButton");
                    new IntentChooser(context,action,params,description);
					
				}
			});
		}
	}

}
