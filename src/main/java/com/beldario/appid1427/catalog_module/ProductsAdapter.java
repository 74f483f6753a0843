/*
 * ListView adapter over a JSONArray of product objects. Each row shows a title, a price, an
 * optional special price marked by a red line, and an image loaded through ImageLoader. Tapping a
 * row opens its item_url via IntentChooser with "product_page". Rows are recycled through
 * convertView, and the vi and iv fields are overwritten on each getView call, so they only ever
 * hold the latest row. getItem returns null and getItemId returns 0 for every position.
 */
package com.beldario.appid1427.catalog_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.IntentChooser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProductsAdapter extends BaseAdapter {

	final String TAG = "CategoriesAdapter";
	
	Context context;
	JSONArray items;
	private View vi;
	
	ImageView iv;
	
	public ProductsAdapter(Context context, JSONArray json_items){
		this.context = context;
		items = json_items;
	}
	
	/**
	 * Logs on every call; the list queries this often.
	 */
	@Override
	public int getCount() {
		
		Log.d(TAG, "array.size()= "+items.size());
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView");
		// A recycled row is reused as is; inflation happens only when there is none.
		vi = convertView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
				if (vi == null)
				{
					vi = inflater.inflate(R.layout.products_listview_item, null);					
				}
				
				TextView title = (TextView) vi.findViewById(R.id.products_listview_title);
				
				iv = (ImageView) vi.findViewById(R.id.products_listview_image);
				
				RelativeLayout main = (RelativeLayout) vi.findViewById(R.id.products_listview_main);
				
				TextView price = (TextView) vi.findViewById(R.id.products_listview_price);
				TextView special_price = (TextView) vi.findViewById(R.id.products_listview_special_price);
				
				LinearLayout line = (LinearLayout) vi.findViewById(R.id.products_listview_line);
				
				// A new background is built for each bound row: dark gray when pressed or focused,
				// gray otherwise. The empty state set matches any state and StateListDrawable
				// picks the first match, so it must be added last.
				StateListDrawable bgDrawable = new StateListDrawable();
		        
		        // Фон для нажатого состояния
		        ShapeDrawable pressedDrawable = new ShapeDrawable(new RectShape());
		        pressedDrawable.getPaint().setColor(Color.DKGRAY);
		        bgDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		        
		        // Фон для сфокусированного состояния
		        ShapeDrawable focusedDrawable = new ShapeDrawable(new RectShape());
		        focusedDrawable.getPaint().setColor(Color.DKGRAY);
		        bgDrawable.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
		        
		        // Фон для всех остальных состояний
		        ShapeDrawable defaultDrawable = new ShapeDrawable(new RectShape());
		        defaultDrawable.getPaint().setColor(Color.GRAY);
		        bgDrawable.addState(new int[] {}, defaultDrawable);
		        
		        // Назначаем для фона текущего представления
		        main.setBackgroundDrawable(bgDrawable);
					
				// Each array element must be a JSONObject.
				final JSONObject item = (JSONObject) items.get(position);
			
				ColorsManager cm = new ColorsManager(context);
				
				// special_price must be present, since toString on null throws; an empty string
				// hides the line and the label.
				Object objPrice = item.get("special_price");
				if(objPrice.toString().equals("")){
					line.setVisibility(LinearLayout.GONE);
					special_price.setVisibility(LinearLayout.GONE);
				}
				else {
					// Visibility is set in both branches because a recycled row may carry views
					// hidden for a previous item.
					line.setVisibility(LinearLayout.VISIBLE);
					special_price.setVisibility(LinearLayout.VISIBLE);
					line.setBackgroundColor(Color.RED);
					special_price.setTextColor(Color.argb(125, 255, 255, 255));
					special_price.setBackgroundColor(cm.getTitleColor());			
					special_price.setText(item.get("special_price").toString());
				}
				
				// price is required in the same way, and an empty value hides it.
				Object obj_price = item.get("price");
				String str_price = obj_price.toString();
				if(str_price.equals("")){
					price.setVisibility(LinearLayout.GONE);
				}else {
					price.setVisibility(LinearLayout.VISIBLE);
					price.setTextColor(Color.argb(125, 255, 255, 255));
					price.setBackgroundColor(cm.getTitleColor());			
					price.setText(str_price);
				}
			
				
				
				title.setTextColor(Color.argb(125, 255, 255, 255));
				title.setBackgroundColor(cm.getTitleColor());			
				title.setText(item.get("title").toString());
				
				ImageLoader imageLoader = ImageLoader.getInstance();
				if (!imageLoader.isInited())
					   imageLoader.init(ImageLoaderConfiguration.createDefault(context));
				
				DisplayImageOptions options = new DisplayImageOptions.Builder()
												.cacheInMemory(true).build();
				
				// pic_url must be present. The empty listener subclass adds no behaviour.
				imageLoader.displayImage(item.get("pic_url").toString(), iv, 
						options, 
						new SimpleImageLoadingListener() {
				});				
		
		// The listener is replaced on each bind, so a recycled row opens the item it now shows.
		main.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// item_url must be present or the click throws.
				new IntentChooser(context, "product_page", item.get("item_url").toString(), "");
			}
		});
		
		return vi;
	}

}
