/*
 * Drives the flight search screen opened from the menu. Cities come from the city chooser activity
 * and are handed back as activity results, and dates come from the calendar dialog. A search then
 * either shows a validation dialog or starts the results screen, whose rows are read once its
 * loader is gone. Each search needs search.ipAddress to be filled, so setUp waits for it, and one
 * test clears it to check the refetch.
 */
package com.beldario.appid1427.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1427.AppHarness;
import com.beldario.appid1427.AppTestRunner;
import com.beldario.appid1427.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Flights: cities, dates, the signed search and its results. */
@RunWith(AppTestRunner.class)
public class FlightsTest {
    Application app;
    FlightsSearchActivity search;
    // a Wednesday, and the Friday after it: both of the server's Tallinn-Riga flights fly on these days
    final LocalDate wednesday = LocalDate.now().plusDays(2).with(TemporalAdjusters.nextOrSame(DayOfWeek.WEDNESDAY));

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        app = RuntimeEnvironment.getApplication();
        AppHarness.installMainDatabase();
        Intent intent = AppHarness.menuIntent("flights");
        assertEquals(FlightsSearchActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the intent its menu row starts, checked against the expected
        // class first.
        search = Robolectric.buildActivity(FlightsSearchActivity.class, intent).setup().get();
        AppHarness.waitFor(() -> !search.ipAddress.equals(""), 10000); // the client address, fetched on start
    }

    /** Taps a city button, picks the city in the chooser and hands its result back. */
    void chooseCity(int button, int requestCode, String city) throws Exception {
        search.findViewById(button).performClick();
        // The request code says which city field the chosen city goes back to.
        assertEquals(requestCode, shadowOf(search).getNextStartedActivityForResult().requestCode);
        // The chooser's intent is taken from the application's queue and built into its own
        // activity.
        Intent request = shadowOf(app).getNextStartedActivity();
        final FlightsCityChooserActivity chooser = Robolectric.buildActivity(FlightsCityChooserActivity.class, request).setup().get();
        final ListView list = (ListView) chooser.findViewById(R.id.flights_city_chooser_list);
        AppHarness.waitFor(() -> list.getAdapter() != null, 10000);
        shadowOf(list).populateItems();
        // Each laid-out row whose texts hold the city is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHarness.texts(list.getChildAt(i)).contains(city)) list.performItemClick(list.getChildAt(i), i, 0);
        }
        // The chooser has to finish with RESULT_OK for its result to be used.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Robolectric does not link separately built activities, so the chooser's result intent is
        // handed to the search screen by hand.
        shadowOf(search).receiveResult(request, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals(city, ((TextView) search.findViewById(button)).getText().toString());
    }

    /** Taps a date button and picks the day in the calendar dialog. */
    void chooseDate(int button, LocalDate day) {
        search.findViewById(button).performClick();
        // The date is set at noon local time, which keeps the epoch millis inside the chosen day.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CalendarView) dialog.findViewById(R.id.calendar)).setDate(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's posted work before the button text is used.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String dialogAfterSearch() {
        search.findViewById(R.id.flights_generate_route).performClick();
        // Returns the message of the latest dialog that the search tap showed.
        return AppHarness.dialogMessage();
    }

