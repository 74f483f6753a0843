/*
 * Builds the reminder settings screen in code: one switch for the daily offers and one check box
 * per interest flag, each saving its preference as soon as it is toggled. The views are created
 * once in onCreate, while onResume reloads their state and rebinds the listeners each time the
 * screen comes back. Turning the switch on also marks the setup as done and schedules the next
 * daily alarm.
 */
package com.beldario.appid1427.invitation;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.notifications.AlarmHelper;
import com.beldario.appid1427.start.TouristOrResidentActivity;

/**
 * Reminder settings (from SettingsActivity with "from_settings"): the daily offers switch and the
 * interest flags that InvitationService reads. Before the first choice it asks who the user is,
 * which presets the flags and schedules the reminder.
 */
public class NotificationSettingsActivity extends AppCompatActivity {

	/**
	 * Preference keys, one per check box, in the same order as the invitation_categories string
	 * array that labels them; that array needs at least this many entries. InvitationService's
	 * CATEGORIES reads only four of these keys.
	 */
	static final String[] FLAGS = {"invitation_cars", "invitation_events", "invitation_medicine", "invitation_travels",
			"invitation_finance", "invitation_animals", "invitation_cinema", "invitation_tourism", "invitation_clothes",
			"invitation_food", "invitation_beauty"};

	MyPreferencesManager preferences;
	Switch reminderSwitch;
	/**
	 * Parallel to FLAGS: box i shows and saves the key FLAGS[i].
	 */
	CheckBox[] flagBoxes = new CheckBox[FLAGS.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = new MyPreferencesManager(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) Helper.dipToPixels(this, 16);
		layout.setPadding(padding, padding, padding, padding);

		reminderSwitch = new Switch(this);
		reminderSwitch.setText(R.string.invitation_switch);
		layout.addView(reminderSwitch);
		String[] names = getResources().getStringArray(R.array.invitation_categories);
		for (int i = 0; i < FLAGS.length; i++) {
			flagBoxes[i] = new CheckBox(this);
			flagBoxes[i].setText(names[i]);
			layout.addView(flagBoxes[i]);
		}
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(layout);
		setContentView(scrollView);

		if (getIntent().getBooleanExtra("from_settings", false)) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Only on a fresh start, so recreating the screen after a rotation does not open the
		// tourist-or-resident question again.
		if (savedInstanceState == null && !preferences.loadBooleanPreferences("is_invitation_set")) {
			startActivity(new Intent(this, TouristOrResidentActivity.class));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// the listeners are set after loading, so that loading writes nothing
		reminderSwitch.setOnCheckedChangeListener(null);
		// Reloaded on every resume, so values saved while another screen was on top, such as the
		// tourist-or-resident question, appear when the user returns.
		reminderSwitch.setChecked(preferences.loadBooleanPreferences("invitation_switch"));
		reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				preferences.saveBooleanPreferences("invitation_switch", isChecked);
				// Switching on counts as having made the choice, so selectOffers stops returning
				// all offers and the service may post; switching off only saves false.
				if (isChecked) {
					preferences.saveBooleanPreferences("is_invitation_set", true);
					new AlarmHelper(NotificationSettingsActivity.this).scheduleNextDay();
				}
			}
		});
		for (int i = 0; i < FLAGS.length; i++) {
			// The listener needs a fixed key, and the changing loop index cannot be captured.
			final String flag = FLAGS[i];
			flagBoxes[i].setOnCheckedChangeListener(null);
			flagBoxes[i].setChecked(preferences.loadBooleanPreferences(flag));
			flagBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					preferences.saveBooleanPreferences(flag, isChecked);
				}
			});
		}
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(new ColorsManager(this).getTitleColor()));
		actionBar.setTitle(getString(R.string.settings_notifications));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow, shown only when opened from settings, just closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
