/*
 * Shows each cart line as a row with image, name, amount, price and a remove icon, read from a
 * SparseArray of column-name maps. Tapping the amount opens a digits-only dialog that writes the
 * new amount to the orders table, then calls refresh. Refresh reloads the lines from the hosting
 * BusketActivity, redraws its totals and rebuilds the list. The remove icon gets a DeleteButton
 * that deletes the line by product_id. The Context given to the constructor must be a
 * BusketActivity, or refresh throws ClassCastException.
 */
package com.beldario.appid1427.cart_module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.DbManager;
import com.beldario.appid1427.database.Orders;
import com.beldario.appid1427.helper.Settings;

import java.util.HashMap;

public class BusketAdapter extends BaseAdapter {
	Context context;
	/**
	 * getCount uses size() while getView looks items up by key, so the keys must run from 0 to
	 * size-1 with no gaps.
	 */
	SparseArray<HashMap<String, String>> items;
	final String logTag = "Busketadapter";

	public BusketAdapter(Context c,
			SparseArray<HashMap<String, String>> arrayOrders) {
		context = c;

		items = arrayOrders;
	}

	/**
	 * Replaces items with a fresh load, then updates the totals from that same data before telling
	 * the list to redraw.
	 */
	public void refresh() {
		BusketActivity ctx = ((BusketActivity) context);
		items = ctx.loadOrders();
		ctx.showTotals(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(logTag, "getView");
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = convertView;
		// Inflates only when no recycled row is given; a recycled row keeps its views, and each
		// field and listener below is set again for the new position.
		if (view == null) {
			view = li.inflate(R.layout.busket_item, null);
		}

		final HashMap<String, String> item = items.get(position);

		ImageView image = (ImageView) view.findViewById(R.id.busket_item_image);

		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.build();

		imageLoader.displayImage(
				item.get("icon_url"),
				image, options);

		TextView title = (TextView) view
				.findViewById(R.id.busket_item_title);
		title.setText(item.get("product_name"));

		TextView amount = (TextView) view
				.findViewById(R.id.busket_item_amount);
		amount.setText(item.get("amount"));
		// Setting the listener on every bind replaces the one left from the row's previous item,
		// so the dialog edits the item captured here.
		amount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				final EditText input = new EditText(context);
				// Only digits can be typed, but the field can still be left empty, hence the check
				// before saving.
				input.setKeyListener(DigitsKeyListener
						.getInstance("0123456789"));
				builder.setView(input);

				builder.setMessage("Введите количество:");
				builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String newAmount = input.getText().toString()
										.trim();
								// Only a whole number is stored; an empty field changes nothing.
								if (!newAmount.matches("\\d+")) return;

								DbManager dbMan = new Orders(context,
										new Settings().getDbFileName(context));
								ContentValues values = new ContentValues();
								// The amount is stored as the typed string, for example "3", on
								// every row with this product_id.
								values.put("amount", newAmount);
								dbMan.update(values, "product_id=?",
										new String[] { item.get("product_id") });
								refresh();
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder.show();
			}
		});

		TextView price = (TextView) view
				.findViewById(R.id.busket_item_price);
		price.setText(item.get("price"));

		ImageView remove = (ImageView) view
				.findViewById(R.id.busket_item_remove);
		// A new DeleteButton on each bind points the remove icon's listener at this row's
		// product_id.
		new DeleteButton(context, remove, item.get("product_id"));

		return view;
	}
}
