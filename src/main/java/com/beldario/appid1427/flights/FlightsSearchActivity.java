/*
 * Runs a flight search form: the user picks origin and destination through a city chooser screen,
 * picks departure and return dates in a calendar dialog, and sets passenger counts, travel class
 * and a one-way flag. Choices are written to preferences as they are made and read back in
 * onCreate, so the form reopens filled in. A search needs the device's public IP, which is fetched
 * in the background at start and fetched again by submitSearch if it is still empty. submitSearch
 * then validates the form, hides it and hands everything to FlightsSearchRequest. onSearchResponse
 * opens FlightsResultActivity when a search_id comes back, and shows the form again otherwise.
 */
package com.beldario.appid1427.flights;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.SubActivity;
import com.beldario.appid1427.network.JsonSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.request.simple.SimpleTextRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FlightsSearchActivity extends SubActivity {

    final String TAG = "FlightsSearchActivity";

    LinearLayout controlsLayout;
    LinearLayout secondControlsLayout;

    TextView startPointButton;
    TextView endPointButton;
    TextView departureDateButton;
    TextView returnDateButton;
    TextView generateRouteButton;
    TextView titleView;
    /**
     * Scratch calendar shared by the date buttons, updateDepartureDateView, updateReturnDateView
     * and submitSearch; each of them resets or overwrites it before reading, so no value carries
     * meaning between calls.
     */
    Calendar calendar;
    Spinner adultsSpinner;
    Spinner childrenSpinner;
    Spinner infantsSpinner;
    Spinner classSpinner;
    String[] travelClasses;
    ProgressBar loader;
    /**
     * City and date fields use the empty string for "not chosen"; submitSearch and the restore
     * code in onCreate test for that. Dates are held as yyyy-MM-dd text, the form built by
     * setDepartureDate and setReturnDate and parsed back with the same pattern.
     */
    String startCityName = "";
    String startCityCode = "";
    String startDate = "";
    String returnDate = "";
    String endCityName = "";
    String endCityCode = "";
    /**
     * Filled from the reply to the IP request; while it is empty, submitSearch fetches it instead
     * of searching.
     */
    String ipAddress = "";
    /**
     * Cleared when a search is sent, so onResume does not bring the form back while the request is
     * running; set again once the response has been handled.
     */
    boolean showControlsOnResume = true;
    /**
     * Mirrors the one-way checkbox and decides whether the return date is shown, checked and sent.
     */
    boolean oneWay = false;

    /**
     * Entry text equals its index, so a spinner position maps straight to the passenger count that
     * is sent.
     */
    String[] passengerCounts = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    EasyTracker analytics; //google analytics

    CheckBox oneWayCheckBox;

    MyPreferencesManager preferences;

    @Override
    public void setActionBarTitle() {
        // No title is set on this screen
    }

    /**
     * Inflates the flights layout into the inherited drawer container, wires every control, starts
     * the first IP fetch and then restores the saved search from preferences.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.flights, null, false);

        // Inserted at index 0 so the flight form sits below any views the drawer already holds.
        mDrawer.addView(contentView, 0);

        analytics = EasyTracker.getInstance(this);

        analytics.send(MapBuilder.createEvent("flights", "search activity", "loads", null).build());

        preferences = new MyPreferencesManager(this);

        calendar = Calendar.getInstance();

        controlsLayout = (LinearLayout) findViewById(R.id.flights_control);
        secondControlsLayout = (LinearLayout) findViewById(R.id.flights_control_2);
        // One title colour from ColorsManager is used as the background of every action button on
        // the form.
        int color = (new ColorsManager(this)).getTitleColor();

        loader = (ProgressBar) findViewById(R.id.flights_loader);
        titleView= (TextView)findViewById(R.id.flights_title);

        startPointButton = (Button) findViewById(R.id.flights_start_point);
        startPointButton.setBackgroundColor(color);
        startPointButton.setText(getString(R.string.routing_from));
        startPointButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(FlightsSearchActivity.this, FlightsCityChooserActivity.class);
                        // Request code 7345 marks the origin pick, and onActivityResult uses it to
                        // route the chosen city to the start fields.
                        startActivityForResult(intent,7345);

                    }
                }
        );


        endPointButton = (Button) findViewById(R.id.flights_end_point);
        endPointButton.setBackgroundColor(color);
        endPointButton.setText(getString(R.string.routing_to));
        endPointButton.setOnClickListener(
                new View.OnClickListener() {

                    int selectionIndex = 1;

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(FlightsSearchActivity.this, FlightsCityChooserActivity.class);
                        // Request code 4156 marks the destination pick, which onActivityResult
                        // routes to the end fields.
                        startActivityForResult(intent,4156);

                    }
                }
        );

        departureDateButton = (Button) findViewById(R.id.flights_dates_departure_button);
        departureDateButton.setBackgroundColor(color);
        departureDateButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Starts from the current moment; if a departure was already chosen, the
                        // parse below moves the calendar onto that day so the dialog opens there.
                        calendar = Calendar.getInstance();

                        Log.d(TAG, "calendar =" + calendar.getTimeInMillis());

                        if (!startDate.equals("")) {
                            parseDateIntoCalendar(startDate);
                        }

                        // From API 17 on, a CalendarView inside an AlertDialog is used; older
                        // devices get the stock DatePickerDialog. Both paths end in
                        // setDepartureDate, a preference save and a button refresh.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            FrameLayout contentView = (FrameLayout) inflater.inflate(R.layout.calendar_dialog, null, false);
                            final CalendarView view = (CalendarView) contentView.findViewById(R.id.calendar);

                            view.setDate(calendar.getTimeInMillis());
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(FlightsSearchActivity.this);
                            alertDialog.setView(contentView);
                            alertDialog.setPositiveButton(getResources().getString(R.string.default_ok), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The CalendarView reports the chosen day as epoch
                                            // milliseconds. Routing it through the calendar splits
                                            // it into year, zero-based month and day, which is
                                            // what setDepartureDate expects.
                                            long currentDate = view.getDate();
                                            Log.d(TAG, "currentDate =" + currentDate);
                                            calendar.setTimeInMillis(currentDate);

                                            Log.d(TAG, "calendar.get(Calendar.DAY_OF_MONTH) =" + calendar.get(Calendar.DAY_OF_MONTH));
                                            setDepartureDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                            Log.d(TAG, "Start date= " + startDate);
                                            // Saving here, not at search time, lets the chosen
                                            // date come back on the next launch even if no search
                                            // is run.
                                            preferences.saveStringPreferences("flights_search_start_date", startDate);
                                            updateDepartureDateView();
                                        }
                                    });
                            alertDialog.show();
                        } else {
                            new DatePickerDialog(FlightsSearchActivity.this, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int day) {

                                    setDepartureDate(year, month, day);
                                    preferences.saveStringPreferences("flights_search_start_date", startDate);
                                    updateDepartureDateView();
                                }

                            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                        }
                    }

                }
        );

        returnDateButton = (Button) findViewById(R.id.flights_dates_return_button);
        returnDateButton.setBackgroundColor(color);
        returnDateButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no saved return date, the dialog opens one month from now; a saved
                        // date replaces that default.
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.MONTH, 1);

                        if (!returnDate.equals("")) {
                            parseDateIntoCalendar(returnDate);
                        }

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            FrameLayout contentView = (FrameLayout) inflater.inflate(R.layout.calendar_dialog, null, false);
                            final CalendarView view = (CalendarView) contentView.findViewById(R.id.calendar);

                            view.setDate(calendar.getTimeInMillis());
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(FlightsSearchActivity.this);
                            alertDialog.setView(contentView);
                            alertDialog.setPositiveButton(getResources().getString(R.string.default_ok), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which) {

                                            long currentDate = view.getDate();
                                            calendar.setTimeInMillis(currentDate);
                                            setReturnDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                            Log.d(TAG, "End date= " + returnDate);
                                            preferences.saveStringPreferences("flights_search_return_date", returnDate);
                                            updateReturnDateView();
                                        }
                                    });
                            alertDialog.show();
                        } else {

                            new DatePickerDialog(FlightsSearchActivity.this, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int day) {
                                    setReturnDate(year, month, day);
                                    preferences.saveStringPreferences("flights_search_return_date", returnDate);
                                    updateReturnDateView();
                                }

                            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                        }
                    }

                }
        );

        // Applies the initial one-way state to the return button before the checkbox listener
        // exists.
        updateReturnButtonVisibility();

        generateRouteButton = (Button) findViewById(R.id.flights_generate_route);
        generateRouteButton.setBackgroundColor(color);
        generateRouteButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitSearch();

                    }
                }
        );

        oneWayCheckBox = (CheckBox) findViewById(R.id.flights_checkBox);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Helper.dipToPixels(this, 10);
            oneWayCheckBox.setPadding(0, 0, 0, 0);
        }

        // Toggling the box only changes the flag and the return button's visibility; the stored
        // returnDate is kept, so unticking brings back the earlier choice.
        oneWayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                oneWay = isChecked;
                updateReturnButtonVisibility();
            }
        });


        adultsSpinner = (Spinner) findViewById(R.id.flights_spinner_adult);
        ArrayAdapter<String> adapter;
        // One adapter over passengerCounts serves the adults, children and infants spinners.
        // Adults start at position 1, so one adult, while the other two keep position 0, so zero.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, passengerCounts);
        adultsSpinner.setAdapter(adapter);
        adultsSpinner.setSelection(1);

        childrenSpinner = (Spinner) findViewById(R.id.flights_spinner_children);
        childrenSpinner.setAdapter(adapter);

        infantsSpinner = (Spinner) findViewById(R.id.flights_spinner_infants);
        infantsSpinner.setAdapter(adapter);

        classSpinner = (Spinner) findViewById(R.id.flights_spinner_type);
        // Class names come from string resources, and the selected label text is what submitSearch
        // passes on as the travel class.
        travelClasses = new String[]{
                getResources().getString(R.string.economy),
                getResources().getString(R.string.business)
        };
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, travelClasses);
        classSpinner.setAdapter(adapter);

        // Starts the IP lookup early so that, in the usual case, ipAddress is already filled when
        // the user taps search.
        fetchIpAddress();

        //read settings

        startCityName = preferences.loadStringPreferences("flights_search_start_city_name");
        startCityCode = preferences.loadStringPreferences("flights_search_start_city_code");
        endCityName = preferences.loadStringPreferences("flights_search_end_city_name");
        endCityCode = preferences.loadStringPreferences("flights_search_end_city_code");
        startDate = preferences.loadStringPreferences("flights_search_start_date");
        returnDate = preferences.loadStringPreferences("flights_search_return_date");

        // Restored dates are shown only when present, so the buttons keep their layout text when
        // nothing is saved.
        if (!startDate.equals("")) {
            updateDepartureDateView();
        }
        if (!returnDate.equals("")) {
            updateReturnDateView();
        }

        // A city label is built only when both name and code were saved; otherwise the button
        // keeps its "from"/"to" caption.
        if (!startCityName.equals("") && !startCityCode.equals("")) {
            startPointButton.setText(startCityName + " (" + startCityCode + ")");
        }

        if (!endCityName.equals("") && !endCityCode.equals("")) {
            endPointButton.setText(endCityName + " (" + endCityCode + ")");
        }

    }

    /**
     * Parses startDate into the shared calendar and shows it as day, short local month name and
     * year. If startDate is empty, the calendar is left as it is and the button shows whatever day
     * it holds.
     */
    final void updateDepartureDateView() {
        parseDateIntoCalendar(startDate);
        String month = calendar.getDisplayName(Calendar.MONTH,Calendar.SHORT, Locale.getDefault());
        departureDateButton.setText(calendar.get(Calendar.DAY_OF_MONTH)
                + " " + month
                + " " + calendar.get(Calendar.YEAR));
    }

    final void updateReturnDateView() {
        parseDateIntoCalendar(returnDate);
        String month = calendar.getDisplayName(Calendar.MONTH,Calendar.SHORT, Locale.getDefault());
        returnDateButton.setText(calendar.get(Calendar.DAY_OF_MONTH)
                + " " + month
                + " " + calendar.get(Calendar.YEAR));
    }

    /**
     * INVISIBLE, not GONE, keeps the return button's space in the layout, so the other controls do
     * not shift when the box is ticked.
     */
    final void updateReturnButtonVisibility() {
        if (oneWay) {
            returnDateButton.setVisibility(View.INVISIBLE);
        }else{
            returnDateButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * An empty string leaves the calendar untouched. A parse failure goes to handleError, and the
     * calendar keeps its previous value.
     */
    private void parseDateIntoCalendar(String str) {
        if (!str.equals("")) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).parse(str);
                calendar.setTime(date);
            } catch (ParseException e) {
                handleError();
            }
        }
    }

    /**
     * Turns the zero-based month into a padded ISO-style date. For example, month index 8 and day
     * 3 become month 9, padded to "09", and day "03", giving year-09-03.
     */
    final void setDepartureDate(int year, int month, int day) {
        month++;
        String monthString = String.valueOf(month);
        if (monthString.length() == 1) {
            monthString = "0" + monthString;
        }
        String dayString = String.valueOf(day);
        if (dayString.length() == 1) {
            dayString = "0" + dayString;
        }

        startDate = year + "-" + monthString + "-" + dayString;
    }

    /**
     * Same formatting as setDepartureDate, stored in returnDate instead.
     */
    final void setReturnDate(int year, int month, int day) {
        month++;
        String monthString = String.valueOf(month);
        if (monthString.length() == 1) {
            monthString = "0" + monthString;
        }
        String dayString = String.valueOf(day);
        if (dayString.length() == 1) {
            dayString = "0" + dayString;
        }
        returnDate = year + "-" + monthString + "-" + dayString;
    }


    /**
     * Background request manager; it is started in onStart and asked to stop in onStop, so the
     * requests below run within that window.
     */
    protected SpiceManager spiceManager = new SpiceManager(
            JsonSpiceService.class);


    /**
     * The reply goes to FlightsSearchListener. Both fetch methods use the cache key "ipRequest"
     * with a one-minute expiry, so they can share one cached reply.
     */
    final void fetchIpAddress() {
        if (spiceManager != null) {
            spiceManager.execute(ipRequest, "ipRequest", DurationInMillis.ONE_MINUTE, new FlightsSearchListener(this));
        }
    }

    /**
     * Hides the form first, because after the IP arrives onIpAddressReceivedAndStart will run the
     * search; that method shows the form again before retrying.
     */
    final void fetchIpAddressAndSearch() {
        hideViews();

        if (spiceManager != null) {
            spiceManager.execute(ipRequest, "ipRequest", DurationInMillis.ONE_MINUTE, new FlightsSearchRetryListener(this));
        }

    }

    /**
     * Checks run in a fixed order: IP present, origin code, destination code, departure date,
     * return date for round trips, departure after now, and return not before departure. The first
     * failure shows a dialog and returns without changing any state.
     */
    final void submitSearch() {


        // With no IP yet, the search is deferred to the IP callback; the form checks run only once
        // the IP is known.
        if (ipAddress == null || ipAddress.equals("")) {
            fetchIpAddressAndSearch();
            return;

        } else {

            if (startCityCode == null || startCityCode.equals("")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(FlightsSearchActivity.this);
                alertDialog.setMessage("\"" + getString(R.string.routing_from) + "\" - " + getString(R.string.field_is_required));
                alertDialog.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
                return;
            }

            if (endCityCode == null || endCityCode.equals("")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(FlightsSearchActivity.this);
                alertDialog.setMessage("\"" + getString(R.string.routing_to) + "\" - " + getString(R.string.field_is_required));
                alertDialog.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
                return;
            }

            if (startDate == null || startDate.equals("")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(FlightsSearchActivity.this);
                alertDialog.setMessage("\"" + getString(R.string.departure_date) + "\" - " + getString(R.string.field_is_required));
                alertDialog.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
                return;

            }
            // The return date is required only for round trips, so one-way searches pass with it
            // empty.
            if ((!oneWay)&&(returnDate == null || returnDate.equals(""))) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(FlightsSearchActivity.this);
                alertDialog.setMessage("\"" + getString(R.string.return_date) + "\" - " + getString(R.string.field_is_required));
                alertDialog.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
                return;

            }

            // Current moment, time of day included. The departure parses to midnight of its day,
            // so picking today fails the check below and the departure must be a later day.
            calendar = Calendar.getInstance();
            Calendar departureDateCal = Calendar.getInstance();
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).parse(startDate);
                departureDateCal.setTime(date);
            } catch (ParseException e) {
                handleError();
                return;
            }

            if (calendar.getTimeInMillis() > departureDateCal.getTimeInMillis()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(FlightsSearchActivity.this);
                alertDialog.setMessage("Invalid date!");
                alertDialog.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
                return;

            }

            if (!oneWay) {

                Calendar returnDateCal = Calendar.getInstance();
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).parse(returnDate);
                    returnDateCal.setTime(date);
                } catch (ParseException e) {
                    handleError();
                    return;
                }

                // Equal dates pass, so a same-day return is accepted; only a return earlier than
                // the departure is refused.
                if (departureDateCal.getTimeInMillis() > returnDateCal.getTimeInMillis()) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(FlightsSearchActivity.this);
                    alertDialog.setMessage("Invalid date!");
                    alertDialog.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                    return;

                }
            }

            // Built only after every check has passed, with the IP fetched earlier.
            final FlightsSearchRequest searchRequest = new FlightsSearchRequest(this, ipAddress);

            hideViews();

            // Keeps onResume from showing the form again while the search is pending;
            // onSearchResponse clears this.
            showControlsOnResume = false;

            // Round trips send returnDate; one-way trips send null in its place. Spinner positions
            // index passengerCounts and travelClasses directly, and an analytics event records the
            // route and adult count first.
            if (!oneWay) {
                analytics.send(MapBuilder.createEvent("flights", "start search", "From " + startCityCode + " to " + endCityCode + ", at " + startDate + " and " + returnDate + ". Adults = " + passengerCounts[adultsSpinner.getSelectedItemPosition()], null).build());
                searchRequest.searchFlights(startCityCode, endCityCode, startDate, returnDate, travelClasses[classSpinner.getSelectedItemPosition()], passengerCounts[adultsSpinner.getSelectedItemPosition()], passengerCounts[childrenSpinner.getSelectedItemPosition()], passengerCounts[infantsSpinner.getSelectedItemPosition()], loader);
            } else {
                analytics.send(MapBuilder.createEvent("flights", "start search", "From " + startCityCode + " to " + endCityCode + ", at " + startDate + ". Adults = " + passengerCounts[adultsSpinner.getSelectedItemPosition()], null).build());
                searchRequest.searchFlights(startCityCode, endCityCode, startDate, null, travelClasses[classSpinner.getSelectedItemPosition()], passengerCounts[adultsSpinner.getSelectedItemPosition()], passengerCounts[childrenSpinner.getSelectedItemPosition()], passengerCounts[infantsSpinner.getSelectedItemPosition()], loader);
            }


        }

    }

    private void handleError() {
    }

    /**
     * Hides every control and both control rows, leaving the loader area while a request is
     * running.
     */
    private void hideViews() {
        startPointButton.setVisibility(View.INVISIBLE);
        endPointButton.setVisibility(View.INVISIBLE);
        departureDateButton.setVisibility(View.INVISIBLE);
        returnDateButton.setVisibility(View.INVISIBLE);
        generateRouteButton.setVisibility(View.INVISIBLE);
        oneWayCheckBox.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        controlsLayout.setVisibility(View.INVISIBLE);
        secondControlsLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * The return button is shown only for round trips, so calling this never undoes the one-way
     * setting.
     */
    private void showViews() {
        updateReturnButtonVisibility();
        startPointButton.setVisibility(View.VISIBLE);
        endPointButton.setVisibility(View.VISIBLE);
        departureDateButton.setVisibility(View.VISIBLE);
        if(!oneWay)returnDateButton.setVisibility(View.VISIBLE);
        generateRouteButton.setVisibility(View.VISIBLE);
        oneWayCheckBox.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        controlsLayout.setVisibility(View.VISIBLE);
        secondControlsLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Takes the decoded IP reply as a JSON object and reads its "ip" entry. On a null reply
     * ipAddress stays empty, so the next submitSearch asks for the IP again.
     */
    public void onIpAddressReceived(Object result) {
        org.json.simple.JSONObject data = (org.json.simple.JSONObject) result;

        if (data != null) {
            ipAddress = data.get("ip").toString();
            Log.d(TAG, "ipAddress= " + ipAddress);
        } else {
            handleError();
        }
    }

    /**
     * Stores the IP and then reruns submitSearch. Since ipAddress is set by then, this does not
     * loop back into another fetch on that pass. The form hidden while the IP was fetched is shown
     * first, so a refused search leaves it usable; a search that is sent hides it again.
     */
    public void onIpAddressReceivedAndStart(Object result) {
        org.json.simple.JSONObject data = (org.json.simple.JSONObject) result;
        showViews();

        if (data != null) {
            ipAddress = data.get("ip").toString();
            Log.d(TAG, "ipAddressAndStart= " + ipAddress);
            submitSearch();
        } else {
            handleError();
        }
    }

    /**
     * A response carrying search_id opens the results screen with that id and the one-way flag,
     * without a transition animation. Any other outcome falls through to showing the form again.
     */
    protected void onSearchResponse(Object result) {
        if (result != null) {

            org.json.simple.JSONObject data = (org.json.simple.JSONObject) result;
            if (data != null) {

                Object object = data.get("search_id");
                if (object != null) {
                    String searchId = object.toString();

                    Intent intent = new Intent(FlightsSearchActivity.this, FlightsResultActivity.class);
                    intent.putExtra("is_this_one_way_trip", oneWay);
                    intent.putExtra("search_id", searchId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    // Set before leaving, so the form is visible again when the user returns from
                    // the results screen.
                    showControlsOnResume = true;

                    startActivity(intent);
                    return;
                }
            }
        }
        // Without a search_id the search is over, so the form comes back for another try.
        showControlsOnResume = true;
        showViews();
        handleError();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        Log.d(TAG, "onActivityResult(" + requestCode+"," + resultCode+"," +  data);

        // Each request code matches one of the two chooser launches. Only RESULT_OK updates the
        // fields; the chosen name and code are shown, tracked and saved for the next launch.
        if (requestCode == 7345) {
            if (resultCode == Activity.RESULT_OK) {
                startCityName = data.getStringExtra("city_name");
                startCityCode = data.getStringExtra("city_code");
                startPointButton.setText(startCityName + " (" + startCityCode + ")");
                analytics.send(MapBuilder.createEvent("flights", "search activity start", startCityName + " (" + startCityCode + ")", null).build());
                preferences.saveStringPreferences("flights_search_start_city_name",startCityName);
                preferences.saveStringPreferences("flights_search_start_city_code",startCityCode);
            }

        }

        if (requestCode == 4156) {
            if (resultCode == Activity.RESULT_OK) {
                endCityName = data.getStringExtra("city_name");
                endCityCode = data.getStringExtra("city_code");
                endPointButton.setText(endCityName + " (" + endCityCode + ")");
                analytics.send(MapBuilder.createEvent("flights", "search activity end", endCityName + " (" + endCityCode + ")", null).build());
                preferences.saveStringPreferences("flights_search_end_city_name",endCityName);
                preferences.saveStringPreferences("flights_search_end_city_code",endCityCode);
            }

        }

    }

    /**
     * The manager is started before the superclass call and stopped in onStop, matching the
     * activity's visible lifetime.
     */
    @Override
    public void onStart() {
        spiceManager.start(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Shows the form on every resume except while a search is pending, as signalled by
     * showControlsOnResume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (showControlsOnResume) {
            showViews();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    /**
     * Text request to a public IP lookup service that answers in JSON; fetchIpAddress and
     * fetchIpAddressAndSearch both run it.
     */
    private SimpleTextRequest ipRequest = new SimpleTextRequest("http://api.ipify.org/?format=json");


}
