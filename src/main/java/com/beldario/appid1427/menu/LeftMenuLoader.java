/*
 * Fills the activity's left drawer list from the LeftMenu table, sorted by button_index, and
 * styles the list with a dark background and thin gray dividers.
 */
package com.beldario.appid1427.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.widget.ListView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.LeftMenu;
import com.beldario.appid1427.helper.Settings;

import java.util.HashMap;

public class LeftMenuLoader  {
	/**
	 * Loaded once per loader; later populate calls reuse these rows without querying again.
	 */
	SparseArray<HashMap<String, String >> menuItems;

	public LeftMenuLoader() {

	}


	public void populate(final Context context){
		// The context must be an Activity. Without a left_drawer view, nothing happens.
		ListView list=(ListView) ((Activity)context).findViewById(R.id.left_drawer);
		if (list!=null) {

			Settings settings=new Settings();
			LeftMenu leftMenu=new LeftMenu(context,settings.getDbFileName(context));
			if (leftMenu.isTableExists()) {
				if (menuItems==null) {
					menuItems= leftMenu.select(new String[]{"item_name","item_type","item_url","button_id"}, "button_index ASC");
				}
				// An empty or missing menu leaves the list without a new adapter, but the styling
				// below still applies.
				if ((menuItems!=null)&&(menuItems.size()!=0)) {
				list.setAdapter(new LeftMenuAdapter(context,menuItems));
				}
			}
			leftMenu.closeDatabase();
			list.setBackgroundColor(Color.argb(255, 48, 58, 65));
			list.setDivider(new ColorDrawable(Color.GRAY));
			list.setDividerHeight(1);

		}
	}
}
