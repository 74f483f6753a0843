package com.beldario.appid1427.invitation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Started by the daily alarm (AlarmReceiver). While reminders are on (invitation_switch, after the
 * tourist-or-resident choice set is_invitation_set) it posts the offers that the invitation_* flags
 * select; a tourist with travel dates (status 4) gets them only during the stay. The notification
 * opens the offers in InvitationMapActivity.
 */
public class InvitationService extends Service {

	static final String tag = "InvitationService";
	static final String CHANNEL = "invitations";
	static final int NOTIFICATION_ID = 1427;

	/**
	 * Offers are the recommended places of the main database. Each flag selects the place
	 * categories (map_list.type_id) it names: sights and museums, food, hotels, shopping.
	 */
	static final String[][] CATEGORIES = {{"invitation_tourism", "4", "3"}, {"invitation_food", "1"},
			{"invitation_travels", "19"}, {"invitation_clothes", "2"}};

	/**
	 * The offers of the flagged categories, by name; all offers while no choice was made yet.
	 */
	public static SparseArray<HashMap<String, String>> selectOffers(Context context, String[] columns) {
		MyPreferencesManager preferences = new MyPreferencesManager(context);
		boolean all = !preferences.loadBooleanPreferences("is_invitation_set");
		ArrayList<String> types = new ArrayList<String>();
		StringBuilder marks = new StringBuilder();
		for (String[] category : CATEGORIES) {
			if (all || preferences.loadBooleanPreferences(category[0])) {
				for (int i = 1; i < category.length; i++) {
					marks.append(types.isEmpty() ? "?" : ",?");
					types.add(category[i]);
				}
			}
		}
		MarkersTable markers = new MarkersTable(context, new Settings().getDbFileName(context));
		SparseArray<HashMap<String, String>> rows = markers.select(columns,
				"recommended=1 AND map_id IN (SELECT map_id FROM map_list WHERE type_id IN (" + marks + "))",
				types.toArray(new String[types.size()]), null, null, "name", null);
		markers.closeDatabase();
		return rows;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		showOffers();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	final void showOffers() {
		MyPreferencesManager preferences = new MyPreferencesManager(this);
		if (!preferences.loadBooleanPreferences("is_invitation_set") || !preferences.loadBooleanPreferences("invitation_switch")) {
			return;
		}
		if (preferences.loadIntPreferences("user_status_tourist_or_not") == 4) {
			// the dates are stored as yyyy-MM-dd, so they compare as text
			String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
			if (today.compareTo(preferences.loadStringPreferences("tourist_with_date_start_date")) < 0
					|| today.compareTo(preferences.loadStringPreferences("tourist_with_date_end_date")) > 0) {
				return;
			}
		}
		SparseArray<HashMap<String, String>> offers = selectOffers(this, new String[]{"name"});
		Log.d(tag, "offers= " + offers.size());
		if (offers.size() == 0) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < offers.size(); i++) {
			text.append(i == 0 ? "" : ", ").append(offers.valueAt(i).get("name"));
		}
		Intent open = new Intent(this, InvitationMapActivity.class);
		open.putExtra("map_trigger", "list");
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.offers), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.icon_map_recommended)
				.setContentTitle(getString(R.string.offers))
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.getNotification());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
