/*
 * Robolectric tests that build MainActivity against the shipped main database and the local server
 * that AppHarness starts, then check the drawer list, the centre menu, swipe flings, the update
 * and unknown-type dialogs, and the weather widget. The static OPENS table maps each row title to
 * the text AppHarness.opened gives for the intent that row starts. Both menu tests click every row
 * and compare the started intent with that table, so a new or renamed row needs an entry there.
 * setUp prepares the server, the application and the database before any activity is built, so
 * MainActivity reads the installed data when it is created.
 */
package com.beldario.appid1427.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1427.AppHarness;
import com.beldario.appid1427.AppTestRunner;
import com.beldario.appid1427.MainActivity;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.LeftMenu;
import com.beldario.appid1427.weather.WeatherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The drawer and the centre menu of the shipped data, the screens they open, the update dialogs, the weather widget. */
@RunWith(AppTestRunner.class)
public class MenusTest {
    /** What each row of the shipped menus opens: a screen (with its "url" extra) or an outside intent. */
    static final Map<String, String> OPENS = new HashMap<String, String>();
    static {
        // Titles and expectations alternate in one flat array: an even index holds a row title and
        // the next index what that row opens. The array therefore needs an even length, or the
        // loop below reads past its end.
        String[] rows = {
                "Map", "EasyMapActivity", "Sights", "MapActivity 1",
                "Museums", "MapActivity 2", "Food & Drink", "MapActivity 3",
                "Hotels", "MapActivity 4", "All categories", "CategoriesListActivity",
                "Search", "MapActivity", "Favorites", "FavoriteMapActivity",
                "My map", "FavoriteMapActivity", "Edit my places", "FavoriteMapActivity",
                "My routes", "RouteActivity", "Directions", "RoutingActivity",
                "About the old town", "StaticPageActivity http://app.vendor.example/api/getPage/id/1",
                "Old town map poster", "ImageActivity http://app.vendor.example/img/poster.png",
                "Souvenir shop", "ProductsActivity http://app.vendor.example/catalog/api/getList/appId/1427",
                "City card", "ProductPageActivity http://app.vendor.example/catalog/api/getProduct/id/1",
                "Cart", "BusketActivity", "Flights", "FlightsSearchActivity",
                "Offers", "InvitationMapActivity",
                "Tourist offices", "ContactActivity http://app.vendor.example/api/getContacts/appId/1427",
                "Events calendar", "WebActivity http://app.vendor.example/pages/events.html",
                "City news", "VIEW http://app.vendor.example/news", "Guide website", "VIEW http://app.vendor.example/",
                "More guides", "NewBindActivity http://app.vendor.example/api/getApps/appId/1427",
                "Other regions", "RegionBindActivity",
                "Harbour guide", "VIEW market://details?id=com.example.harbourguide",
                "Add your company", "VIEW http://company-portal.example/client/reg",
                "Call the info line", "CALL tel:", "Taxi", "CALL tel:+3726001111",
                "Write to us", "CHOOSER", "Ask a question", "SENDTO mailto:guide%40vendor.example",
                "Rate the app", "VIEW market://details?id=com.beldario.appid1427",
                "Remove ads", "BillingActivity", "Settings", "SettingsActivity"};
        // Consumes the array in pairs, so "Map" maps to "EasyMapActivity", "Sights" to
        // "MapActivity 1", and so on; a title given twice keeps only its last value.
        for (int i = 0; i < rows.length; i += 2) OPENS.put(rows[i], rows[i + 1]);
    }

