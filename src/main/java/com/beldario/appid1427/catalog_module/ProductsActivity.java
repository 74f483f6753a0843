/*
 * Shows a list of products. onCreate inflates the products layout and starts a MyTaskGet for the
 * "url" intent extra. bindProducts takes a JSONObject whose "items" array feeds a ProductsAdapter
 * on the list view.
 */
package com.beldario.appid1427.catalog_module;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ActivityInterface;
import com.beldario.appid1427.helper.MyActivity;
import com.beldario.appid1427.helper.MyTaskGet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProductsActivity extends MyActivity implements ActivityInterface {
	
	private final String TAG = "ProductsActivity";

	public void bindProducts(Object obj){
		
		JSONObject jo= (JSONObject) obj;

		JSONArray array = null;
		
		// A null object or a missing items key leaves the list with no adapter, so it stays empty.
		if(jo!=null){
			array = (JSONArray) jo.get("items");
		}
		
		ListView lv = (ListView) findViewById(R.id.products_listview);
		
		if(array!=null)
			lv.setAdapter(new ProductsAdapter(this, array));
	}
	
	@Override
	public void downloadJSON(){
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		
		MyTaskGet task = new MyTaskGet(this, TAG);
		// Without a url extra nothing is requested.
		if(url!=null){
			task.execute(url);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.products);
		
		downloadJSON();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

}
