/*
 * Cart screen. On create it reads the cart rows (name, icon URL, amount, product id, price) from
 * the Orders database named by the inherited mainDbFileName. It lists them through BusketAdapter,
 * prints the order count and sum, and adds a checkout button. checkCartNotEmpty rereads the
 * database rather than using the rows the adapter holds.
 */
package com.beldario.appid1427.cart_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.Orders;
import com.beldario.appid1427.helper.ActivityInterface;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.SubActivity;
import com.beldario.appid1427.menu.EasyButton;

import java.util.HashMap;

public class BusketActivity extends SubActivity implements ActivityInterface {

	final String logTag = "BusketActivity";

	ListView listView;
	BusketAdapter adapter;

	/**
	 * Sums amount and price × amount over the rows, reducing each price to its digits first. For
	 * example, price "1 250 руб." with amount "2" adds 2500 to total_price and 2 to total_amount.
	 * A price that is missing or has no digits fails to parse and counts as 0, but its amount is
	 * still counted. The amount must be a plain integer string, or the NumberFormatException
	 * escapes.
	 */
	private HashMap<String, Integer> computeTotals(SparseArray<HashMap<String, String>> array)
	{
		int totalPrice = 0;
		int totalAmount = 0;

		HashMap<String, Integer> res = new HashMap<String, Integer>();

		// Rows are fetched by key i, so this relies on the keys running from 0 to size()-1.
		for(int i = 0; i < array.size(); i++)
		{
			HashMap<String, String> curItem = array.get(i);

			int price = 0;
			try {
				price = Integer.valueOf(curItem.get("price").replaceAll("\\D+",""));
			} catch (Exception e) {}
			int amount = Integer.valueOf(curItem.get("amount"));

			totalPrice += price * amount;
			totalAmount += amount;
		}

		res.put("total_price", totalPrice);
		res.put("total_amount", totalAmount);

		return res;
	}

	/**
	 * Load orders from database
	 * @return array of orders
	 */
	public SparseArray<HashMap<String, String>> loadOrders()
	{
		Orders cart = new Orders(this, mainDbFileName);

		String[] attributes = new String[] { 
				"product_name", 
				"icon_url", 
				"amount",
				"product_id",
				"price"};

		return cart.select(attributes);
	}

	/**
	 * Shows the totals string
	 */
	public void showTotals(SparseArray<HashMap<String, String>> data)
	{
		TextView total = (TextView) findViewById(R.id.busket_total);

		ColorsManager colors = new ColorsManager(this);
		total.setTextColor(colors.getTitleColor());

		// Reads "Всего заказов - N , на сумму - M руб.", meaning total orders N, for a sum of M
		// roubles.
		total.setText("Всего заказов - "
				+ computeTotals(data).get("total_amount")
				+ " , на сумму - "
				+ computeTotals(data).get("total_price") 
				+ " руб.");
	}

	public boolean checkCartNotEmpty()
	{
		boolean res = true;
		// An empty cart shows a dialog whose OK button only dismisses it, and the method returns
		// false.
		if(loadOrders().size()==0)
		{
			res = false;
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("Добавьте хотя бы один товар в Корзину!");
			dialog.setPositiveButton("ОК", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog.show();
		}
		return res;
	}

	public void refreshAdapter()
	{
		adapter.refresh();
	}

	@Override
	public void downloadJSON() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.busket, null, false);
		// Index 0 places the inflated screen first among mDrawer's children. The findViewById
		// calls below can find these views only after this add.
		mDrawer.addView(contentView, 0); 

		listView = (ListView) findViewById(R.id.busket_listview);

		SparseArray<HashMap<String, String>> data = loadOrders();

		adapter = new BusketAdapter(this, data);

		listView.setAdapter(adapter);

		showTotals(data);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.busket_zakaz);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);

		//add button
		ColorsManager colors = new ColorsManager(this);
		// MATCH_PARENT with weight 1 makes the button fill the busket_zakaz row. The button is
		// given the name goToDeliveryType and a null last argument.
		EasyButton button = new EasyButton(
				this, 
				"Оформить", 
				colors.getTitleColor(), 
				"goToDeliveryType", 
				null);
		linearLayout.addView(button, layoutParams);
	}

	@Override
	public void setActionBarTitle() {
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(logTag, "onResume");
	}
}
