/*
 * Turns a type keyword, with optional data and title strings, into a screen launch or an outside
 * action, and does all of it inside the constructor. Each matching block overwrites one local
 * intent, i. A few types instead start their activity directly and skip the later steps. For an
 * intent that some activity resolves, data is added as the "url" extra and title as "title" before
 * launch. On the final path, any type that leaves i null, other than search and goToDeliveryType,
 * gets a dialog asking the user to update.
 */
package com.beldario.appid1427.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.beldario.appid1427.R;
import com.beldario.appid1427.billing.BillingActivity;
import com.beldario.appid1427.binder_module.NewBindActivity;
import com.beldario.appid1427.binder_module.RegionBindActivity;
import com.beldario.appid1427.cart_module.BusketActivity;
import com.beldario.appid1427.cart_module.CartDeliveryTypeActivity;
import com.beldario.appid1427.catalog_module.ProductPageActivity;
import com.beldario.appid1427.catalog_module.ProductsActivity;
import com.beldario.appid1427.flights.FlightsSearchActivity;
import com.beldario.appid1427.images.ImageActivity;
import com.beldario.appid1427.invitation.InvitationMapActivity;
import com.beldario.appid1427.map_module.CategoriesListActivity;
import com.beldario.appid1427.map_module.FavoriteMapActivity;
import com.beldario.appid1427.map_module.MapActivity;
import com.beldario.appid1427.map_module.RoutingActivity;
import com.beldario.appid1427.map_module.contact_page.ContactActivity;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;
import com.beldario.appid1427.map_module.route.RouteActivity;
import com.beldario.appid1427.preferences.SettingsActivity;
import com.beldario.appid1427.text_module.StaticPageActivity;
import com.beldario.appid1427.web_module.WebActivity;

public class IntentChooser {

	final String LOG_TAG = "IntentChooser";

