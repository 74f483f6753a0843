/*
 * Shows one product page. onCreate inflates the product_page layout and starts a MyTaskGet for the
 * "url" intent extra. bindProduct stores a product JSONObject in the product field and fills the
 * image, title, prices and a footer of ProductPageBottomButton views from it. Those footer buttons
 * call toggleSection and addToCart, which both read the product field, so bindProduct must have
 * run before either is called. addToCart writes an order row to the Orders database unless one
 * with the same product_id already exists.
 */
package com.beldario.appid1427.catalog_module;

import java.util.HashMap;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.DbManager;
import com.beldario.appid1427.database.Orders;
import com.beldario.appid1427.helper.ActivityInterface;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.MyActivity;
import com.beldario.appid1427.helper.MyTaskGet;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.menu.BasketView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProductPageActivity extends MyActivity implements ActivityInterface {
	
	final String TAG = "ProductPageActivity";
	
	/**
	 * Set only by bindProduct; stays null until then.
	 */
	JSONObject product ;
	
	/**
	 * Panel that toggleSection fills and shows or hides; bindProduct looks it up and starts it
	 * hidden.
	 */
	LinearLayout paramsLayout;
	
	/**
	 * Queries the Orders table for rows whose product_id matches; a single match is enough to
	 * return true.
	 */
	private boolean isInCart(String id){
		SparseArray<HashMap<String, String>> item;
		
		// A new Orders helper is opened on the Settings database file on every call.
		Orders dbMan = new Orders(this, new Settings().getDbFileName(this));
		item = dbMan.select(new String[]{"product_id"}, "product_id=?", new String[]{id});
		if(item.size()>0){
			return true;
		}
		else 
			return false;
	}
	
	/**
	 * Inserts one order row with amount 1 and sent 0, or shows an alert if the product is already
	 * in the cart. Either way the basket counter is then refreshed.
	 */
	public void addToCart(){
		// product_id, product_name and product_price must all be present, since toString on a
		// missing key throws a NullPointerException.
		if(!isInCart(product.get("product_id").toString())){
			DbManager dbMan = new Orders(this, new Settings().getDbFileName(this));
			
	        ContentValues newValues = new ContentValues(); 
	        newValues.put("product_id", product.get("product_id").toString());
	        newValues.put("product_name",product.get("product_name").toString()); 
	        // The row always stores the regular product_price, even when a special price is shown.
	        newValues.put("price", product.get("product_price").toString());
	        newValues.put("amount", 1); 
	        newValues.put("sent", 0);
	        // A product without a picture is stored without an icon, as bindProduct shows it.
	        newValues.put("icon_url", product.get("product_pic") == null ? null : product.get("product_pic").toString());
	                
	        dbMan.insert(newValues);
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Товар уже добавлен в корзину!");
			
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				// The empty listener only lets the OK button dismiss the dialog.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 
					
				}
			});
			
			builder.show();
			
		}
		// The basket count refresh runs only on API level 11 (Honeycomb) or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {		        	
			BasketView.refreshCount(this);
		}
	}
	
	/**
	 * Casts the object to a JSONObject, keeps it in product, then binds every view. Keys other
	 * than product_buttons entries are optional: a missing key hides its view or leaves the layout
	 * default.
	 */
	public void bindProduct(Object obj){	
		Log.d(TAG, "loadMyView");
		
		product = (JSONObject) obj;
		
		
		ImageView image = (ImageView) findViewById(R.id.product_page_image);
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so it is initialised with the default
		// configuration only if no other screen has done so.
		if (!imageLoader.isInited())
			   imageLoader.init(ImageLoaderConfiguration.createDefault(ProductPageActivity.this));
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
										.cacheInMemory(true).build();
		Object pic_url = product.get("product_pic");	
		// Without product_pic the image view keeps whatever the layout gives it.
		if(pic_url!=null){
			
			imageLoader.displayImage(pic_url.toString(), image, options);
		}
		
		LinearLayout bottom_footer = (LinearLayout) findViewById(R.id.product_page_bottom_footer);
		// Alpha 150 of 255 makes the footer semi-transparent black.
		bottom_footer.setBackgroundColor(Color.argb(150, 0, 0, 0));
		JSONArray buttons = (JSONArray) product.get("product_buttons");
		if(buttons!=null){
			for (int i = 0; i < buttons.size(); i++) {
				// Each button entry needs name, icon and type, or toString throws.
				JSONObject jo = (JSONObject) buttons.get(i);
				ProductPageBottomButton button = new ProductPageBottomButton(this, jo.get("name").toString(), jo.get("icon").toString(), jo.get("type").toString());
				bottom_footer.addView(button);
			}
		}
		
		paramsLayout = (LinearLayout) findViewById(R.id.product_page_params);
		// The panel starts hidden; the first toggleSection call shows it.
		paramsLayout.setVisibility(LinearLayout.GONE);
		paramsLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));
		
		TextView product_title = (TextView) findViewById(R.id.product_page_title);
		TextView product_page_price = (TextView) findViewById(R.id.product_page_price);
		TextView product_page_special_price = (TextView) findViewById(R.id.product_page_special_price);
		
		
		LinearLayout product_page_line = (LinearLayout) findViewById(R.id.product_page_line);
		
		Object specialPrice = product.get("product_special_price");
		
		ColorsManager cm = new ColorsManager(this);
		
		// The special price and its red line are shown only for a non-empty value. A null or empty
		// value hides both.
		if(specialPrice!=null && !specialPrice.toString().equals("")){
			product_page_line.setBackgroundColor(Color.RED);
			// White text at alpha 125, about half opaque, over the title colour from
			// ColorsManager.
			product_page_special_price.setTextColor(Color.argb(125, 255, 255, 255));
			product_page_special_price.setBackgroundColor(cm.getTitleColor());
					
			product_page_special_price.setText(specialPrice.toString());
		}
		else {
			//GONE
			product_page_line.setVisibility(product_page_line.GONE);
			product_page_special_price.setVisibility(product_page_special_price.GONE);
			
		}
		
		
		Object price = product.get("product_price");

		// Defaulting to "" lets a missing price and an empty price both take the hiding branch.
		String price_text = "";
		
		if(price!=null){
			price_text = price.toString();
		}
		if(price_text.equals("")){
			//GONE
			product_page_price.setVisibility(product_page_price.GONE);
		}
		else{
			product_page_price.setTextColor(Color.argb(125, 255, 255, 255));
			product_page_price.setBackgroundColor(cm.getTitleColor());
			
			product_page_price.setText(price_text);
		}
		
		product_title.setTextColor(Color.argb(125, 255, 255, 255));
		product_title.setBackgroundColor(cm.getTitleColor());
		
		Object product_name = product.get("product_name");
		
		if(product_name!=null){
			product_title.setText(product_name.toString());
		}
		
		
	
	}
	
	/**
	 * Rebuilds the panel for "product_info" (one scrolling row per parameter title) or
	 * "product_description" (product_text), then flips its visibility. For example, with the panel
	 * hidden, tapping info fills and shows it. Tapping description next replaces the content and
	 * hides it. Any other name only flips visibility.
	 */
	public void toggleSection(String name){
		if(name.equals("product_info")){
			paramsLayout.removeAllViews();
			
			// product_parameters must be present; size() on a null array throws.
			JSONArray params = (JSONArray) product.get("product_parameters");
			
			for (int i = 0; i < params.size(); i++) {
				JSONObject jo = (JSONObject) params.get(i);
				ScrollView sv = new ScrollView(this);
				sv.setScrollbarFadingEnabled(false);
				
				TextView tv = new TextView(this);
				tv.setText(jo.get("title").toString());
				tv.setTextColor(Color.WHITE);
				
				// 10 dp is converted to pixels for the device; the vertical padding is half of it.
				int padding = (int)Helper.dipToPixels(this, 10);
				
				tv.setPadding(padding,padding/2,padding,padding/2);
				
				sv.addView(tv);
				
				paramsLayout.addView(sv);
			}
			
			
		}
		if(name.equals("product_description")){
			
			paramsLayout.removeAllViews();
			
			ScrollView sv = new ScrollView(this);
			sv.setScrollbarFadingEnabled(false);
			TextView tv = new TextView(this);
			// product_text must be present or toString throws.
			tv.setText(product.get("product_text").toString());
			tv.setTextColor(Color.WHITE);
			
			int p = (int)Helper.dipToPixels(this, 10);
			tv.setPadding(p, p, p, p);
			sv.addView(tv);
			paramsLayout.addView(sv);
		}
		if(paramsLayout.getVisibility()==LinearLayout.GONE){
			paramsLayout.setVisibility(LinearLayout.VISIBLE);
		}else {
			paramsLayout.setVisibility(LinearLayout.GONE);
		}
	}
	
	@Override
	public void downloadJSON(){
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		
		// The task is built in any case but runs only when a url extra exists; without one nothing
		// is requested.
		MyTaskGet task = new MyTaskGet(this, TAG);
		if(url!=null){
			task.execute(url);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_page);
		
		downloadJSON();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

}
