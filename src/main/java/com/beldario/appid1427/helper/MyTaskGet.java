/*
 * Fetches a URL on a background thread, parses the body as JSON, and hands the result to a screen
 * chosen by a type key. The constructors store the context, the key, and optionally a progress bar
 * and a list position. onPreExecute shows the bar, doInBackground fills obj and error_type, and
 * onPostExecute hides the bar and routes obj through startMyActivity. The context must be the
 * activity class the key names, because each branch casts it.
 */
package com.beldario.appid1427.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.MainActivity;
import com.beldario.appid1427.binder_module.NewBindActivity;
import com.beldario.appid1427.binder_module.RegionBindActivity;
import com.beldario.appid1427.cart_module.CartDeliveryTypeActivity;
import com.beldario.appid1427.catalog_module.ProductPageActivity;
import com.beldario.appid1427.catalog_module.ProductsActivity;
import com.beldario.appid1427.flights.FlightsCityChooserActivity;
import com.beldario.appid1427.flights.FlightsResultActivity;
import com.beldario.appid1427.flights.FlightsSearchActivity;
import com.beldario.appid1427.map_module.AddObjectToMapActivity;
import com.beldario.appid1427.map_module.MapActivity;
import com.beldario.appid1427.map_module.SearchActivity;
import com.beldario.appid1427.map_module.contact_page.ContactPageActivity;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;
import com.beldario.appid1427.map_module.route.DownloadRouteActivity;
import com.beldario.appid1427.start.StartActivity;
import com.beldario.appid1427.text_module.StaticPageActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MyTaskGet extends AsyncTask<String, Void, Object> {

	String LOG_TAG = "MyTask";
	/**
	 * The parsed response. It is written on the background thread and read on the main thread, and
	 * it stays null after any failure.
	 */
	Object obj;
	/**
	 * 0 means success, 1 a null body or invalid JSON, and 2 a network or protocol failure. Only
	 * the AddressSearchFragment receiver is given this code.
	 */
	int error_type;

	Context context;
	ProgressBar loader = null;
	String type;
	/**
	 * Passed through to showContacts, and 0 unless the four-argument constructor sets it.
	 */
	int itemPosition = 0;
	Logger log = Helper.getMyLog(MyTaskGet.class.getName());
    EasyTracker easyTracker;

	// задаем тип класса для обработки результатов
	public MyTaskGet(Context context, String actStr) {
		this.context = context;
		type = actStr;
        easyTracker = EasyTracker.getInstance(this.context);
	}

	public MyTaskGet(Context context, String actStr, ProgressBar loader) {
		this.loader = loader;
		this.context = context;
		type = actStr;
        easyTracker = EasyTracker.getInstance(this.context);
	}

	public MyTaskGet(Context context, String actStr, int pos,
			ProgressBar loader) {
		this.loader = loader;
		this.context = context;
		type = actStr;
		itemPosition = pos;
        easyTracker = EasyTracker.getInstance(this.context);
	}

	/**
	 * The keys are distinct exact strings, so at most one branch runs, and an unknown key does
	 * nothing. obj is passed even when null, so each receiver sees failed fetches too.
	 */
	private void startMyActivity() {
		Log.d(LOG_TAG, "startMyActivity= " + type);

		if (type.equals("DownloadRouteActivity")) {
			((DownloadRouteActivity) context).handleResult(obj);
		}

		if (type.equals("StaticPageActivity")) {
			((StaticPageActivity) context).showContent(obj);
		}

		if (type.equals("ProductsActivity")) {
			((ProductsActivity) context).bindProducts(obj);
		}

		if (type.equals("ProductPageActivity")) {
			((ProductPageActivity) context).bindProduct(obj);
		}

		if (type.equals("AddObjectToMapActivity")) {
			((AddObjectToMapActivity) context).handleResult(obj);
		}

		if (type.equals("BindActivity")) {
			((NewBindActivity) context).handleResult(obj);
		}

		if (type.equals("MapActivity")) {
			MapActivity mapActivity = ((MapActivity) context);
		}

		if (type.equals("ContactPageActivity")) {
			((ContactPageActivity) context).showContacts(obj, itemPosition);
		}

		if (type.equals("StartActivity")) {
			((StartActivity) context).launcher.handleResult(obj);
		}
		if (type.equals("StartActivity_RefreshMap")) {
			StartActivity startActivity = ((StartActivity) context);
		}

		if (type.equals("LeftMenuHelper")) {
			MyPreferencesManager myPreferencesManager = new MyPreferencesManager(context);
			if (obj != null){
				// Only a successful fetch overwrites the stored left menu, so a failure keeps the
				// previous JSON.
				myPreferencesManager.saveStringPreferences("leftmenu", obj.toString());
			}
		}
		if (type.equals("CartDeliveryTypeActivity")) {
			CartDeliveryTypeActivity cartDeliveryTypeActivity = (CartDeliveryTypeActivity) context;
			cartDeliveryTypeActivity.populateDeliveryTypes(obj);
		}

        if (type.equals("AddressSearchFragment")) {
            SearchActivity searchActivity = (SearchActivity) context;
            searchActivity.searchHelper.handleResult(obj, error_type);
        }
		if (type.equals("AddressSearchFragment_Yandex")) {
			SearchActivity searchActivity = (SearchActivity) context;
			if (searchActivity.searchHelper != null) {
				// Yandex and Bing results are handed over as JSON text, or null, and are dropped
				// if the screen has no searchHelper yet.
				String json = obj != null ? obj.toString() : null;
				searchActivity.searchHelper.handleYandexResult(json);
			}
		}
		if (type.equals("AddressSearchFragment_Bing")) {
			SearchActivity searchActivity = (SearchActivity) context;
			if (searchActivity.searchHelper != null) {
				String json = obj != null ? obj.toString() : null;
				searchActivity.searchHelper.handleBingResult(json);
			}
		}

		if (type.equals("WeatherWidget")) {
			MainActivity mainActivity = (MainActivity)context;
            mainActivity.handleWeatherResponse(obj);
		}

		if (type.equals("FlightsSearchActivity_IP")) {
			FlightsSearchActivity flightsSearchActivity = (FlightsSearchActivity)context;
            flightsSearchActivity.onIpAddressReceived(obj);
		}

		if (type.equals("FlightsSearchActivity_IP_START")) {
			FlightsSearchActivity flightsSearchActivity = (FlightsSearchActivity)context;
			flightsSearchActivity.onIpAddressReceivedAndStart(obj);
		}

		if (type.equals("FlightsResultActivity")) {
			FlightsResultActivity flightsResultActivity = (FlightsResultActivity)context;
			flightsResultActivity.handleResult(obj);
		}

		if (type.equals("FlightsCityChooserActivity")) {
			((FlightsCityChooserActivity) context).handleResult(obj);
		}


        if (type.equals("EasyMapActivity_Yandex")) {
            EasyMapActivity easyMapActivity = (EasyMapActivity) context;
            if (obj!=null){
                // The second argument marks the address source: 0 for Yandex here and 1 for Bing
                // below.
                easyMapActivity.addressHelper.handleAddressResult(obj.toString(), 0);
            } else {
                easyMapActivity.addressHelper.handleAddressResult(null, 0);
            }

        }
		if (type.equals("EasyMapActivity_Bing")) {
			EasyMapActivity easyMapActivity = (EasyMapActivity) context;
			if (obj!=null){
				easyMapActivity.addressHelper.handleAddressResult(obj.toString(), 1);
			} else {
				easyMapActivity.addressHelper.handleAddressResult(null, 1);
			}
		}

		if (type.equals("RegionBindActivity")) {
			RegionBindActivity regionBindActivity = (RegionBindActivity) context;
			regionBindActivity.showNearestRegion(obj);
		}



	}

	@Override
	public Object doInBackground(final String... args) {

		// Only args[0] is read, and it must be the URL.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// Creating HTTP Get
		HttpGet httpGet = new HttpGet(args[0]);
		Log.d(LOG_TAG, "parse url= " + args[0]);
		// Making HTTP Request
		try {
			HttpResponse response = httpclient.execute(httpGet);

			HttpEntity entity = response.getEntity();
			// BufferedHttpEntity reads the whole body into memory before it is read line by line.
			BufferedHttpEntity buf = new BufferedHttpEntity(entity);

			InputStream is = buf.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so each one is added back; the extra whitespace
				// does not change the parsed JSON.
				sb.append(line + "\n");
			}

			is.close();
			String result = sb.toString();

			JSONParser jsonParser = new JSONParser();

			if (result != null) {
				// The parsed type follows the body: a JSONObject, a JSONArray or a plain value.
				obj = jsonParser.parse(result);
			} else {
				error_type = 1;
				log.info("Error. Object is NULL.");
			}
		} catch (ClientProtocolException e) {
			// A protocol failure counts as an I/O failure (error_type 2), and obj stays null.
			log.log(Level.SEVERE, "ClientProtocolException", e);
			error_type = 2;
            // Only the start screen's fetch sends failures to analytics, as a "start" event
            // labelled with the exception name.
            if (type.equals("StartActivity")) {
                easyTracker.send(MapBuilder.createEvent("start", "main " + "json", "ClientProtocolException", null).
                                build()
                );
            }
		} catch (IOException e) {
			log.log(Level.SEVERE, "IOException", e);
            if (type.equals("StartActivity")) {
                easyTracker.send(MapBuilder.createEvent("start", "main " + "json", "IOException", null).
                                build()
                );
            }
			error_type = 2;
		} catch (ParseException e) {
			log.log(Level.SEVERE, "ParseException", e);
            if (type.equals("StartActivity")) {
                easyTracker.send(MapBuilder.createEvent("start", "main " + "json", "ParseException", null).
                                build()
                );
            }
			// A body that is not valid JSON counts as error 1, and obj keeps its null value.
			error_type = 1;
		}
		return obj;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Log.d(LOG_TAG, "onPostExecute");

		// The bar is hidden whether or not the fetch succeeded, and before the result is routed.
		if (loader != null) {
			loader.setVisibility(View.INVISIBLE);
		}

		startMyActivity();

	}

	@Override
	protected void onPreExecute() {
		// StartActivity and LeftMenuHelper fetches never show the bar, although onPostExecute
		// still hides it if one was given.
		if (!type.equals("StartActivity") && !type.equals("LeftMenuHelper")){
			if (loader != null) {
				loader.setVisibility(View.VISIBLE);
			}
		}
	}

}
