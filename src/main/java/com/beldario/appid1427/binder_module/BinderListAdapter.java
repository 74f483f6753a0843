/*
 * Renders a JSON array of apps as rows, each with a name and an icon showing whether the app's
 * package is installed. Tapping a row opens the Play Store details page for that package.
 */
package com.beldario.appid1427.binder_module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.Helper;

/**
 * Has no constructor, so context and items must be set before the list calls getCount or getView,
 * since both dereference them. Each item must be a JSON object with name and package keys.
 */
public class BinderListAdapter extends BaseAdapter{
	
	Context context;
	org.json.simple.JSONArray items;
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates only when no recycled row is offered. The text, icon and listener are reset on
		// every call, so a reused row never keeps another item's state.
		if (view == null) {
			view = inflater.inflate(R.layout.binder_listview_item, null);
		}
		final org.json.simple.JSONObject item = (org.json.simple.JSONObject) items.get(i);
		Log.d("BinderListAdapter", "item= "+item);
		TextView text = (TextView) view.findViewById(R.id.binder_listview_item_text);
		text.setText(item.get("name").toString());
		ImageView installedIcon = (ImageView) view.findViewById(R.id.binder_listview_item_icon);
		boolean isPackageInstalled =Helper.isPackageInstalled(item.get("package").toString(), context);
		if (isPackageInstalled) {
			installedIcon.setImageResource(R.drawable.abc_cab_background_top_material);
		} else {
			installedIcon.setImageResource(R.drawable.abc_cab_background_internal_bg);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id="+item.get("package").toString()));
				context.startActivity(intent);
			}
		});
		return view;
	}
}
