/*
 * Uploads one JPEG file as a multipart POST to the first URL passed to execute, with a horizontal
 * progress bar in a dialog. onPreExecute builds and shows the dialog. doInBackground sends the
 * file with type and server_id fields, returning 0 when a response body is read and 1 on an
 * encoding or I/O failure. onPostExecute closes the dialog, then shows a network-error toast or
 * calls back into ContactPageActivity. A watchdog thread shares the request and uploadDone fields
 * and aborts the request after 15 seconds unless uploadDone is already true.
 */
package com.beldario.appid1427.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.CustomMultipartEntity;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.map_module.contact_page.ContactPageActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;

public class PhotoUploadTask extends AsyncTask<String, Integer, Integer> {
	EasyTracker tracker;

    /**
     * Set to true in showUploadResult on the main thread, and read by the watchdog thread to
     * decide whether to abort.
     */
    boolean uploadDone;
	String imagePath = "";
	String label = "";
	String serverId;
	AlertDialog dialog;
	ProgressBar progressBar;
	Activity activity;
	HttpPost request;
	Logger logger = Helper.getMyLog(PhotoUploadTask.class.getName());

	/**
	 * On success the activity is cast to ContactPageActivity, so it must be one. imagePath names
	 * the file sent as the image part.
	 */
	public PhotoUploadTask (Activity activity, String serverId, String imagePath, String label) {

        this.imagePath = imagePath;
		this.label = label;
		this.serverId = serverId;
		this.activity = activity;
		tracker = EasyTracker.getInstance(this.activity);
	}

	protected Integer uploadPhoto(String... urls) {
		logger.info("Start upload photo for serverId= " + serverId);
		HttpClient httpClient = new DefaultHttpClient();
		// The socket and connection timeouts are 2000 ms each; the 15-second watchdog below can
		// also end the exchange.
		httpClient.getParams().setParameter( CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		httpClient.getParams().setParameter("http.socket.timeout", 2000);
		httpClient.getParams().setParameter("http.connection.timeout", 2000);
		httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);

		// Set the URL you want to POST to
		request = new HttpPost(urls[0]);

		final File file = new File(imagePath);
		CustomMultipartEntity multipartContent =
				new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Progress is the bytes written over the file length, as a percentage; for
						// example, 512000 of 2048000 bytes gives 0.25 * 100 = 25. For an empty
						// file the float division gives NaN or Infinity, which the int cast turns
						// into 0 or Integer.MAX_VALUE.
						publishProgress((int) ((num / (float) file.length()) * 100));
					}
				});

		// Attach body parts
		multipartContent.addPart("image", new FileBody(file, "image/jpeg"));
		// StringBody can throw UnsupportedEncodingException; that path returns 1 before any
		// request is sent.
		try {
			multipartContent.addPart("type", new StringBody("photo"));
			multipartContent.addPart("server_id", new StringBody(serverId));
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.SEVERE, "UnsupportedEncodingException", e);
			return 1;
		}

		//Set multipart content
		request.setEntity(multipartContent);

		logger.info("Executing request to server " + request.getRequestLine());

		// Aborts the request if it has not finished within 15 seconds
		new Thread() {
			public void run() {
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// This runs after the sleep ends, or after an interrupt. An aborted request
					// makes a pending execute end in the IOException branch below, which returns
					// 1.
					if (!uploadDone) {
					  request.abort();
					}
				}
			}
		}.start();

		try {
			// Execute POST
			HttpResponse response = httpClient.execute(request);

			// BufferedHttpEntity reads the whole body into memory before it is read line by line.
			// The status code is not examined: any response whose body can be read yields 0.
			HttpEntity responseEntity = new BufferedHttpEntity(response.getEntity());
			InputStream inputStream = responseEntity.getContent();
			BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder responseStrBuilder = new StringBuilder();
			String respString;
			while ((respString = streamReader.readLine()) != null) {
				responseStrBuilder.append(respString + "\n");
			}
			inputStream.close();

			String jsonString = responseStrBuilder.toString();
			logger.info("Upload result = " + jsonString);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "IOException", e);
			return 1;
		}

		return 0;
	}

	protected void showUploadResult(Integer result) {
		super.onPostExecute(result);
        uploadDone = true;
		// Expects the dialog created in onPreExecute. The "end upload success" event is sent for
		// both results.
		dialog.cancel();
		tracker.send(MapBuilder.createEvent("contact page", "photo",
                "end upload success", null).build());

		// A result of 1 means an encoding failure, an I/O failure or an aborted request; 0 hands
		// control to the activity's onUploadFinished.
		if(result == 1) {
			tracker.send(MapBuilder.createEvent("contact page", "photo",
	                "upload error", null).build());
			logger.info("Error upload photo");
			// A photo that was not sent is reported as such, not thanked for.
			Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
		} else
			((ContactPageActivity) activity).onUploadFinished();

	}

	protected void updateProgress(Integer... progress) {
		// Only the first published value is used; the transfer listener publishes one percentage
		// at a time.
		progressBar.setProgress(progress[0]);
	}



	@Override
	protected Integer doInBackground(String... urls) {
		return uploadPhoto(urls);
	}

	@Override
		protected void onPostExecute(Integer result) {
			showUploadResult(result);
		}

	@Override
	protected void onPreExecute() {
		tracker.send(MapBuilder.createEvent("contact page", "photo",
                "start upload", null).build());

		dialog = new AlertDialog.Builder(activity).create();
		// A horizontal ProgressBar has a default maximum of 100, which matches the percentages
		// from the transfer listener.
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);

		dialog.setMessage("Uploading...");
		dialog.setView(progressBar);
		dialog.show();
	}



		@Override
		protected void onProgressUpdate(Integer... progress) {
			updateProgress(progress);
		}
	}