	/**
	 * The object keeps no state, so callers create it only for its side effects. type must not be
	 * null, because every check calls a method on it. context must be an Activity for
	 * routing_from_easy_map and a BusketActivity for goToDeliveryType, because both are cast.
	 */
	public IntentChooser(Context context, String type, String data, String title) {
		Intent i = null;
		Log.d(LOG_TAG, type);

		// переход по внешней ссылке
		if (type.equals("link") && data != null) {
			// A link with null data leaves i null, and that case ends in the update dialog below.
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
		}

		if (type.equals("static")) {
			i = new Intent(context, StaticPageActivity.class);
		}

		// поиск на карте
		if (type.equalsIgnoreCase("search")) {
			i = new Intent(context, MapActivity.class);
			i.putExtra("isNeedShowSearch", true);
			i.putExtra("backToMainMenu", true);
		}

		// избранное
		if (type.equals("favorites")) {
			i = new Intent(context, FavoriteMapActivity.class);
			i.putExtra("map_trigger", "list");
		}
		// Построение маршрута
		if (type.equals("route")) {
			i = new Intent(context, RouteActivity.class);
			i.putExtra("map_trigger", "list");
		}

		// старт карты, без показа панельки поиска
		if (type.equals("map")) {
			i = new Intent(context, MapActivity.class);
		}
		
		// старт поиска авиабилетов
		if (type.equals("flights")) {
			i = new Intent(context, FlightsSearchActivity.class);
		}

		if (type.equals("picture")) {
			i = new Intent(context, ImageActivity.class);
		}

		if (type.equals("invitation")) {
			i = new Intent(context, InvitationMapActivity.class);
		}

		if (type.equals("add_company")) {
			// The address is fixed and data is not used to build the URI, though a non-null data
			// is still attached as the url extra later.
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company-portal.example/client/reg"));
		}

		// избранное с возможностью редактирования
		if (type.equals("map_editable")) {
			i = new Intent(context, FavoriteMapActivity.class);
			i.putExtra("map_trigger", "online_map");
		}
		// список партнерских приложений
		if (type.equals("apps_relations")) {
			i = new Intent(context, NewBindActivity.class);
		}

		if (type.equals("easy_apps_relations")) {
			i = new Intent(context, RegionBindActivity.class);
		}


		if (type.equals("settings")) {
			i = new Intent(context, SettingsActivity.class);
		}

		if (type.equals("product")) {
			i = new Intent(context, ProductsActivity.class);
		}

		// This type starts RoutingActivity for a result with request code 6546 and then returns. i
		// is never set, and none of the later steps run, including extras and the dialog.
		if (type.equals("routing_from_easy_map")){
			((Activity) context).startActivityForResult(new Intent(context,RoutingActivity.class), 6546);
		} else {
			if (type.equals("routing")){
				i = new Intent(context, RoutingActivity.class);
			}

			if (type.equals("product_page")) {
				i = new Intent(context, ProductPageActivity.class);
			}

			if (type.equals("mymap")) {
				i = new Intent(context, FavoriteMapActivity.class);
			}

			if (type.equals("webview")) {
				i = new Intent(context, WebActivity.class);
			}

			if (type.equals("categories_list")) {
				i = new Intent(context, CategoriesListActivity.class);
			}

			if (type.equals("contact")) {
				i = new Intent(context, ContactActivity.class);
			}

			if (type.equals("main")) {
				i = new Intent(context, EasyMapActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an existing
				// EasyMapActivity in the task before it is shown.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}

			if (type.equals("review")) {
				// The store page opened is the one for this app's own package name.
				String appPackageName =context.getPackageName();
				i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
			}

			if (type.equals("link_to_single_guide")) {
				i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + data));
			}
			if (type.equals("contact_us")) {
				// data becomes the mailto address, and the subject line is fixed.
				i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", data, null));
				i.putExtra(Intent.EXTRA_SUBJECT, "Вопрос по гиду");
			}

			if (type.equals("busket")) {
				i = new Intent(context, BusketActivity.class);
			}

			if (type.equals("call")) {
				i = new Intent(Intent.ACTION_CALL);
				// The number comes from the telephone preference, which reads as an empty string
				// when it was never saved.
				i.setData(Uri.parse("tel:"+ new MyPreferencesManager(context).loadStringPreferences("telephone")));
				Log.d(LOG_TAG, "Звоноим по номеру: " + new MyPreferencesManager(context).loadStringPreferences("telephone"));
			}

			if (type.equals("tel")) {
				i = new Intent(Intent.ACTION_CALL);
				i.setData(Uri.parse("tel:"+ data));
			}
			// Email builds its own intent and starts a chooser directly. This skips the else
			// branch, with its resolve check, extras and update dialog.
			if (type.equals("email")) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { data });
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Вопрос отправлен из мобильного приложения");
				// This second setType replaces "plain/text", so message/rfc822 is the MIME type
				// the chooser matches.
				intent.setType("message/rfc822");
				context.startActivity(Intent.createChooser(intent, "Отправка письма..."));
			} else {

				if (type.equals("site")){
					Uri address = null;
					try {
						// If parsing throws, address stays null, no intent is built, and the
						// update dialog appears.
						address =Uri.parse(data);
					} catch (Exception e){}
					if (address!=null){
						i = new Intent(Intent.ACTION_VIEW, address);
					}
				}


				if (type.equals("premium_access")) {
					i = new Intent(context, BillingActivity.class);
				}


				// The context must be a BusketActivity. If the cart is empty, its own dialog is shown
				// and nothing starts.
				if (type.equals("goToDeliveryType")){
					if (((BusketActivity) context).checkCartNotEmpty()){
						i = new Intent(context, CartDeliveryTypeActivity.class);
					}
				}

				if (i != null){
					// Extras are attached only after a handler is found. The url extra carries
					// data for every kind of intent, external ones such as tel and review
					// included.
					if (i.resolveActivity(context.getPackageManager()) != null) {
						if (data!=null){
							i.putExtra("url",data);
						}
						if (title!=null){
							i.putExtra("title",title);
						}
						try {
							Log.d(LOG_TAG, "Start Activity");
							context.startActivity(i);
						} catch (ActivityNotFoundException e) {
							Log.d(LOG_TAG,"ActivityNotFoundException");
						}
					}
				}

				// The update-required dialog appears for any unmatched type or a site that fails to
				// parse. It does not appear when an intent was built but no activity resolves it.
				if (i == null && !type.equals("search") && !type.equals("goToDeliveryType")){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(context.getString(R.string.start_update_requited));
					// The listener does nothing, so OK only dismisses the dialog.
					builder.setPositiveButton(context.getResources().getString(R.string.default_ok), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
						}
					});
					builder.show();
				}
			}
		}
	}
}
