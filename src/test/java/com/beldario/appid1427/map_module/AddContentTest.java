/*
 * Robolectric tests for content added by the user. They cover a point long-pressed on the
 * favourites map and then renamed through its page, an object form posted at a user point, the
 * company form and its field checks, and server refusals shown as a network-error toast. Static
 * helpers find a map list row by title and build the ContactPageActivity it starts, and they fill
 * an options menu as the platform does before selecting one of its items. Results are checked in
 * the UserTable rows, and for posted forms also by fetching what the local server kept through
 * AppHarness.fetch.
 */
package com.beldario.appid1427.map_module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1427.AppHarness;
import com.beldario.appid1427.AppTestRunner;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.map_module.contact_page.ContactPageActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(AppTestRunner.class)
public class AddContentTest {
    /**
     * Set in setUp; used to open UserTable and to read the resource strings the tests expect.
     */
    Context app;

    @Before
    public void setUp() {
        // The server has to be running before any form posts to it or any kept data is fetched
        // back.
        AppHarness.startServer();
        app = RuntimeEnvironment.getApplication();
        AppHarness.installMainDatabase();
    }

    /** Clicks the list row showing name on a map screen's list tab and opens the page it starts. */
    static ContactPageActivity openFromList(BaseMapActivity map, String name) throws Exception {
        // Switches to the list tab first, so the list view is filled before its adapter is read.
        map.findViewById(R.id.base_map_tab_list).performClick();
        ListView list = (ListView) map.findViewById(R.id.base_map_listview);
        // Builds each row fresh from the adapter and clicks the first row whose title equals name
        // exactly. It returns the page built from the intent that click started.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.contacts_listview_title)).getText().toString().equals(name)) {
                row.performClick();
                return open(shadowOf(map).getNextStartedActivity());
            }
        }
        // Fails the test when no row carries the name, rather than returning null.
        throw new AssertionError("no row " + name);
    }

    @SuppressWarnings("unchecked")
    static ContactPageActivity open(Intent page) throws Exception {
        // Resolves the class named in the intent reflectively, so any page subclass the map
        // chooses can be built. A class that is not a ContactPageActivity fails with
        // ClassCastException on the cast below.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(page.getComponent().getClassName());
        return (ContactPageActivity) Robolectric.buildActivity(c, page).setup().get();
    }

    /** The page's options menu as the platform builds it (activity and fragments); selects the item. */
    static void selectMenuItem(Activity page, int id) {
        // Filling a RoboMenu through onCreatePanelMenu lets both the activity and its fragments
        // add their items, so items added only by a fragment are found too.
        Menu menu = new RoboMenu(page);
        page.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Checks that the item exists before selecting it; otherwise a missing item would reach
        // onMenuItemSelected as null.
        assertNotNull(menu.findItem(id));
        page.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.contact_page_title)).getText().toString();
    }

    @Test
    public void pointAddedOnTheMapShowsInFavouritesAndIsRenamed() throws Exception {
        final FavoriteMapActivity favorites = Robolectric.buildActivity(FavoriteMapActivity.class,
                AppHarness.menuIntent("map_editable", "", "")).setup().get();
        // The map is created asynchronously after setup, so the test waits up to 5 seconds for
        // both the fragment and its map.
        AppHarness.waitFor(() -> favorites.mapFragment != null && favorites.mapFragment.map != null, 5000);
        // The marker count is taken before the long press, so the check below proves exactly one
        // marker was added.
        int markers = favorites.mapFragment.map.getMarkers().size();
        // The long press creates a user point whose name is its coordinates, "59.4401, 24.7502",
        // as the next line expects.
        favorites.mapFragment.map.performMapLongClick(new LatLng(59.4401, 24.7502));
        String name = "59.4401, 24.7502";
        UserTable users = new UserTable(app);
        // get(0) throws if no row has that name, which makes a missing insert fail here.
        HashMap<String, String> point = users.select(new String[]{"user_point", "favorite"}, "name=?", new String[]{name}).get(0);
        users.closeDatabase();
        assertEquals("1", point.get("user_point"));
        assertEquals(markers + 1, favorites.mapFragment.map.getMarkers().size());

        // its marker opens the bottom panel, and the panel the point's page
        for (Marker m : favorites.mapFragment.map.getMarkers())
            if (m.getPosition().latitude == 59.4401) favorites.mapFragment.map.performMarkerClick(m);
        // The marker was matched by its exact latitude; clicking it opens the bottom panel with
        // the point's name.
        assertEquals(name, ((TextView) favorites.findViewById(R.id.map_list_title)).getText().toString());
        favorites.findViewById(R.id.map_list_item_layout).performClick();
        ContactPageActivity page = open(shadowOf(favorites).getNextStartedActivity());
        assertEquals(name, title(page));
        // The edit item starts the point editor for a result, and the request code is checked on
        // the next lines.
        selectMenuItem(page, R.id.map_action_edit_point);
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(5644, edit.requestCode);
        // Builds the editor from the started intent; its name field has to come prefilled with the
        // current name.
        AddUserPointActivity editor = Robolectric.buildActivity(AddUserPointActivity.class, edit.intent).setup().get();
        EditText nameEdit = (EditText) editor.findViewById(R.id.map_add_user_point_name_edittext);
        assertEquals(name, nameEdit.getText().toString());
        nameEdit.setText("Bench by the wall");
        ((EditText) editor.findViewById(R.id.map_add_user_point_description_edittext)).setText("Sunny at noon");
        editor.findViewById(R.id.map_add_user_point_add).performClick();
        assertTrue(editor.isFinishing());
        // The result is handed back to the page by hand, because activities built separately do
        // not deliver results to each other. The page has to show the new title afterwards.
        shadowOf(page).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Bench by the wall", title(page));
        users = new UserTable(app);
        // The description is found under the new name, so the stored row was updated, not only the
        // title on screen.
        assertEquals("Sunny at noon", users.select(new String[]{"description"}, "name=?", new String[]{"Bench by the wall"}).get(0).get("description"));
        users.closeDatabase();
    }

    @Test
    public void objectAddedAtAUserPointReachesTheServer() throws Exception {
        // Inserts a user point directly, with user_point 1 and favorite 0, so the map opened with
        // its server_id below lists it without any map gesture.
        UserTable users = new UserTable(app);
        ContentValues values = new ContentValues();
        values.put("server_id", 424242);
        values.put("name", "My spot");
        values.put("latitude", 59.439);
        values.put("longitude", 24.748);
        values.put("favorite", 0);
        values.put("user_point", 1);
        users.insert(values);
        users.closeDatabase();
        // The server_id extra is passed as the string "424242", while the row stores it as a
        // number.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class).putExtra("server_id", "424242")).setup().get();
        ContactPageActivity page = openFromList(map, "My spot");
        // The add-object item starts the object form for the point shown on the page.
        selectMenuItem(page, R.id.map_action_add_object);
        Intent add = shadowOf(page).getNextStartedActivity();
        AddObjectToMapActivity form = Robolectric.buildActivity(AddObjectToMapActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.map_object_data_fact_name)).setText("Amber Workshop");
        ((EditText) form.findViewById(R.id.map_object_data_yur_name)).setText("Amber Works Ltd");
        form.findViewById(R.id.map_object_data_send).performClick();
        // The form finishes only after the server accepts the post, so the test waits up to 10
        // seconds for it to finish.
        AppHarness.waitFor(form::isFinishing, 10000);
        assertEquals(app.getString(R.string.default_thank_you), ShadowToast.getTextOfLatestToast());
        // The fields checked include the coordinates, which come from the user point and not from
        // the form, so the form has to pass on the point's position.
        String kept = AppHarness.fetch("http://api.example/map/api/getDataFromApp?type=object");
        for (String field : new String[]{"\"factName\":\"Amber Workshop\"", "\"yurName\":\"Amber Works Ltd\"", "\"latitude\":\"59.439\"", "\"longitude\":\"24.748\""})
            assertTrue(kept, kept.contains(field));
    }

    @Test
    public void companyIsPostedAndItsFieldsChecked() throws Exception {
        CategoriesListActivity categories = Robolectric.buildActivity(CategoriesListActivity.class).setup().get();
        // The categories screen's add item starts the company form.
        shadowOf(categories).clickMenuItem(R.id.categories_add);
        AddYourCompanyActivity form = Robolectric.buildActivity(AddYourCompanyActivity.class, shadowOf(categories).getNextStartedActivity()).setup().get();
        EditText name = (EditText) form.findViewById(R.id.addyourcompany_name_et);
        EditText email = (EditText) form.findViewById(R.id.addyourcompany_edittext);
        View send = form.findViewById(R.id.addyourcompany_send);
        name.setText("Amber Works");
        // Sending with only the name filled must show the "all fields required" dialog.
        send.performClick();
        assertEquals(app.getString(R.string.all_fields_required), AppHarness.dialogMessage());
        // An address without "@" must be refused with "Invalid email".
        email.setText("info.amber.example");
        send.performClick();
        assertEquals("Invalid email", AppHarness.dialogMessage());
        // Keeps the refused dialog so the wait below can tell when the server's answer has raised
        // a new one.
        final AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        email.setText("info@amber.example");
        send.performClick();
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refused, 10000);
        assertEquals(app.getString(R.string.you_are_registered_check_your_email), AppHarness.dialogMessage());
        // Confirming the registered dialog has to close the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor(form::isFinishing, 5000);
        // The server must keep the valid address and never the one that was refused.
        String kept = AppHarness.fetch("http://api.example/map/api/getDataFromApp?type=company");
        assertTrue(kept, kept.contains("info@amber.example"));
        assertFalse(kept, kept.contains("info.amber.example"));
    }

    @Test
    public void refusalsOfTheServerShowTheNetworkError() throws Exception {
        // a review of a place the server does not know
        AddReviewActivity review = Robolectric.buildActivity(AddReviewActivity.class, new Intent().putExtra("server_id", "999999")).setup().get();
        ((EditText) review.findViewById(R.id.add_review_name_edittext)).setText("Ann");
        ((EditText) review.findViewById(R.id.add_review_text_edittext)).setText("Lovely");
        // A review for a server id the server does not know must end in the network-error toast.
        review.findViewById(R.id.add_review_send_button).performClick();
        AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // an object without its name: the form stays open
        AddObjectToMapActivity form = Robolectric.buildActivity(AddObjectToMapActivity.class,
                new Intent().putExtra("latitude", 59.44).putExtra("longitude", 24.75)).setup().get();
        form.findViewById(R.id.map_object_data_send).performClick();
        // The same toast appears for an object with no names, and unlike a successful post, the
        // form must not finish.
        AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }
}