    /**
     * Set in setUp before each test; used to open database tables and to construct helpers outside
     * an activity.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before any screen asks it for data during setup.
        AppHarness.startServer();
        app = RuntimeEnvironment.getApplication();
        // Installs the database before MainActivity is built, because the drawer and the centre
        // menu are filled from its tables while the activity is created.
        AppHarness.installMainDatabase();
        AppHarness.outsideApp();
    }

    @Test
    public void drawerListsTheShippedItemsAndEachOpensItsScreen() {
        // setup() drives create, start and resume, so the drawer adapter and the centre menu
        // already exist when the activity is returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The offers row and the ads switch show resource strings rather than shipped titles, so
        // their localized titles are added as keys with the same expectations as "Offers" and
        // "Remove ads". OPENS is static, so these entries stay in it for any later test in the
        // same run.
        OPENS.put(activity.getString(R.string.offers), OPENS.get("Offers"));
        OPENS.put(activity.getString(R.string.disable_advertising), OPENS.get("Remove ads"));
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        ListAdapter adapter = drawer.getAdapter();
        List<String> titles = new ArrayList<String>();
        // Starts at position 1 because position 0 is the header, as the count in the empty-table
        // test shows.
        for (int i = 1; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, drawer);
            String title = ((TextView) row.findViewById(R.id.left_menu_item_title)).getText().toString();
            titles.add(title);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent started by its own click; the title passed as the assertion message names the
            // failing row.
            drawer.performItemClick(row, i, 0);
            assertEquals(title, OPENS.get(title), AppHarness.opened(shadowOf(activity).getNextStartedActivity()));
        }
        // the shipped rows but the hidden types, with the offers second and the ads switch last
        assertEquals(24, titles.size());
        // The offers row sits at index 1, directly after the first shipped row.
        assertEquals(Arrays.asList("Map", activity.getString(R.string.offers), "All categories", "Favorites"), titles.subList(0, 4));
        // With 24 titles the last two are at indices 22 and 23, so the ads switch has to come
        // last.
        assertEquals(Arrays.asList("Settings", activity.getString(R.string.disable_advertising)), titles.subList(22, 24));
    }

    @Test
    public void emptyDrawerTableLeavesOffersAndAdsSwitch() {
        // Opens the drawer table in the same database file the app uses and deletes every row,
        // since a null where clause matches all rows. The table is closed before MainActivity is
        // built, so the activity reads the emptied table.
        LeftMenu rows = new LeftMenu(app, new Settings().getDbFileName(app));
        rows.delete(null, null);
        rows.closeDatabase();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertEquals(3, drawer.getAdapter().getCount()); // the header, the offers, the ads switch
        // Position 1 is the first row after the header; with no shipped rows left, it must be the
        // offers row.
        View offers = drawer.getAdapter().getView(1, null, drawer);
        assertEquals(activity.getString(R.string.offers), ((TextView) offers.findViewById(R.id.left_menu_item_title)).getText().toString());
    }

    /** The toast that a fling from (x1, y1) to (x2, y2) at that speed shows, or null. */
    private String fling(float x1, float y1, float x2, float y2, float vx, float vy) {
        // Resetting first makes a fling that shows no toast return null instead of the text of a
        // toast from an earlier call.
        ShadowToast.reset();
        // The detector is called directly with a down event at time 0 and an up event at time 100,
        // so no view or touch dispatch is involved.
        new MyGestureDetector(app).onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0),
                MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x2, y2, 0), vx, vy);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void flingsUpAndDownAreToldApart() {
        // Each case pairs a mostly vertical path with a matching y velocity: from 400 to 250 with
        // -1500 is upward, and a longer move with -3000 is upward too.
        assertEquals("UP Swipe", fling(100, 400, 105, 250, 10, -1500));
        assertEquals("UP Swipe", fling(100, 900, 110, 300, 20, -3000));
        // The same path reversed, with a positive y velocity, has to be reported as a downward
        // swipe.
        assertEquals("Down Swipe", fling(100, 250, 105, 400, 10, 1500));
        assertNull(fling(100, 300, 400, 305, 1500, 10)); // a drag to the right
    }

    @Test
    public void centreMenuShowsTheRowsInOrderAndEachOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout menu = (LinearLayout) activity.findViewById(R.id.main_center_menu);
        List<String> shown = new ArrayList<String>();
        // A child that is itself a TextView adds its own text; any other child is read through its
        // item title view, so both kinds of child appear in the shown list.
        for (int i = 0; i < menu.getChildCount(); i++) shown.add(menu.getChildAt(i) instanceof TextView ? ((TextView) menu.getChildAt(i)).getText().toString()
                : ((TextView) menu.getChildAt(i).findViewById(R.id.main_menu_item_type1_title)).getText().toString());
        // The layout has 36 children in all, while menuItems below holds only 34 of them.
        assertEquals(36, shown.size());
        assertEquals(Arrays.asList("Map", "Sights", "Museums"), shown.subList(0, 3));
        // "Plan a day" sits between two clickable rows at index 12, and OPENS has no entry for
        // that title.
        assertEquals(Arrays.asList("Directions", "Plan a day", "About the old town"), shown.subList(11, 14));
        assertEquals(Arrays.asList("Remove ads", "Settings", "Facebook"), shown.subList(33, 36));
        // Only the views kept in menuItems are clicked in the loop; the final child is checked on
        // its own afterwards.
        assertEquals(34, activity.menuItems.size());
        for (View item : activity.menuItems) {
            String title = ((TextView) item.findViewById(R.id.main_menu_item_type1_title)).getText().toString();
            item.performClick();
            // A title that is not a key of OPENS expects null here, so a new centre-menu row fails
            // until it is added to the table.
            assertEquals(title, OPENS.get(title), AppHarness.opened(shadowOf(activity).getNextStartedActivity()));
        }
        // Child 35 is the last entry in the shown list, and its click has to start a VIEW intent
        // for a page link.
        menu.getChildAt(35).performClick();
        assertEquals("VIEW https://www.facebook.com/example.page", AppHarness.opened(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void unknownTypeAndUpdateShowTheirDialogs() {
        // The launch intent carries an update address and account version 7, which makes
        // MainActivity show the update dialog during setup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("update_url", "http://app.vendor.example/update")
                        .putExtra("account_version", 7)).setup().get();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.start_have_update), shadowOf(update).getMessage().toString());
        // Accepting the dialog should store the version and open the update address.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work posted by the button before the preference and the
        // started intent are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, new MyPreferencesManager(activity).loadIntPreferences("account_version"));
        assertEquals("VIEW http://app.vendor.example/update", AppHarness.opened(shadowOf(activity).getNextStartedActivity()));

        // a type this version doesn't know, and a link without its address
        for (String type : new String[]{"coupons", "link"}) {
            // Resetting makes dialogMessage read only the dialog raised on this pass.
            ShadowAlertDialog.reset();
            // The constructor acts on its own and the object is not kept. An unknown type
            // ("coupons") and a "link" with null data must both raise the "update required"
            // message and start nothing.
            new IntentChooser(activity, type, null, "x");
            assertEquals(activity.getString(R.string.start_update_requited),
                    AppHarness.dialogMessage());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // an outside address no app on the device opens: no screen, no dialog
        ShadowAlertDialog.reset();
        // The "site" type with an ftp address must leave both the started-activity queue and the
        // dialog list empty.
        new IntentChooser(activity, "site", "ftp://files.vendor.example/", "x");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void weatherWidgetShowsTheServiceTemperatureAndOpensFiveDays() throws Exception {
        AppHarness.storeStartPreferences(); // the map centre, 59.4375, 24.7465
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View widget = activity.findViewById(R.id.main_weather_forecast);
        // The widget turns visible only once the forecast has arrived, so the test waits up to 20
        // seconds.
        AppHarness.waitFor(() -> widget.getVisibility() == View.VISIBLE, 20000);

        // Sends the forecast query for the map centre stored by the start preferences, so the
        // expected values come from the service's own answer.
        String json = AppHarness.fetch("http://api.worldweatheronline.com/free/v2/weather.ashx?key=YOUR_WEATHER_API_KEY"
                + "&q=59.4375,24.7465&num_of_days=7&tp=12&format=json");
        // Takes the first temp_C and temp_F pair in the answer. For example
        // "temp_C":"-3","temp_F":"27" is expected as "-3°C | 27°F".
        Matcher now = Pattern.compile("\"temp_C\":\"(-?\\d+)\",\"temp_F\":\"(-?\\d+)\"").matcher(json);
        assertTrue(now.find());
        assertEquals(now.group(1) + "°C | " + now.group(2) + "°F",
                ((TextView) activity.findViewById(R.id.main_current_temperature)).getText().toString());

        widget.performClick();
        Intent five = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), five.getComponent().getClassName());
        List<String> max = new ArrayList<String>(), min = new ArrayList<String>();
        // Reads the daily max and min in Celsius in order. The loop stops after five days even
        // when the answer holds seven, matching the five-day screen.
        Matcher day = Pattern.compile("\"maxtempC\":\"(-?\\d+)\",\"maxtempF\":\"-?\\d+\",\"mintempC\":\"(-?\\d+)\"").matcher(json);
        while (day.find() && max.size() < 5) {
            max.add(day.group(1));
            min.add(day.group(2));
        }
        assertEquals(max, Arrays.asList(five.getStringArrayExtra("maxTemps")));
        assertEquals(min, Arrays.asList(five.getStringArrayExtra("minTemps")));

        // Builds the five-day screen from the exact intent the widget started, so the extras
        // checked above are the ones it receives.
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, five).setup().get();
        ListView days = (ListView) weather.findViewById(R.id.listView);
        assertEquals(5, days.getAdapter().getCount());
        View first = days.getAdapter().getView(0, null, days);
        // The Fahrenheit value is derived from the Celsius max and truncated by the int cast: c =
        // -3 gives -3 * 1.8 + 32 = 26.6, expected as 26; c = 5 gives 41.
        int c = Integer.parseInt(max.get(0));
        assertEquals(c + "°C | " + (int) (c * 1.8 + 32) + "°F",
                ((TextView) first.findViewById(R.id.weather_adapter_max)).getText().toString());
    }
}
