/*
 * Lets the user pick one of three profiles and turns that choice into stored preferences. Each
 * button first writes the eleven invitation topic flags, then passes a status code (1 tourist, 2
 * resident, 3 other) to saveStatusAndFinish. That method stores the status, marks invitations as
 * set and switched on, schedules the next-day alarm through AlarmHelper and closes the screen.
 * Only the tourist button sets touristSelected, which then decides whether the travel-date screen
 * is opened.
 */
package com.beldario.appid1427.start;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.notifications.AlarmHelper;

public class TouristOrResidentActivity extends AppCompatActivity {

	final String tag = "TouristOrResident";
	MyPreferencesManager preferences;
	/**
	 * Set only by the tourist button and read in openTouristWithDateIfNeeded, so it has to be set
	 * before saveStatusAndFinish runs.
	 */
	boolean touristSelected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.preferences = new MyPreferencesManager(TouristOrResidentActivity.this);
		setContentView(R.layout.tourist_or_not);
		Button touristButton = (Button)findViewById(R.id.tourist_or_not_tourist_button);
		touristButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				touristSelected = true;
				setDefaultInvitations();
				saveStatusAndFinish(1);
			}
		});
		Button residentButton = (Button) findViewById(R.id.tourist_or_not_tourist_resident_button);
		residentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resident profile: every topic except tourism.
				selectAllInvitationsExceptTourism();
				saveStatusAndFinish(2);
			}
		});
		Button otherButton = (Button) findViewById(R.id.tourist_or_not_tourist_other_button);
		otherButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Other profile: all topics, tourism included.
				selectAllInvitations();
				saveStatusAndFinish(3);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = getSupportActionBar();
		ColorsManager colorsManager = new ColorsManager(TouristOrResidentActivity.this);
		// Recolours the bar and sets the title on each resume, not just on creation.
		if (actionBar != null
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
			actionBar.setTitle(getString(R.string.how_are_you));
		}
	}
	
	/**
	 * Shared tail of all three buttons; status values 1 to 3 come from here, and 4 is written
	 * later by TouristWithDateActivity.
	 */
	final void saveStatusAndFinish(int status) {
		preferences.saveIntPreferences("user_status_tourist_or_not", status);
		preferences.saveBooleanPreferences("is_invitation_set", true);
		preferences.saveBooleanPreferences("invitation_switch", true);
		showNotifications();
		// finish() does not stop this method, so the date screen is still started on the next line
		// while this one closes.
		finish();	
		openTouristWithDateIfNeeded();			
	}
	
	/**
	 * Tourist defaults: four of the eleven topics on (events, travels, tourism, food), the rest
	 * off.
	 */
	final void setDefaultInvitations() {
		preferences.saveBooleanPreferences("invitation_cars", false);
		preferences.saveBooleanPreferences("invitation_events", true);
		preferences.saveBooleanPreferences("invitation_medicine", false);
		preferences.saveBooleanPreferences("invitation_travels", true);
		preferences.saveBooleanPreferences("invitation_finance", false);
		preferences.saveBooleanPreferences("invitation_animals", false);
		preferences.saveBooleanPreferences("invitation_cinema", false);
		preferences.saveBooleanPreferences("invitation_tourism", true);
		preferences.saveBooleanPreferences("invitation_clothes", false);
		preferences.saveBooleanPreferences("invitation_food", true);
		preferences.saveBooleanPreferences("invitation_beauty", false);
	}
	
	/**
	 * All eleven topic flags set to true.
	 */
	final void selectAllInvitations() {
		preferences.saveBooleanPreferences("invitation_cars", true);
		preferences.saveBooleanPreferences("invitation_events", true);
		preferences.saveBooleanPreferences("invitation_medicine", true);
		preferences.saveBooleanPreferences("invitation_travels", true);
		preferences.saveBooleanPreferences("invitation_finance", true);
		preferences.saveBooleanPreferences("invitation_animals", true);
		preferences.saveBooleanPreferences("invitation_cinema", true);
		preferences.saveBooleanPreferences("invitation_tourism", true);
		preferences.saveBooleanPreferences("invitation_clothes", true);
		preferences.saveBooleanPreferences("invitation_food", true);
		preferences.saveBooleanPreferences("invitation_beauty", true);
	}
	
	/**
	 * Same as selectAllInvitations except that tourism is false.
	 */
	final void selectAllInvitationsExceptTourism() {
		preferences.saveBooleanPreferences("invitation_cars", true);
		preferences.saveBooleanPreferences("invitation_events", true);
		preferences.saveBooleanPreferences("invitation_medicine", true);
		preferences.saveBooleanPreferences("invitation_travels", true);
		preferences.saveBooleanPreferences("invitation_finance", true);
		preferences.saveBooleanPreferences("invitation_animals", true);
		preferences.saveBooleanPreferences("invitation_cinema", true);
		preferences.saveBooleanPreferences("invitation_tourism", false);
		preferences.saveBooleanPreferences("invitation_clothes", true);
		preferences.saveBooleanPreferences("invitation_food", true);
		preferences.saveBooleanPreferences("invitation_beauty", true);
	}
	
	/**
	 * Opens the date screen only for the tourist choice, and only while the stored start date is
	 * empty, so a tourist who already saved a start date is not asked again.
	 */
	private void openTouristWithDateIfNeeded() {
		if (preferences.loadStringPreferences("tourist_with_date_start_date").equals("") && touristSelected) {
			startActivity(new Intent(TouristOrResidentActivity.this, TouristWithDateActivity.class));
		}
	}

	/**
	 * Only schedules through AlarmHelper.scheduleNextDay; nothing is displayed here directly.
	 */
	private void showNotifications() {
		AlarmHelper alarmHelper = new AlarmHelper(TouristOrResidentActivity.this);
		alarmHelper.scheduleNextDay();
	}

}
