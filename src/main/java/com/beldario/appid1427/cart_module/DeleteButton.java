/*
 * Binds a cart line's remove icon so that a tap deletes that product's rows from the orders
 * database. It then updates the basket count view on Honeycomb and later, and has the hosting
 * BusketActivity refresh its adapter.
 */
package com.beldario.appid1427.cart_module;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.beldario.appid1427.database.Orders;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.menu.BasketView;

public class DeleteButton {
	final String logTag = "DeleteButton";

	public DeleteButton(final Context context, ImageView icon,
			final String productId) {
		View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteItem(context, productId);

			}
		};
		icon.setOnClickListener(onclick);

	}

	final void deleteItem(Context context, String productId) {
		Log.d(logTag, "try to delete " + productId);
		Orders dbMan = new Orders(context, new Settings()
				.getDbFileName(context));
		dbMan.delete("product_id=?", new String[] {productId});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			BasketView.refreshCount(context);
		}
        // The Context must be a BusketActivity, as BusketAdapter passes its own; any other Context
        // throws ClassCastException after the row is already deleted.
        BusketActivity act=(BusketActivity)context;
        act.refreshAdapter();
	}

}
