/*
 * Collects a trip start and end date, saving each to preferences as yyyy-MM-dd text the moment it
 * is picked. Each date button seeds the shared calendar field with today (start) or one month
 * ahead (end), or with the earlier pick, then shows a CalendarView inside an AlertDialog on API 17
 * and above, or a DatePickerDialog below that. Pickers go through setStartDate or setEndDate, then
 * through the matching update method, which parses the string back into calendar to build the
 * button label. Next requires both dates in order before it stores status 4; Skip closes without
 * that.
 */
package com.beldario.appid1427.start;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CalendarView.OnDateChangeListener;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.MyPreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TouristWithDateActivity extends AppCompatActivity {

	final String tag = "TouristWithDateActivity";
	MyPreferencesManager preferences;
	Button startDateButton;
	Button endDateButton;

	/**
	 * Both stay empty until a day is picked, and only setStartDate or setEndDate assign them,
	 * always in the yyyy-MM-dd form that setCalendarDate and the Next check parse.
	 */
	String startDate = "";
	String endDate = "";
	/**
	 * Shared by both date buttons and the update methods; each click replaces it, and an update
	 * call then moves it to the date just shown.
	 */
	Calendar calendar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.preferences = new MyPreferencesManager(TouristWithDateActivity.this);
		setContentView(R.layout.tourist_with_date);
		startDateButton = (Button) findViewById(R.id.tourist_with_date_start_date);
		startDateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts at today, then moves to the earlier pick if there is one, so reopening
				// the dialog shows the previous choice.
				calendar = Calendar.getInstance();
				Log.d(tag, "calendar =" + calendar.getTimeInMillis());
				if (!startDate.equals("")) {
					setCalendarDate(startDate);
				}
				// API 17 and above: an inline CalendarView in an alert dialog; older versions use
				// the stock DatePickerDialog.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					LayoutInflater inflater = (LayoutInflater) getApplicationContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					FrameLayout layout = (FrameLayout) inflater.inflate(
							R.layout.calendar_dialog, null, false);
					CalendarView calendarView = (CalendarView) layout
							.findViewById(R.id.calendar);
					calendarView.setDate(calendar.getTimeInMillis());
					calendarView
							.setOnDateChangeListener(new OnDateChangeListener() {

								@Override
								public void onSelectedDayChange(CalendarView view,
										int year, int month, int dayOfMonth) {
									// Fires on every day tap, so the date is stored right away,
									// before OK is pressed or even if the dialog is dismissed.
									setStartDate(year, month, dayOfMonth);
									preferences
											.saveStringPreferences(
													"tourist_with_date_start_date",
													startDate);
									updateStartDateButton();
								}
							});
					AlertDialog.Builder builder = new AlertDialog.Builder(TouristWithDateActivity.this);
					builder.setView(layout);
					builder.setPositiveButton(TouristWithDateActivity.this.getResources().getString(R.string.default_ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Fills in a date only when none was tapped, so accepting the
							// preselected day stores calendar's date; if a date already exists it
							// is kept as is.
							if (TouristWithDateActivity.this.startDate.equals("")) {
								setStartDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
								preferences.saveStringPreferences("tourist_with_date_start_date", startDate);
								updateStartDateButton();
							}							
						}
					});
					builder.show();
				} else {

					DatePickerDialog datePickerDialog = new DatePickerDialog(
							TouristWithDateActivity.this,
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view, int year,
										int month, int dayOfMonth) {
									Log.d(tag, "" + year + "-" + month + "-" + dayOfMonth);
									setStartDate(year, month, dayOfMonth);
									preferences
											.saveStringPreferences(
													"tourist_with_date_start_date",
													startDate);
									updateStartDateButton();
								}
							}, calendar.get(Calendar.YEAR), calendar
									.get(Calendar.MONTH), calendar
									.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.show();
				}
			}
		});

		endDateButton = (Button) findViewById(R.id.tourist_with_date_end_date);
		endDateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar = Calendar.getInstance();
				// Default end is one month after today; Calendar.add rolls over the year, so month
				// index 11 becomes month 0 of the next year.
				calendar.add(Calendar.MONTH, 1);
				if (!endDate.equals("")) {
					setCalendarDate(endDate);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					LayoutInflater inflater = (LayoutInflater) getApplicationContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					FrameLayout layout = (FrameLayout) inflater.inflate(
							R.layout.calendar_dialog, null, false);
					CalendarView calendarView = (CalendarView) layout
							.findViewById(R.id.calendar);
					calendarView.setDate(calendar.getTimeInMillis());
					calendarView
							.setOnDateChangeListener(new OnDateChangeListener() {

								@Override
								public void onSelectedDayChange(CalendarView view,
										int year, int month, int dayOfMonth) {
									setEndDate(year, month, dayOfMonth);
									preferences.saveStringPreferences(
											"tourist_with_date_end_date", endDate);
									updateEndDateButton();
									
								}
							});
					
					AlertDialog.Builder builder = new AlertDialog.Builder(TouristWithDateActivity.this);
					builder.setView(layout);
					builder.setPositiveButton(TouristWithDateActivity.this.getResources().getString(R.string.default_ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Same rule as the start dialog: OK stores the shown default only when
							// no end date exists yet.
							if (TouristWithDateActivity.this.endDate.equals("")) {
								setEndDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
								preferences.saveStringPreferences("tourist_with_date_end_date", endDate);
								updateEndDateButton();
							}							
						}
					});
					builder.show();
				} else {
					DatePickerDialog datePickerDialog = new DatePickerDialog(TouristWithDateActivity.this, new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int dayOfMonth) {
							setEndDate(year, month, dayOfMonth);
							preferences.saveStringPreferences(
									"tourist_with_date_end_date", endDate);
							updateEndDateButton();
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.show();
				}
			}
		});
		
		Button nextButton = (Button) findViewById(R.id.tourist_with_date_next);
		nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Start is checked before end, so with both missing only the start-date message
				// appears.
				if (startDate == null || startDate.equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(TouristWithDateActivity.this);
					builder.setMessage("\"" + getString(R.string.start_date) + "\" - " + getString(R.string.field_is_required));
					builder.setPositiveButton(TouristWithDateActivity.this.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							
						};
					});
					builder.show();
				} else {
					if (endDate == null || endDate.equals("")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(TouristWithDateActivity.this);
						builder.setMessage("\"" + getString(R.string.end_date) + "\" - " + getString(R.string.field_is_required));
						builder.setPositiveButton(TouristWithDateActivity.this.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								
							};
						});
						builder.show();
						
					} else {
						calendar = Calendar.getInstance();
						Calendar startDateCalendar = Calendar.getInstance();
						try {
							// A parse failure returns early, leaving the screen open and the
							// status unchanged.
							startDateCalendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(startDate));
						} catch (ParseException e) {
							onDateParseError();
							return;
						}
						Calendar endDateCalendar = Calendar.getInstance();
						try {
							endDateCalendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(endDate));
						} catch (ParseException e) {
							onDateParseError();
							return;
						}
						// Equal dates pass; only a start strictly after the end is rejected.
						if (startDateCalendar.getTimeInMillis() > endDateCalendar.getTimeInMillis()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(TouristWithDateActivity.this);
							builder.setMessage("Invalid date!");
							builder.setPositiveButton(TouristWithDateActivity.this.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									
								};
							});
							builder.show();
						} else {
							// Replaces status 1, which the tourist choice stored on the previous
							// screen, with 4 to mark that dates were given.
							preferences.saveIntPreferences("user_status_tourist_or_not", 4);
							finish();
						}
					}
				}
			}
		});
		TextView skipButton = (TextView) findViewById(R.id.tourist_with_date_skip);
		// Uppercases the layout text at runtime using the default locale.
		skipButton.setText(skipButton.getText().toString().toUpperCase());
		skipButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves the stored status and any dates saved so far untouched.
				TouristWithDateActivity.this.finish();	
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = getSupportActionBar();
		ColorsManager colorsManager = new ColorsManager(TouristWithDateActivity.this);
		if (actionBar != null
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
			actionBar.setTitle(getString(R.string.select_travel_dates));
		}
	}
	
	/**
	 * Relies on calendar having been set by the click that opened the picker. The day is unpadded
	 * and the month is the short locale name; for example, day 5 of month index 0 gives "5", the
	 * January short name, then the year.
	 */
	final void updateStartDateButton() {
		setCalendarDate(startDate);
		String month = calendar.getDisplayName(
				Calendar.MONTH, Calendar.SHORT,
				Locale.getDefault());
		String date = calendar.get(Calendar.DAY_OF_MONTH) + " " + month + " "
				+ calendar.get(Calendar.YEAR);
		startDateButton.setText(date);
	}
	
	final void updateEndDateButton() {
		// Same as updateStartDateButton, applied to endDate and endDateButton.
		setCalendarDate(endDate);
		String month = calendar.getDisplayName(
				Calendar.MONTH, Calendar.SHORT,
				Locale.getDefault());
		String date = calendar.get(Calendar.DAY_OF_MONTH) + " " + month + " "
				+ calendar.get(Calendar.YEAR);
		endDateButton.setText(date);
	}
	
	final void onDateParseError() {
		
	}

	/**
	 * The picker month is zero-based, so 1 is added; month and day are padded to two digits, so
	 * month index 0 with day 5 ends in "-01-05". This fixed width is what lets the yyyy-MM-dd
	 * parse succeed.
	 */
	final void setStartDate(int year, int month, int dayOfMonth) {
		String monthStr = String.valueOf(month + 1);
		if (monthStr.length() == 1) monthStr = "0" + monthStr;
		String dayOfMonthStr = String.valueOf(dayOfMonth);
		if (dayOfMonthStr.length() == 1) dayOfMonthStr = "0" + dayOfMonthStr;
		startDate = year + "-" + monthStr + "-" + dayOfMonthStr;
	}
	
	final void setEndDate(int year, int month, int dayOfMonth) {
		String monthStr = String.valueOf(month + 1);
		if (monthStr.length() == 1) monthStr = "0" + monthStr;
		String dayOfMonthStr = String.valueOf(dayOfMonth);
		if (dayOfMonthStr.length() == 1) dayOfMonthStr = "0" + dayOfMonthStr;
		endDate = year + "-" + monthStr + "-" + dayOfMonthStr;
	}
	
	/**
	 * An empty string or a parse failure leaves calendar unchanged, so the caller keeps the
	 * default it already set.
	 */
	final void setCalendarDate(String date) {
		if (!date.equals("")) {
			try {
				calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
			} catch (ParseException e) {
				onDateParseError();
			}
		}
	}

}
