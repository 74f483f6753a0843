/*
 * Robolectric tests that open a place's page from the list tab of map 1 and check what it shows
 * and does: its fields, pictures and paging, ratings sent to the server or counted on the device,
 * reviews, photo uploads, favourites, and the share, call and show-on-map intents. setUp starts
 * the harness server and installs the main database before each test. Most tests then call
 * openFromList, which builds MapActivity, clicks the row whose title matches the place's stored
 * name and builds the started NormalContactPageActivity. The page, text and marker helpers read
 * the current page's views and the markers table, so expected values come from the database where
 * the test does not name them.
 */
package com.beldario.appid1427.map_module.contact_page;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1427.AppHarness;
import com.beldario.appid1427.AppTestRunner;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.database.VersionTable;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.map_module.MapActivity;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(AppTestRunner.class)
public class PlacePageTest {
    /**
     * Application context used to build intents, open tables and read string resources.
     */
    Context app;
    /**
     * Database file name from Settings; every MarkersTable and VersionTable in these tests opens
     * this file.
     */
    String db;

    @Before
    public void setUp() {
        AppHarness.startServer();
        app = RuntimeEnvironment.getApplication();
        AppHarness.installMainDatabase();
        // Read after installMainDatabase, so it names the database file the tests' tables then
        // open.
        db = new Settings().getDbFileName(app);
    }

