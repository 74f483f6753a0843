/*
 * Shows a list screen inside the SubActivity drawer and starts a MyTaskGet download of the URL
 * passed as the "url" extra; without that extra nothing is fetched.
 */
package com.beldario.appid1427.binder_module;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.MyTaskGet;
import com.beldario.appid1427.helper.SubActivity;

public class BindActivity extends SubActivity {
	ListView listView;
	BinderListAdapter adapter;

	@Override
	public void setActionBarTitle() {

	}
	
	public void loadIntentUrl() {
		String url = getIntent().getStringExtra("url");
		MyTaskGet task = new MyTaskGet(this, "BindActivity");
		if (url != null) {
			task.execute(new String[]{url});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// into the drawer, as the other SubActivity screens do; the list is filled by handleResult
		FrameLayout root = (FrameLayout) getLayoutInflater().inflate(R.layout.binder, null, false);
		// The ListView is built in code, added to the inflated frame and kept in listView.
		root.addView(listView = new ListView(this));
		mDrawer.addView(root, 0);
		super.loadLeftMenu();
		loadIntentUrl();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clears the view and adapter references once the screen is no longer visible.
		listView = null;
		adapter = null;
	}
}
