/*
 * Sends a form POST in the background and hands the status from the JSON reply back to the screen
 * that started the task. doInBackground encodes the name-value pairs as UTF-8, reads the whole
 * response into a string and parses it with json-simple. Any network or parse failure yields null.
 * onPostExecute then runs on the UI thread, hides the optional loader that onPreExecute showed,
 * and uses the type given at construction to pick the rating, review or new-object callback. That
 * callback gets "Error" when the result is null, and otherwise gets the reply's status.
 */
package com.beldario.appid1427.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.beldario.appid1427.map_module.AddObjectToMapActivity;
import com.beldario.appid1427.map_module.AddReviewActivity;
import com.beldario.appid1427.map_module.contact_page.ContactPageActivity;
import com.beldario.appid1427.map_module.contact_page.ContactPageFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.simple.parser.JSONParser;

public class MyTaskPost extends AsyncTask<String, Void, Object> {
	ArrayList<String> urls = new ArrayList<String>();
	List<NameValuePair> nameValuePairs;
	String LOG_TAG = "MyTaskPost";
	/**
	 * Selects the screen callback for the result. Only add_rating_to_object, add_review_to_object
	 * and AddObjectToMapActivity are dispatched, and any other value reaches no callback.
	 */
	String type;
	Context context;
	public static String comment_type;
	ProgressBar loader;
	int error_type;
	Object obj;
	Logger log = Helper.getMyLog(ContactPageFragment.class.getName());

	public MyTaskPost(Context context, String type,
			List<NameValuePair> nameValuePairs, ProgressBar loader) {
		this.nameValuePairs = nameValuePairs;
		this.context = context;
		this.type = type;
		if (loader != null)
			this.loader = loader;
	}

	/**
	 * args[0] is the address to post to, and any further arguments are ignored.
	 */
	@Override
	public Object doInBackground(String... args) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		// A read that stalls for 4 seconds throws an IOException, so the task returns null.
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 4000);
		client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8"); 
		params.setBooleanParameter("http.protocol.expect-continue", false);
		HttpPost httpPost = new HttpPost(args[0]);
		try {
			Log.d(LOG_TAG, "Начинаем отправку");
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse response = client.execute(httpPost); 
			// Читаем ответ
			HttpEntity entity = response.getEntity();
			// BufferedHttpEntity copies the whole body into memory before it is read.
			InputStream is = new BufferedHttpEntity(entity).getContent();

			// Stream в строку
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is)); 
			StringBuilder stringBuilder = new StringBuilder();

			String bufferedStrChunk = null; 
			while ((bufferedStrChunk = reader.readLine()) != null) {
				// Every line, the last one included, gets a trailing newline, which the JSON
				// parser skips as whitespace.
				stringBuilder.append(bufferedStrChunk + "\n");
			}
			is.close();
			String resultString = stringBuilder.toString(); 
			
			JSONParser parser = new JSONParser();
			if (resultString == null)
				return null;
			else
				obj = parser.parse(resultString); 
			
		} catch (ClientProtocolException cpe) {
			// Every caught failure ends in null, which onPostExecute reports as "Error".
			return null;
		} catch (IOException ioe) {
			return null;
		} catch (org.json.simple.parser.ParseException e) {
			return null;
		} 

		return obj;
	}

	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (loader != null)
			loader.setVisibility(View.GONE);
		// Stays empty when the reply is not a JSON object, so the callback then receives an empty
		// string.
		String answer = "";

		// The context must be a ContactPageActivity for ratings, an AddReviewActivity for reviews
		// or an AddObjectToMapActivity for new objects, or the cast throws.
		if (result == null) {
			if (type.equals("add_rating_to_object")) {
				((ContactPageActivity)context).ratingHandler.onRatingResult("Error");
			} else if (type.equals("add_review_to_object")) {
				((AddReviewActivity)context).onReviewResult("Error");
			} else if (type.equals("AddObjectToMapActivity")) {
				((AddObjectToMapActivity)context).onSendResult("Error");
			}  
			return;
		}

		org.json.simple.JSONObject jobj = null;
		try { 
			// A reply that parses to something other than an object, such as an array or a number,
			// fails this cast, and the failure is only logged.
			jobj = (org.json.simple.JSONObject) result;
		} catch (Exception e) {
			log.log(Level.SEVERE, "Exception", e);
		}
		if (jobj != null) {
			String status = jobj.get("status").toString();
			String message = jobj.get("message").toString();
			// This type is local to the block, so the dispatch below uses the type given to the
			// constructor.
			String type = jobj.get("type").toString(); 
			answer = status;
		}

		if (type.equals("add_rating_to_object")) { 
			((ContactPageActivity)context).ratingHandler.onRatingResult(answer);
		} else if (type.equals("add_review_to_object")) { 
			((AddReviewActivity)context).onReviewResult(answer);
		} else if (type.equals("AddObjectToMapActivity")) {
			((AddObjectToMapActivity)context).onSendResult(answer);
		}  
	}

	/**
	 * Runs on the UI thread before doInBackground.
	 */
	protected void onPreExecute() {
		if (loader != null)
			loader.setVisibility(View.VISIBLE);
	}

}