    /** The places of map 1 as a list (MapActivity, list tab); a click on the row of serverId opens its page. */
    NormalContactPageActivity openFromList(String serverId) throws Exception {
        // The extras "url" = "1" and "map_trigger" = "list" pick map 1 and its list tab; setup()
        // runs the activity through its start-up so the list adapter is filled.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)
                .putExtra("url", "1").putExtra("map_trigger", "list")).setup().get();
        ListView list = (ListView) map.findViewById(R.id.base_map_listview);
        // Each row is built through the adapter with no view to reuse and matched by its shown
        // title against the name stored for serverId.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.contacts_listview_title).equals(marker("name", serverId))) {
                // The click starts the page from the map activity; that started intent is taken
                // from the map's shadow and used to build the page activity.
                row.performClick();
                final NormalContactPageActivity a = Robolectric.buildActivity(NormalContactPageActivity.class,
                        shadowOf(map).getNextStartedActivity()).setup().get();
                // the page's details (pictures, counts) come from its more_info_url
                AppHarness.waitFor(() -> a.pageInfo != null, 10000);
                return a;
            }
        }
        // Reached when no title on map 1 equals the stored name, for example a serverId whose
        // place is not on that map.
        throw new AssertionError("no row " + serverId);
    }

    static View page(ContactPageActivity a) {
        // Returns the root view of the fragment at the pager's current item, so after a swipe the
        // same call gives the newly shown page.
        return ((ContactPageFragment) a.getFragment(a.pager.getCurrentItem())).rootView;
    }

    static String text(View page, int id) {
        // Fails with a cast error if the id is not a TextView, and with a null pointer if the page
        // has no view with that id.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    String marker(String column, String serverId) {
        MarkersTable t = new MarkersTable(app, db);
        // Takes the first matching row; an unknown serverId gives an empty list and get(0) throws.
        // Values come back as strings, which is why tests compare against "1" or "" + n.
        String v = t.select(new String[]{column}, "server_id=?", new String[]{serverId}).get(0).get(column);
        t.closeDatabase();
        return v;
    }

    @Test
    public void placeFromListShowsItsDataAndSwipes() throws Exception {
        NormalContactPageActivity a = openFromList("1002");
        View p = page(a);
        assertEquals("Merchant Guild Tower", text(p, R.id.contact_page_title));
        assertEquals("Pikk 17", text(p, R.id.contact_page_address));
        assertEquals("Slim stone tower with a narrow stair and a view over the red roofs.", text(p, R.id.contact_page_fragment_description));
        assertEquals("+3726100102", text(p, R.id.contact_page_fragment_telephone_data));
        assertEquals("http://app.vendor.example/places/1002", text(p, R.id.contact_page_fragment_site_data));
        assertEquals("10:00-18:00", text(p, R.id.contact_page_fragment_opening_hours_data));
        // The email row is hidden on this place's page, not shown empty.
        assertEquals(View.GONE, p.findViewById(R.id.contact_page_fragment_email_data).getVisibility());
        assertEquals("Old Town Guide editors", text(p, R.id.contact_page_fragment_description_author));
        // pictures from the server's gallery: one for this place
        assertEquals("1", text(p, R.id.license_imageview_photo_amount));
        // A tap on the picture opens PictureGalleryActivity; its first picture URL carries the
        // place's id in the path.
        p.findViewById(R.id.contact_page_fragment_license_imageview).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(PictureGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getStringArrayExtra("picsUrls")[0].contains("/img/places/1002_"));

        // Swipes to the next page: if the current item is 3, item 4 is selected, and the wait lets
        // its fragment be created before its title is read and compared with pageItems[4].
        int next = a.pager.getCurrentItem() + 1;
        a.pager.setCurrentItem(next);
        AppHarness.waitFor(() -> a.getFragment(next) != null, 5000);
        assertEquals(a.pageItems[next].properties.get("name"), text(page(a), R.id.contact_page_title));
        assertNotEquals("Merchant Guild Tower", text(page(a), R.id.contact_page_title));
    }

    static int serverCount(String serverId, String key) throws Exception {
        // Asks the harness server for the place's JSON, so tests compare against the server's
        // counts before and after an action instead of fixed numbers.
        String place = AppHarness.fetch("http://app.vendor.example/map/api/getObject/id/" + serverId);
        // The parsed JSON object is read as a Map; a missing key gives a null pointer before
        // parseInt, and a non-numeric value a NumberFormatException.
        return Integer.parseInt(((java.util.Map<?, ?>) org.json.simple.JSONValue.parse(place)).get(key).toString());
    }

    static void runService(Intent intent) {
        // Builds the rating service and calls onHandleIntent directly on the test thread, so its
        // request is done before the test reads the server counts.
        Robolectric.buildIntentService(IntentServiceRating.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void serverRatingIsSentAndTheCountReadBack() throws Exception {
        NormalContactPageActivity a = openFromList("1003");
        // Server counts are read before any vote so the checks hold whatever counts the server
        // starts with.
        int plus = serverCount("1003", "rating_plus"), minus = serverCount("1003", "rating_minus");
        View p = page(a);
        assertEquals("" + plus, text(p, R.id.contact_page_fragment_rating_good));
        p.findViewById(R.id.contact_page_fragment_rating_good_image).performClick();
        Intent up = AppHarness.nextStartedService(IntentServiceRating.class);
        assertEquals("plus", up.getStringExtra("method"));
        assertEquals("1003", up.getStringExtra("id"));
        // The shown count goes up at once, before the service has run.
        assertEquals("" + (plus + 1), text(p, R.id.contact_page_fragment_rating_good));
        runService(up);
        p.findViewById(R.id.contact_page_fragment_rating_bad_image).performClick();
        Intent down = AppHarness.nextStartedService(IntentServiceRating.class);
        assertEquals("minus", down.getStringExtra("method"));
        runService(down);
        // After both services ran, each server count is one higher: a plus count of 4 becomes 5.
        assertEquals(plus + 1, serverCount("1003", "rating_plus"));
        assertEquals(minus + 1, serverCount("1003", "rating_minus"));
        // the server's counts come back with the page and are kept in the place's row
        p = page(openFromList("1003"));
        assertEquals("" + (plus + 1), text(p, R.id.contact_page_fragment_rating_good));
        assertEquals("" + (minus + 1), text(p, R.id.contact_page_fragment_rating_bad));
        // The markers table keeps the counts in the columns ratingPlus and ratingMinus.
        assertEquals("" + (plus + 1), marker("ratingPlus", "1003"));
        assertEquals("" + (minus + 1), marker("ratingMinus", "1003"));
    }

    @Test
    public void localRatingTakesOneVotePerPlace() throws Exception {
        // a database without the server rating (version 0): votes are counted on the device
        VersionTable version = new VersionTable(app, db);
        ContentValues v = new ContentValues();
        v.put("sqlite", 0);
        // With a null where clause the update sets sqlite to 0 on every row of the version table.
        version.update(v, null, null);
        version.closeDatabase();
        int plus = serverCount("1004", "rating_plus"), minus = serverCount("1004", "rating_minus");
        NormalContactPageActivity a = openFromList("1004");
        View p = page(a);
        p.findViewById(R.id.contact_page_fragment_rating_good_image).performClick();
        // No rating service is started in this mode.
        assertNull(AppHarness.nextStartedService(IntentServiceRating.class));
        assertEquals("1", text(p, R.id.contact_page_fragment_rating_good));
        assertEquals("1", marker("ratingPlus", "1004"));
        // The thank-you dialog may appear after a delay, so the test waits up to ten seconds for
        // it.
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals(app.getString(R.string.default_thank_you), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The server's plus count still rises by one, even though no IntentServiceRating was
        // started.
        assertEquals(plus + 1, serverCount("1004", "rating_plus"));
        // a second vote on the same place is refused, also after reopening it
        p.findViewById(R.id.contact_page_fragment_rating_bad_image).performClick();
        p = page(openFromList("1004"));
        assertEquals("1", text(p, R.id.contact_page_fragment_rating_good));
        p.findViewById(R.id.contact_page_fragment_rating_bad_image).performClick();
        // After reopening, the bad count shows the rating_zero text.
        assertEquals(app.getString(R.string.rating_zero), text(p, R.id.contact_page_fragment_rating_bad));
        assertEquals("1", marker("ratingMinus", "1004"));
        // The server's minus count is unchanged, so neither refused vote reached it.
        assertEquals(minus, serverCount("1004", "rating_minus"));
    }

    @Test
    public void reviewIsPostedAndAnEmptyOneRefused() throws Exception {
        NormalContactPageActivity a = openFromList("1005");
        page(a).findViewById(R.id.contact_page_fragment_add_review).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The add-review screen is started for a result with request code 9856.
        assertEquals(9856, r.requestCode);
        AddCommentActivity c = Robolectric.buildActivity(AddCommentActivity.class, r.intent).setup().get();
        EditText name = (EditText) c.findViewById(R.id.add_review_name_edittext);
        EditText review = (EditText) c.findViewById(R.id.add_review_text_edittext);
        name.setText("Ann");
        // A send with a name but no review text opens no dialog.
        c.findViewById(R.id.add_review_send_button).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        review.setText("Worth the climb");
        c.findViewById(R.id.add_review_send_button).performClick();
        android.app.AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.default_thank_you), shadowOf(thanks).getMessage());
        // Pressing the dialog's positive button finishes the screen with RESULT_OK.
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor(c::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // Polls the API for reviews of place 1005 for up to ten seconds until the new text
        // appears.
        AppHarness.waitFor(() -> AppHarness.fetch("http://api.example/map/api/getDataFromApp?type=review&server_id=1005").contains("Worth the climb"), 10000);
        assertTrue(AppHarness.fetch("http://app.vendor.example/map/api/getObject/id/1005").contains("Worth the climb"));
        // No toast, so no error was shown during the send.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The page's add-photo steps: a photo picked in PreparePhotoActivity and sent; kept false removes it before the send. */
    void sendPhoto(ContactPageActivity a, boolean kept) throws Exception {
        page(a).findViewById(R.id.contact_page_fragment_add_photo).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The add-photo screen is started for a result with request code 5646.
        assertEquals(5646, r.requestCode);
        PreparePhotoActivity prepare = Robolectric.buildActivity(PreparePhotoActivity.class, r.intent).setup().get();
        assertEquals("Town Hall Square Clock", ((TextView) prepare.findViewById(R.id.prepare_photo_name)).getText().toString());
        // Choose starts a picker; its result is handed back below with the written file's Uri as
        // data.
        prepare.findViewById(R.id.prepare_photo_choose).performClick();
        File photo = new File(app.getCacheDir(), "clock.jpg");
        // Eight bytes are written to clock.jpg in the cache directory as the picked photo.
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 0x10, (byte) 0xff, (byte) 0xd9});
        shadowOf(prepare).receiveResult(shadowOf(prepare).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Deleting here removes the file after it was picked but before Send reads it.
        if (!kept) photo.delete();
        prepare.findViewById(R.id.prepare_photo_send).performClick();
        // The prepare screen's result code and intent are passed back to the page as the answer to
        // request 5646.
        shadowOf(a).receiveResult(r.intent, shadowOf(prepare).getResultCode(), shadowOf(prepare).getResultIntent());
    }

    @Test
    public void photoIsUploadedAndShownWithThePictures() throws Exception {
        NormalContactPageActivity a = openFromList("1001");
        // Photo count shown before any upload, used to check the rise at the end.
        int before = Integer.parseInt(text(page(a), R.id.license_imageview_photo_amount));
        // a photo that is gone before it is sent is not thanked for
        sendPhoto(a, false);
        AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        // The send of the deleted file ends in the network_error toast.
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // Clears the toast so the next wait only sees toasts from the second send.
        ShadowToast.reset();
        sendPhoto(a, true);
        AppHarness.waitFor(() -> app.getString(R.string.default_thank_you).equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertTrue(AppHarness.fetch("http://api.example/map/api/getDataFromApp?type=photo&server_id=1001").contains("1001"));
        // The shown count goes up by one, say from 1 to 2, once the page has the new picture.
        AppHarness.waitFor(() -> ("" + (before + 1)).equals(text(page(a), R.id.license_imageview_photo_amount)), 10000);
    }

    @Test
    public void contactsScreenOpensFromTheMenuAndItsMapActionKeepsItOpen() {
        // The contacts screen is built from the app menu's "contact" intent.
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, AppHarness.menuIntent("contact")).setup().get();
        // no contacts' data yet: nothing to show on the map
        assertTrue(shadowOf(contacts).clickMenuItem(R.id.map_action_show_map));
        // The map action is handled but starts nothing and leaves the screen open.
        assertNull(shadowOf(contacts).getNextStartedActivity());
        assertFalse(contacts.isFinishing());
    }

    @Test
    public void starAddsAndRemovesTheFavourite() throws Exception {
        android.widget.ImageView star = (android.widget.ImageView) page(openFromList("1006")).findViewById(R.id.contact_page_fragment_favorite);
        star.performClick();
        // After the press the star shows the filled drawable.
        assertEquals(R.drawable.ic_star_grey600_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals("1", marker("favorite", "1006"));
        UserTable users = new UserTable(app);
        // The favourite is also written to the user table as one row with favorite = "1".
        assertEquals(1, users.select(new String[]{"name"}, "server_id=? AND favorite=?", new String[]{"1006", "1"}).size());
        users.closeDatabase();
        // the page opened again shows the star, and a second press removes the favourite
        star = (android.widget.ImageView) page(openFromList("1006")).findViewById(R.id.contact_page_fragment_favorite);
        assertEquals(R.drawable.ic_star_grey600_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        // A second press brings back the outline star, sets the marker's favorite to "0" and
        // removes the place's rows from the user table.
        assertEquals(R.drawable.ic_star_outline_grey600_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals("0", marker("favorite", "1006"));
        users = new UserTable(app);
        assertEquals(0, users.select(new String[]{"name"}, "server_id=?", new String[]{"1006"}).size());
        users.closeDatabase();
    }

    @Test
    public void shareCallAndShowOnMapStartTheirIntents() throws Exception {
        NormalContactPageActivity a = openFromList("1002");
        View p = page(a);
        p.findViewById(R.id.contact_page_fragment_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the name followed by the latitude and longitude in brackets.
        assertEquals("Merchant Guild Tower (59.438, 24.7468)", share.getStringExtra(Intent.EXTRA_TEXT));

        TextView phone = (TextView) p.findViewById(R.id.contact_page_fragment_telephone_data);
        ((Spanned) phone.getText()).getSpans(0, phone.length(), URLSpan.class)[0].onClick(phone);
        assertEquals(Uri.parse("tel:+3726100102"), shadowOf(a).getNextStartedActivity().getData());

        assertShownOnMap(a, "1002");
        // A second place is checked too, so the selection follows the page's own place.
        assertShownOnMap(openFromList("1005"), "1005");
    }

    /** "show on map" opens the online map (the offline one is not bought) with the page's place selected and centred. */
    void assertShownOnMap(NormalContactPageActivity a, String serverId) throws Exception {
        page(a).findViewById(R.id.contact_page_fragment_show_on_map).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(serverId, intent.getStringExtra("server_id"));
        assertEquals("1", intent.getStringExtra("url"));
        // The intent asks MapActivity for map 1 in its online mode with the place's server_id.
        assertEquals("online_map", intent.getStringExtra("map_trigger"));
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // The map screen's title area shows the stored name of the selected place.
        assertEquals(marker("name", serverId), text(map.findViewById(android.R.id.content), R.id.map_list_title));
        // The camera must be centred on the place's stored coordinates, to within 1e-9 degrees.
        LatLng at = ((MapView) map.findViewById(R.id.map_fragment_mymap)).getMap().getCameraPosition().target;
        assertEquals(Double.parseDouble(marker("latitude", serverId)), at.latitude, 1e-9);
        assertEquals(Double.parseDouble(marker("longitude", serverId)), at.longitude, 1e-9);
    }
}
