/*
 * Delivery step of checkout. It shows the cart totals, starts a GET for the delivery types and
 * collects a postal address. On Next it hands the chosen delivery type and the address to
 * CartUserDataActivity as name/value pairs. populateDeliveryTypes fills the spinner from a JSON
 * object holding a delivery_types array, and from then on deliveryTypes, the spinner and
 * onItemSelected share positions. All five address fields must be non-empty before the next screen
 * opens.
 */
package com.beldario.appid1427.cart_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.Orders;
import com.beldario.appid1427.helper.ActivityInterface;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.MyTaskGet;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.helper.SubActivity;
import com.beldario.appid1427.menu.MenuLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CartDeliveryTypeActivity extends SubActivity implements AdapterView.OnItemSelectedListener, ActivityInterface {

	final String logTag = "CartDeliveryActivity";
	
	private SparseArray<HashMap<String, String>> orders;
	/**
	 * Raw delivery_types array from the last populateDeliveryTypes call. It is null until then,
	 * which the click handler and onItemSelected both check for.
	 */
	JSONArray deliveryTypes;
	private TextView deliveryInfoView;
	
	EditText indexField;
	EditText cityField;
	EditText streetField;
	EditText houseField;
	EditText flatField;
	
	Spinner deliverySpinner;
	
	/**
	 * Unlike the cart screen's version, this skips rows whose price is null or empty entirely,
	 * amount included. For example, rows (price "500", amount "3") and (price "", amount "2") give
	 * total_amount 3 and total_price 1500. A non-empty price must contain a digit and the amount
	 * must be an integer string, or Integer.valueOf throws.
	 */
	private HashMap<String, Integer> computeTotals(SparseArray<HashMap<String, String>> array)
	{
		int totalPrice = 0;
		int totalAmount = 0;
		
		HashMap<String, Integer> res = new HashMap<String, Integer>();
		
		// Rows are read by key i, which assumes the keys run from 0 to size()-1.
		for(int i = 0; i < array.size(); i++)
		{
			HashMap<String, String> curItem = array.get(i);
			
			String tempStr = curItem.get("price");
			
			if(tempStr != null && !tempStr.equals(""))
			{
				int price = Integer.valueOf(tempStr.replaceAll("\\D+",""));
				int amount = Integer.valueOf(curItem.get("amount"));
				
				totalAmount += amount;
				totalPrice += price * amount;
			}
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
		TextView total = (TextView) findViewById(R.id.cart_delivery_type_total);
		
		ColorsManager colors = new ColorsManager(this);
		total.setTextColor(colors.getTitleColor());
		
		// Same format as the cart screen, with a note that the sum excludes the delivery cost.
		total.setText("Всего заказов - " 
				+ computeTotals(data).get("total_amount")
				+ " , на сумму - "
				+ computeTotals(data).get("total_price")
				+ " руб., без учета стоимости доставки");
	}
	
	/**
	 * A null response still installs an empty adapter and this activity as the selection listener.
	 * Null entries in delivery_types are left out of the spinner, which shifts spinner positions
	 * against deliveryTypes indices. The lookups in onClick and onItemSelected assume the two line
	 * up.
	 */
	public void populateDeliveryTypes(Object object)
	{
		JSONObject response = (JSONObject) object;
		
		deliverySpinner = (Spinner) findViewById(R.id.cart_delivery_type_spinner);

		ArrayList<String> spinnerItems = new ArrayList<String>();
		if(response != null)
		{
			deliveryTypes = (JSONArray) response.get("delivery_types");			
			
			for(JSONObject item : (Iterable<JSONObject>) deliveryTypes)
			{
				if(item != null)
				{
					// Each non-null type needs a "name", or toString throws NullPointerException.
					spinnerItems.add(item.get("name").toString());
				}
			}
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
			        (this, android.R.layout.simple_spinner_item, spinnerItems);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		deliverySpinner.setAdapter(dataAdapter);
		deliverySpinner.setOnItemSelectedListener(this);
	}
	
	@Override
	public void downloadJSON() {	
		
		Settings settings = new Settings();
		
		String url = settings.getDeliveryTypeUrl(this);

		MyTaskGet t = new MyTaskGet(this, "CartDeliveryTypeActivity");
		// With a null URL nothing is requested.
		if(url != null) t.execute(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.cart_delivery_type, null, false);
		mDrawer.addView(contentView, 0); 
		
		downloadJSON();
		
		orders = loadOrders();

		showTotals(orders);
		
		indexField = (EditText) findViewById(R.id.cart_delivery_type_index);
		cityField = (EditText) findViewById(R.id.cart_delivery_type_city);
		streetField = (EditText) findViewById(R.id.cart_delivery_type_street);
		houseField = (EditText) findViewById(R.id.cart_delivery_type_house);
		flatField = (EditText) findViewById(R.id.cart_delivery_type_flat);
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.cart_delivery_type_button);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);

		//add button
		ColorsManager colors = new ColorsManager(this);
		MenuLabel label = new MenuLabel(
				this, 
				"Далее", 
				colors.getTitleColor(), 
				Gravity.CENTER_VERTICAL);
		linearLayout.addView(label, layoutParams);
		
		// The listener sits on the whole button row rather than the label, so a tap anywhere in
		// cart_delivery_type_button triggers it.
		linearLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				String index = indexField.getText().toString();
				String city = cityField.getText().toString();
				String street = streetField.getText().toString();
				String house = houseField.getText().toString();
				String flat = flatField.getText().toString();
				
				// Only emptiness is checked, so whitespace-only text passes.
				if(!index.equals("") && !city.equals("") && !street.equals("") && !house.equals("") && !flat.equals(""))
				{
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
					
					if(deliveryTypes != null)
					{
						// The selected spinner position indexes deliveryTypes directly, and
						// delivery_type is sent only when that entry has a "type" value.
						Object type = ((JSONObject) deliveryTypes.get(deliverySpinner.getSelectedItemPosition())).get("type");
						if(type != null)
						{
							postParams.add(new BasicNameValuePair("delivery_type", type.toString()));
							Log.d(logTag, "spinner= "+type);
						}
					}
					
					postParams.add(new BasicNameValuePair("index", index));
					postParams.add(new BasicNameValuePair("city", city));
					postParams.add(new BasicNameValuePair("street", street));
					postParams.add(new BasicNameValuePair("house", house));
					postParams.add(new BasicNameValuePair("flat", flat));
					
					// The params go through CartUserDataActivity's static setter rather than the
					// Intent. The pair order is delivery_type (when present), index, city, street,
					// house, flat.
					CartUserDataActivity.setPostParams(postParams);
					
					Intent intent = new Intent(CartDeliveryTypeActivity.this, CartUserDataActivity.class);
					startActivity(intent);
				}
				else
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(CartDeliveryTypeActivity.this);
					// Missing fields show the cart_delivery_type_note string, and OK only
					// dismisses the dialog.
					dialog.setMessage(getResources().getString(R.string.cart_delivery_type_note));
					dialog.setPositiveButton("ОК", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					dialog.show();
				}
			}
			
		});
		
		// Assigned last in onCreate, so onItemSelected relies on onCreate having finished.
		deliveryInfoView = (TextView) findViewById(R.id.cart_delivery_type_delivery_info);
		
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		if(deliveryTypes != null)
		{
			// Shows the chosen type's description. A missing description leaves the previous text
			// in place.
			Object descrStr = ((JSONObject) deliveryTypes.get(position)).get("description");
			
			if(descrStr != null)
			{
				deliveryInfoView.setText(descrStr.toString());
			}
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		
		
	}
	
	@Override
	public void setActionBarTitle(){}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(logTag, "onResume");
	}
	
}