    /** Searches and opens the results screen the search starts; returns its rows' texts. */
    List<List<String>> results(boolean oneWay) throws Exception {
        search.findViewById(R.id.flights_generate_route).performClick();
        // The search ends in the background; peeking waits for the start without taking it from
        // the queue.
        AppHarness.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FlightsResultActivity.class.getName(), intent.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(oneWay, intent.getBooleanExtra("is_this_one_way_trip", !oneWay));
        final FlightsResultActivity result = Robolectric.buildActivity(FlightsResultActivity.class, intent).setup().get();
        // Rows are read only after the loader is GONE, and no toast may have been shown by then.
        AppHarness.waitFor(() -> result.findViewById(R.id.flights_result_loader).getVisibility() == View.GONE, 10000);
        assertNull(ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) result.findViewById(R.id.flights_result_list);
        List<List<String>> rows = new ArrayList<List<String>>();
        // Each row is inflated without convertView and turned into its texts.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(AppHarness.texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    @Test
    public void returnTripShowsServerFlightsCheapestFirst() throws Exception {
        chooseCity(R.id.flights_start_point, 7345, "Tallinn (TLL)");
        chooseCity(R.id.flights_end_point, 4156, "Riga (RIX)");
        chooseDate(R.id.flights_dates_departure_button, wednesday);
        chooseDate(R.id.flights_dates_return_button, wednesday.plusDays(2));
        List<List<String>> rows = results(false);
        // two flights each way: 59 + 59, 59 + 74, 74 + 59, 74 + 74
        assertEquals(4, rows.size());
        // The cheapest pair, 59 + 59 = 118, is listed first, with both legs' times.
        assertTrue(rows.get(0).toString(), rows.get(0).containsAll(Arrays.asList("118 EUR", "Baltic Wings",
                "07:40", "08:35", "09:05", "10:00", "Tallinn", "Riga")));
        assertEquals(2, Collections.frequency(rows.get(0), "Riga")); // the way out and back in one row
        assertTrue(rows.get(1).contains("133 EUR"));
        assertTrue(rows.get(2).contains("133 EUR"));
        // The dearest pair, 74 + 74 = 148, is listed last.
        assertTrue(rows.get(3).containsAll(Arrays.asList("148 EUR", "18:10", "20:00")));
    }

    @Test
    public void oneWayTripShowsOutboundFlightsCheapestFirst() throws Exception {
        chooseCity(R.id.flights_start_point, 7345, "Tallinn (TLL)");
        chooseCity(R.id.flights_end_point, 4156, "Helsinki (HEL)");
        ((CheckBox) search.findViewById(R.id.flights_checkBox)).setChecked(true);
        // Checking one-way hides the return date button, so the return date needs no choice.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.flights_dates_return_button).getVisibility());
        chooseDate(R.id.flights_dates_departure_button, wednesday);
        List<List<String>> rows = results(true);
        // the server lists them by departure: 06:30 for 79, 08:00 for 49, 17:30 for 62
        assertEquals(3, rows.size());
        // Results come by price, 49, 62, 79, not in the server's departure order.
        assertTrue(rows.get(0).toString(), rows.get(0).containsAll(Arrays.asList("49 EUR", "Nordic Shuttle", "08:00", "08:35", "Helsinki")));
        assertTrue(rows.get(1).containsAll(Arrays.asList("62 EUR", "17:30", "18:05")));
        assertTrue(rows.get(2).containsAll(Arrays.asList("79 EUR", "06:30", "07:05")));

    }

    @Test
    public void missingCityOrDateAndReturnBeforeDepartureAreRefused() throws Exception {
        // Each missing-field message is the quoted field label followed by this suffix.
        String required = " - " + app.getString(R.string.field_is_required);
        search.ipAddress = ""; // a search before the client address has come: it is fetched first
        search.findViewById(R.id.flights_generate_route).performClick();
        // Tapping search with no address fetches it first, and the test waits for it.
        AppHarness.waitFor(() -> !search.ipAddress.equals(""), 10000);
        assertEquals("\"" + app.getString(R.string.routing_from) + "\"" + required, AppHarness.dialogMessage());
        assertEquals(View.VISIBLE, search.findViewById(R.id.flights_generate_route).getVisibility());
        // With the address present, the same first missing field is reported again.
        assertEquals("\"" + app.getString(R.string.routing_from) + "\"" + required, dialogAfterSearch());
        chooseCity(R.id.flights_start_point, 7345, "Tallinn (TLL)");
        // Fields are checked in order: from, to, departure date and return date.
        assertEquals("\"" + app.getString(R.string.routing_to) + "\"" + required, dialogAfterSearch());
        chooseCity(R.id.flights_end_point, 4156, "Riga (RIX)");
        assertEquals("\"" + app.getString(R.string.departure_date) + "\"" + required, dialogAfterSearch());
        chooseDate(R.id.flights_dates_departure_button, wednesday);
        assertEquals("\"" + app.getString(R.string.return_date) + "\"" + required, dialogAfterSearch());
        chooseDate(R.id.flights_dates_return_button, wednesday.minusDays(1));
        // A return date the day before departure is refused as invalid.
        assertEquals("Invalid date!", dialogAfterSearch());
        // None of the refused searches starts the results screen, and the search button stays
        // visible.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, search.findViewById(R.id.flights_generate_route).getVisibility());
    }

    @Test
    public void routeWithoutFlightsShowsEmptyResult() throws Exception {
        chooseCity(R.id.flights_start_point, 7345, "Helsinki (HEL)");
        chooseCity(R.id.flights_end_point, 4156, "Stockholm (ARN)");
        ((CheckBox) search.findViewById(R.id.flights_checkBox)).setChecked(true);
        chooseDate(R.id.flights_dates_departure_button, wednesday);
        // A one-way route with no flights yields a results screen with no rows and no toast.
        assertTrue(results(true).isEmpty());
    }
}
