/*
 * Wraps the in-app billing service for one product. The constructor binds the service, and
 * serviceConnection keeps the service field current. showPurchaseDialog and buyOrShowPremium lead
 * to startPurchase, which asks for a buy intent on a worker thread and launches it;
 * handlePurchaseResult then reads what comes back. checkPurchases queries owned items and records
 * ownership in both the premium field and the offline_map_access preference (1 or 0). When
 * finishOnClose is set, the dialogs' buttons close the host by casting context to Activity.
 */
package com.beldario.appid1427.billing;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.MyPreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {
	final String tag = "BillingHelper";
	
	/**
	 * Product id compared with productId in the purchase data and with the owned SKUs.
	 */
	String sku = "offline_map_access1427";
	/**
	 * Starts false and turns true only once checkPurchases or handlePurchaseResult finds the
	 * product, so a buy tap before the delayed check finishes goes on to startPurchase.
	 */
	boolean premium = false;
	
	boolean finishOnClose = false;
	
	Context context;
	MyPreferencesManager preferences;
	
	public IInAppBillingService service;
	
	/**
	 * Set on connect and cleared on disconnect; until the asynchronous bind completes, service
	 * stays null and billing calls fail or are skipped.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = IInAppBillingService.Stub.asInterface(binder);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};
	
	/**
	 * Binding starts here, so the owner must call unbindService with serviceConnection when done,
	 * as BillingActivity.onDestroy does.
	 */
	public BillingHelper(Context context, boolean finishOnClose) {
		this.context = context;
		this.finishOnClose = finishOnClose;
		preferences = new MyPreferencesManager(context);
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    serviceIntent.setPackage("com.android.vending");
	    context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	final void showAlreadyPremiumDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setMessage(context.getString(R.string.you_already_premium));
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finishOnClose) {
					((Activity)context).finish();
				}
			}
		});
		alertDialog.show();
	}
	
	final void showErrorDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setMessage("Billing error!");
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finishOnClose) {
					((Activity)context).finish();
				}
			}
		});
		alertDialog.show();
	}
	
	final void startPurchase() {
		// Runs the service call off the main thread and maps the outcome to one of three codes,
		// which onPostExecute turns into a log entry, an error dialog or the already-premium
		// dialog.
		AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
			private int failure = 0;
			private int success = 1;
			private int alreadyOwned = 2;
			
			@Override
			protected Integer doInBackground(Void... params) {
				int result = failure;
				if (service == null) {
					// not bound (yet): the buy fails with the billing error
					return result;
				}
				try {
					Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
					int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
					// Response code 0 means the buy intent was granted; its screen is launched
					// with request code 1001, which routes the result to the Activity's
					// onActivityResult. Code 7 means the item is already owned, and any other code
					// stays a failure.
					if (responseCode == 0) {
						PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
						((Activity)context).startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0 , 0);
						result = success;
					} else if (responseCode == 7){
						result = alreadyOwned;
					}
				} catch (RemoteException e) {
					Log.d(tag, "RemoteException");
				} catch (IntentSender.SendIntentException e) {
					Log.d(tag, "SendIntentException");
				} return result;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				if (result == success) {
					Log.d(tag, "Billing is success");
				} else if (result == failure) {
					showErrorDialog();
				} else {
					showAlreadyPremiumDialog();
				}
			}
		};
		// From Honeycomb on, execute runs tasks one at a time on a shared serial executor, so the
		// thread pool is named to avoid waiting behind other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		} else {
			asyncTask.execute();
		}
	}
	
	public void showPurchaseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String messageText = context.getString(R.string.but_premium_you_will_get);
		// When needsLocalizedNotice is true the message is the base text, a comma, the lowercased
		// offline-map string and a period; otherwise it is the base text and a period.
		if (needsLocalizedNotice()) {
			messageText += ", " + context.getString(R.string.map_offline_map).toLowerCase();
		} messageText += ".";
		builder.setMessage(messageText);
		builder.setPositiveButton(context.getString(R.string.buy), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (premium) {
					showAlreadyPremiumDialog();
				} else {
					startPurchase();
				}
			}
		});
		builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finishOnClose) {
					((Activity)context).finish();
				}
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
	
	/**
	 * Success needs resultCode -1 (RESULT_OK), non-null INAPP_PURCHASE_DATA and a productId equal
	 * to sku. That path stores offline_map_access=1, sets premium and shows the success dialog.
	 * Any other outcome, including unparsable JSON, shows the error dialog.
	 */
	public void handlePurchaseResult(int resultCode, Intent data) {
		if (data == null) {
			// a cancelled purchase screen returns no data: the billing error below
			data = new Intent();
		}
		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        Log.d(tag, "resultCode= " + resultCode);
        Log.d(tag, "purchaseData= " + purchaseData);
        if (resultCode == -1 && purchaseData != null) {
            try {
				JSONObject jo = new JSONObject(purchaseData);
				Log.d(tag, "jo= "+jo);
				String sku = jo.getString("productId");
				Log.d(tag, "sku= "+sku);
				if (sku != null) {
					if (sku.equals(this.sku)) {
						preferences.saveIntPreferences("offline_map_access", 1);
						premium = true;
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
						alertDialog.setMessage(context.getString(R.string.now_you_have_premium));
						alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (finishOnClose) {
									((Activity)context).finish();
								}
							}
						});
						alertDialog.show();
					} else {
						showErrorDialog();
					}
				} else {
					showErrorDialog();
				}
			} catch (JSONException e) {
				showErrorDialog();
			}
        } else {
        	showErrorDialog();
        }
	}
	
	/**
	 * Returns whether sku is among the owned in-app items. A match stores 1, sets premium and
	 * dismisses the given dialog if it is showing. A successful query without a match stores 0 and
	 * clears premium. With no service, a non-zero response code or a RemoteException, premium and
	 * the preference are left unchanged and the current premium value is returned.
	 */
	public boolean checkPurchases(AlertDialog dialog) {
		try {
			if (service != null) {
				Bundle ownedItems = service.getPurchases(3, context.getPackageName(), "inapp", null);
				Log.d(tag, "ownedItems= "+ownedItems);
			    if (ownedItems.getInt("RESPONSE_CODE") == 0) {
			        ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			        ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			        // Indexes both lists in parallel: position i of the SKU list is taken to
			        // belong to entry i of the data list.
			        for (int i = 0; i < purchaseDataList.size(); i++) {
			        	String sku = ownedSkus.get(i);
			        	Log.d(tag, "sku= "+sku);
			        	if (sku != null) {
			        		if (sku.equals(this.sku)) {
			        			preferences.saveIntPreferences("offline_map_access", 1);
			        			premium = true;
			        			Log.d(tag, "User is premium");
			        			if (dialog != null && dialog.isShowing()) {
			        				dialog.dismiss();
			        			}
			        			return premium;
			        		}
			        	}
			        }
			        Log.d(tag, "User isn't premium");
			        preferences.saveIntPreferences("offline_map_access", 0);
			        premium = false;
			    }
			}
		} catch (RemoteException e) {
		} return premium;
	}
	
	public void buyOrShowPremium() {
		if (premium) {
			showAlreadyPremiumDialog();
		} else {
			startPurchase();
		}
	}
	
	/**
	 * True when is_offline_map_paid is anything other than "0" and the saved start language
	 * differs from the device language. For example, paid "1", start "en" and device "de" give
	 * true, while paid "0" gives false whatever the languages.
	 */
	public boolean needsLocalizedNotice() {
		String offlineMapPaid = preferences.loadStringPreferences("is_offline_map_paid");
		String defaultLanguage = preferences.loadStringPreferences("start_default_language");
		String currLanguage = Locale.getDefault().getLanguage();
		if (!offlineMapPaid.equals("0") && !defaultLanguage.equals(currLanguage)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Waits 1000 ms so the asynchronous bind has time to connect; the Handler belongs to the
	 * calling thread, so the check runs on that thread's looper.
	 */
	public void scheduleCheck() {
		Log.d(tag, "makeNetworkQuery");
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				checkPurchases(null);
			}
		}, 1000);
	}
}
