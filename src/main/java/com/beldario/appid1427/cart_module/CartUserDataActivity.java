/*
 * Collects the buyer's name, phone and email and sends the cart as an order by HTTP POST. onCreate
 * loads the cart lines once, shows their count and sum, and adds a send button. A tap needs a base
 * list of POST pairs set beforehand through setPostParams; without it, an error dialog leads to
 * MapActivity. With all three fields filled, a copy of that list gets the contact fields, the app
 * id, an action value and one pair per cart line, and MyTaskPost sends it.
 */
package com.beldario.appid1427.cart_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.Orders;
import com.beldario.appid1427.helper.ActivityInterface;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.MyTaskPost;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.helper.SubActivity;
import com.beldario.appid1427.map_module.MapActivity;
import com.beldario.appid1427.menu.StaticButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CartUserDataActivity extends SubActivity implements ActivityInterface {
	final String logTag = "CartUserDataActivity";
	SparseArray<HashMap<String, String>> cartItems;
	/**
	 * Static, so it is shared by every instance and outlives this activity; it stays null until
	 * setPostParams is called, and the send handler checks for that.
	 */
	static List<NameValuePair> postParams;

	public static void setPostParams(List<NameValuePair> postParams) {
		CartUserDataActivity.postParams = postParams;
	}

	/**
	 * Sums price times amount, and the amounts, over all cart lines. For example, price "150 руб."
	 * with amount "2" adds 300 and 2. A price of "12.50" counts as 1250. As on the delivery screen,
	 * a line with a null or empty price is skipped. A price with no digits, or an amount that is not
	 * a number, throws NumberFormatException.
	 */
	private HashMap<String, Integer> computeTotals(
			SparseArray<HashMap<String, String>> items) {
		HashMap<String, Integer> totalsMap = new HashMap<String, Integer>();
		int totalPrice = 0;
		int totalAmount = 0;
		for (int i = 0; i < items.size(); i++) {
			HashMap<String, String> item = items.get(i);
			if (item.get("price") == null || item.get("price").equals("")) continue;
			// the price string may carry currency text, only its digits count
			int price = Integer.valueOf(item.get("price").replaceAll("\\D+",
					""));
			int amount = Integer.valueOf(item.get("amount"));
			totalPrice += price * amount;
			totalAmount += amount;

		}
		totalsMap.put("total_price", totalPrice);
		totalsMap.put("total_amount", totalAmount);
		return totalsMap;
	}

	/**
	 * Reads the five columns used by the totals and the order from the orders database named by
	 * the inherited mainDbFileName.
	 */
	public SparseArray<HashMap<String, String>> loadCartItems() {
		Orders dbMan = new Orders(this, mainDbFileName);

		return dbMan.select(new String[] {
				"product_name", "icon_url", "amount", "product_id", "price" });
	}

	public void showTotals(SparseArray<HashMap<String, String>> items) {
		TextView txtView = (TextView) findViewById(R.id.busket_userdata_total);
		ColorsManager colorsMan = new ColorsManager(this);
		txtView.setTextColor(colorsMan.getTitleColor());
		// computeTotals runs once for each figure; with lines priced 150 at amount 2 and 100 at
		// amount 1, the text reads 3 orders for 400.
		String str = "Всего заказов - "
				+ computeTotals(items).get("total_amount") + " , на сумму - "
				+ computeTotals(items).get("total_price")
				+ " руб., без учета стоимости доставки";
		txtView.setText(str);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.cart_user_data, null, false);
		// The inflated form is inserted at index 0 of the drawer container from SubActivity, ahead
		// of the views it already holds.
		mDrawer.addView(view, 0);

		// Cart lines are loaded only here, so the order sends the lines and amounts as they were
		// when the screen was created.
		cartItems = loadCartItems();
		showTotals(cartItems);
		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.busket_userdata_button);
		LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		ColorsManager colorsMan = new ColorsManager(this);
		StaticButton button = new StaticButton(this, "Отправить",
				colorsMan.getTitleColor(), 16);
		buttonLayout.addView(button, prms);

		final EditText name = (EditText) findViewById(R.id.busket_userdata_name);
		final EditText phone = (EditText) findViewById(R.id.busket_userdata_telephone);
		final EditText email = (EditText) findViewById(R.id.busket_userdata_email);

		// The listener is set on the layout holding the button, not on the StaticButton itself.
		buttonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (postParams != null) {
					String nameStr = name.getText().toString();
					String phoneStr = phone.getText().toString();
					String emailStr = email.getText().toString();
					// Only an exactly empty field is refused; a field of spaces passes.
					if (nameStr.equals("") || phoneStr.equals("")
							|| emailStr.equals("")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CartUserDataActivity.this);
						builder.setMessage(getResources().getString(
										R.string.cart_delivery_type_note));
						builder.setPositiveButton("ОК",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {}});
						builder.show();
					} else {

						// Fields are appended to a copy of the list passed in through setPostParams,
						// so a second tap does not send them twice.
						List<NameValuePair> postParams = new ArrayList<NameValuePair>(CartUserDataActivity.postParams);
						postParams.add(new BasicNameValuePair("name", nameStr));
						postParams.add(new BasicNameValuePair("telephone",
								phoneStr));
						postParams
								.add(new BasicNameValuePair("email", emailStr));
						Settings setings=new Settings();
						String appId=setings.getAppId(CartUserDataActivity.this);
						postParams.add(new BasicNameValuePair("app_id", appId));

						postParams.add(new BasicNameValuePair("action",
								"send_offer"));
						// Each cart line becomes its own pair named by product_id and valued by
						// amount; product 42 with amount 2 gives the pair 42=2.
						for (int i = 0; i < cartItems.size(); i++) {
							HashMap<String, String> cartItem = cartItems.get(i);
							postParams.add(new BasicNameValuePair(cartItem
									.get("product_id"), cartItem.get("amount")));
							Log.d(logTag, "product_id= "
									+ cartItem.get("product_id"));
							Log.d(logTag,
									"amount= " + cartItem.get("amount"));
						}

						// MyTaskPost receives this activity, the tag "cart" and the finished list,
						// and posts it to the backend's saveDataFromApp endpoint.
						MyTaskPost task = new MyTaskPost(
								CartUserDataActivity.this, "cart",
								postParams, null);
						Log.d(logTag, "Отправка заказа");
						task.execute(new String[] { "https://mt.shopbackend.example/map/api/saveDataFromApp" });

					}
				} else {
					// Without base parameters no order is built; pressing OK opens MapActivity.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CartUserDataActivity.this);
					builder.setMessage(getResources().getString(
							R.string.info_error));
					builder.setPositiveButton("ОК",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									Intent intent = new Intent(
											CartUserDataActivity.this,
											MapActivity.class);
									startActivity(intent);
								}
							});
					builder.show();
				}

			}

		});

	}

	@Override
	public void downloadJSON() {

	}

	@Override
	public void setActionBarTitle() {

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(logTag, "onResume");

	}

}
