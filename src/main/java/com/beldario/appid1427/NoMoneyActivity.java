/*
 * Shows a screen whose background uses ColorsManager's title color, with a single close button
 * that finishes only this activity and returns to whatever lies beneath it.
 */
package com.beldario.appid1427;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.beldario.appid1427.helper.ColorsManager;

public class NoMoneyActivity extends Activity{
	
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.nomoney);
		
		ColorsManager colorsManager = new ColorsManager(this);
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.nomoney_main);
		mainLayout.setBackgroundColor(colorsManager.getTitleColor());
		Button closeButton=(Button)findViewById(R.id.nomoney_closeapp);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		
		    	NoMoneyActivity.this.finish();
		    	
		    }
		});


	}



}
