/*
 * Holds the app's fixed configuration, such as server addresses, feature switches, analytics keys
 * and the default region id, together with helpers that build per-region values. The region comes
 * from the APP_ID preference when one is stored, and from ID otherwise. The menu and delivery URL
 * helpers and the database file names all append that region id. showCart is a static cache shared
 * by every Settings instance and filled from preferences on first use.
 */
package com.beldario.appid1427.helper;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class Settings {
	public static final String ID = "1427";
	public static final String MAIN_URL = "http://app.vendor.example";
	public static final String API_URL = "http://api.app.vendor.example";
	public static final String DELIVERY_TYPE_URL = "http://shop.vendor.example/api/json.php?option=get_delivery_condition&app_id=";
	public static final String APP_RELATIONS = "/appsRelations/api/getList/module/35561/v/1/";
	public static final String POST_URL = "http://app.vendor.example/map/api/saveDataFromApp";
	/**
	 * The device language is read once, when the class loads, so a later locale change does not
	 * reach CENTER_MENU or left_menu.
	 */
	public static final String CENTER_MENU = "/api.php?action=getMainMenu&lang="
			+ Locale.getDefault().getLanguage() + "&appId=";
	public static final String left_menu = "http://app.vendor.example/api/getLeftMenu/lang/"
			+ Locale.getDefault().getLanguage() + "/appId/";

	public static final int MENU_TYPE = 1;
	public static final boolean SHOW_OFFLINE_MAP = true;
	public static final boolean isLoadImagesFromWeb = true;
	public static final boolean isEasyMap = true;
	public static final boolean isSecurityStart = false;
	/** The password that SecurityStartActivity asks for when isSecurityStart is set. */
	public static final String SECURITY_START_PASSWORD = "5555";
	public static final int USER_DB_VERSION = 4;

	/**
	 * -1 means not loaded yet, and getShowCart replaces it with the stored value.
	 */
	public static int showCart = -1;

	public static final boolean isSingle = false;
	/**
	 * The offline map product id is built from the default ID, not from the region chosen at run
	 * time.
	 */
	public static final String MAP_SKU = "offline_map_access" + ID;
	public static final boolean isUserCanChangeId = false;

	public static final String ANALYTICS_FOR_TOURISTS = "UA-XXXXXXXX-7";
	public static final String ANALYTICS_FOR_SERVICES = "UA-XXXXXXXX-4";
	public static final String ANALYTICS_FOR_REMINDERS = "UA-XXXXXXXX-5";
	public static final String ANALYTICS_FOR_SHOW_COMPANY_INFO = "UA-XXXXXXXX-6";
	public static final String ANALYTICS_FOR_RESIDENTS = "UA-XXXXXXXX-8";
	public static final String ANALYTICS_FOR_TOURISTS_WITH_DATE = "UA-XXXXXXXX-9";

	/**
	 * The region chosen in the app ("APP_ID", stored by the region list or EnterAppIdActivity),
	 * else ID.
	 */
	public String getAppId(Context context) {
		String id = new MyPreferencesManager(context).loadStringPreferences("APP_ID");
		// An empty stored id falls back to ID.
		return id.equals("") ? ID : id;
	}

	public int getShowCart(Context context) {
		// If the stored value is itself -1, the cache stays unset and preferences are read again
		// on the next call.
		if (showCart == -1) {
			MyPreferencesManager myPreferencesManager = new MyPreferencesManager(
					context);
			showCart = myPreferencesManager.loadIntPreferences("showCart");
			return showCart;
		}
		return showCart;

	}

	/**
	 * Prefers main<appId>.sqlite (main1427.sqlite for ID) in the database directory, next to
	 * user_db.sqlite. Falls back to main.sqlite when that file is absent.
	 */
	public String getDbFileName(Context context) {
		String dbPath = context.getDatabasePath("user_db.sqlite").getParent()
				+ "/main" + getAppId(context) + ".sqlite";

		if (new File(dbPath).exists()) {
			return "main" + getAppId(context) + ".sqlite";
		}
		return "main.sqlite";
	}

	/**
	 * Unlike getDbFileName, this returns the per-region name whether or not that file exists.
	 */
	public String getDbFileNameIfDbNotExisting(Context context) {
		return "main" + getAppId(context) + ".sqlite";
	}

	/**
	 * The result is API_URL, then CENTER_MENU with the language, then the region id. With language
	 * en, the query ends in lang=en&appId= followed by the id.
	 */
	public String getCenterMenuUrl(Context context) {
		return API_URL + CENTER_MENU + getAppId(context);
	}

	public String getLeftMenuUrl(Context context) {
		return left_menu + getAppId(context);
	}

	public String getDeliveryTypeUrl(Context context) {
		return DELIVERY_TYPE_URL + getAppId(context);
	}
}
