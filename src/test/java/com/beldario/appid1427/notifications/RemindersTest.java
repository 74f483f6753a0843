/*
 * Tests the reminder flow. Answering the question on TouristOrResidentActivity stores a status
 * number and invitation category flags in default shared preferences and schedules an alarm.
 * Firing that alarm reschedules it and starts InvitationService, which posts a notification
 * listing the offers in the flagged categories. fireAlarm does this through Robolectric's alarm
 * and notification shadows, and pickDay chooses calendar dates through accessibility nodes.
 * Further tests cover the dates screen, rescheduling after boot, the settings screen that edits
 * the flags, and the invitation map's filtering by status.
 */
package com.beldario.appid1427.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.Switch;

import com.beldario.appid1427.AppHarness;
import com.beldario.appid1427.AppTestRunner;
import com.beldario.appid1427.R;
import com.beldario.appid1427.invitation.InvitationMapActivity;
import com.beldario.appid1427.invitation.InvitationService;
import com.beldario.appid1427.invitation.NotificationSettingsActivity;
import com.beldario.appid1427.preferences.SettingsActivity;
import com.beldario.appid1427.start.TouristOrResidentActivity;
import com.beldario.appid1427.start.TouristWithDateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(AppTestRunner.class)
public class RemindersTest {
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Preferences are read from the same application the activities write to, so flags set by
        // a click are visible right away.
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        AppHarness.installMainDatabase();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Builds a fresh question screen and clicks one answer. The three button ids store status 1
     * (tourist), 2 (resident) and 3 (other).
     */
    private Activity choose(int button) {
        Activity activity = Robolectric.buildActivity(TouristOrResidentActivity.class).setup().get();
        activity.findViewById(button).performClick();
        return activity;
    }

    /** Fires the scheduled alarm and runs the service that its receiver started; returns the notification. */
    private Notification fireAlarm() {
        // Fires the earliest alarm after checking its action, then idles the main looper so its
        // receiver runs. A different alarm must then be scheduled, which shows the receiver
        // rescheduled itself.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmHelper.ALARM_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame("rescheduled", alarm, alarms().peekNextScheduledAlarm());
        assertNotNull(alarms().peekNextScheduledAlarm());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(InvitationService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so InvitationService is created and run here
        // to post its notification.
        Robolectric.buildService(InvitationService.class, started).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Returns the newest notification, or null when none was posted, as when reminders are
        // switched off.
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    @Test
    public void touristChoiceStoresFlagsSchedulesAlarmAndAsksForDates() {
        Activity activity = choose(R.id.tourist_or_not_tourist_button);
        assertEquals(1, prefs.getInt("user_status_tourist_or_not", 0));
        assertTrue(prefs.getBoolean("is_invitation_set", false) && prefs.getBoolean("invitation_switch", false));
        assertTrue(prefs.getBoolean("invitation_tourism", false) && prefs.getBoolean("invitation_food", false));
        assertFalse(prefs.getBoolean("invitation_clothes", true) || prefs.getBoolean("invitation_cars", true));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm must fall on tomorrow's day of the year, at hour 16.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(16, at.get(Calendar.HOUR_OF_DAY));
        // The tourist answer closes the question screen and opens the dates screen.
        assertTrue(activity.isFinishing());
        assertEquals(TouristWithDateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void residentAndOtherSetTheirFlagsAndAskNoDates() {
        Activity resident = choose(R.id.tourist_or_not_tourist_resident_button);
        assertEquals(2, prefs.getInt("user_status_tourist_or_not", 0));
        assertFalse(prefs.getBoolean("invitation_tourism", true));
        assertTrue(prefs.getBoolean("invitation_cars", false) && prefs.getBoolean("invitation_clothes", false));
        // Resident and other ask for no dates, but an alarm is still scheduled.
        assertNull(shadowOf(resident).getNextStartedActivity());
        assertNotNull(alarms().peekNextScheduledAlarm());

        Activity other = choose(R.id.tourist_or_not_tourist_other_button);
        assertEquals(3, prefs.getInt("user_status_tourist_or_not", 0));
        assertTrue(prefs.getBoolean("invitation_tourism", false) && prefs.getBoolean("invitation_beauty", false));
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    /** Taps a day in the calendar dialog that is showing, after moving it to that day's month. */
    private void pickDay(Calendar day) {
        // Moves the calendar shown in the dialog to the day and idles so it redraws. tapDay then
        // clicks the day, and OK confirms.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        CalendarView calendarView = dialog.findViewById(R.id.calendar);
        calendarView.setDate(day.getTimeInMillis());
        shadowOf(Looper.getMainLooper()).idle();
        // Used to match the day's accessibility description.
        String wanted = DateFormat.format("dd MMMM yyyy", day).toString();
        assertTrue("day not found: " + wanted, tapDay(calendarView, day.get(Calendar.DAY_OF_MONTH), wanted));
        clickOk();
    }

    private void clickOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first for a view with an accessibility provider whose node for the given day
     * number has the wanted description, then clicks it. Returns true on the first successful
     * click and false if nothing matches.
     */
    private boolean tapDay(View view, int day, String wanted) {
        AccessibilityNodeProvider provider = view.getAccessibilityNodeProvider();
        if (provider != null) {
            AccessibilityNodeInfo node = provider.createAccessibilityNodeInfo(day);
            if (node != null && wanted.equals(String.valueOf(node.getContentDescription())))
                return provider.performAction(day, AccessibilityNodeInfo.ACTION_CLICK, null);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (tapDay(((ViewGroup) view).getChildAt(i), day, wanted)) return true;
        return false;
    }

    @Test
    public void touristDatesAreRequiredOrderedAndStored() {
        Activity activity = Robolectric.buildActivity(TouristWithDateActivity.class).setup().get();
        View next = activity.findViewById(R.id.tourist_with_date_next);
        next.performClick();
        assertEquals("\"Start date\" - this field is required", AppHarness.dialogMessage());

        Calendar start = Calendar.getInstance();
        // Two months ahead on the 15th, so the start falls after the end dialog's default date.
        start.add(Calendar.MONTH, 2);
        start.set(Calendar.DAY_OF_MONTH, 15);
        activity.findViewById(R.id.tourist_with_date_start_date).performClick();
        pickDay(start);
        String startText = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(start.getTime());
        // Dates are stored as "yyyy-MM-dd" in US digits.
        assertEquals(startText, prefs.getString("tourist_with_date_start_date", ""));
        next.performClick();
        assertEquals("\"End date\" - this field is required", AppHarness.dialogMessage());

        // the end dialog's default (a month from today) lies before the start
        activity.findViewById(R.id.tourist_with_date_end_date).performClick();
        // Confirming without a pick keeps the default end date, which lies before the start. Next
        // then reports "Invalid date!" and the screen stays open.
        clickOk();
        next.performClick();
        assertEquals("Invalid date!", AppHarness.dialogMessage());
        assertFalse(activity.isFinishing());

        Calendar end = (Calendar) start.clone();
        // The end is set five days after the start.
        end.add(Calendar.DAY_OF_MONTH, 5);
        activity.findViewById(R.id.tourist_with_date_end_date).performClick();
        pickDay(end);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(end.getTime()),
                prefs.getString("tourist_with_date_end_date", ""));
        next.performClick();
        // Valid dates store status 4 and close the screen.
        assertEquals(4, prefs.getInt("user_status_tourist_or_not", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alarmReschedulesAndPostsTheFlaggedOffers() {
        choose(R.id.tourist_or_not_tourist_resident_button);
        Notification notification = fireAlarm();
        // The resident's notification lists only offers in the food and shopping categories.
        // Tapping it opens InvitationMapActivity.
        assertNotNull(notification);
        // resident: no sights or museums, but food and shopping
        assertEquals("Café Kuldne, Linen and Wool Market",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(InvitationMapActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootReschedulesAndStartsTheService() {
        choose(R.id.tourist_or_not_tourist_other_button);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms().peekNextScheduledAlarm().operation);
        assertNull(alarms().peekNextScheduledAlarm());
        // The boot broadcast must schedule an alarm again and start InvitationService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alarms().peekNextScheduledAlarm());
        assertEquals(InvitationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void notificationSettingsChangeFlagsAndSwitchOffReminders() {
        choose(R.id.tourist_or_not_tourist_other_button);
        // Settings opens the notification screen with from_settings set. A status is already
        // stored, so no question screen is started.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_notifications).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("from_settings", false));
        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class, intent).setup().get();
        assertNull("no question once chosen", shadowOf(activity).getNextStartedActivity());
        ArrayList<View> boxes = new ArrayList<View>();
        // The food checkbox is found by its label, entry 9 of the category array.
        activity.getWindow().getDecorView().findViewsWithText(boxes,
                activity.getResources().getStringArray(R.array.invitation_categories)[9], View.FIND_VIEWS_WITH_TEXT);
        CheckBox food = (CheckBox) boxes.get(0);
        assertTrue(food.isChecked());
        // Unchecking clears invitation_food, so the next notification leaves out the café.
        food.performClick();
        assertFalse(prefs.getBoolean("invitation_food", true));
        Notification notification = fireAlarm();
        assertFalse(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Café Kuldne"));

        boxes.clear();
        activity.getWindow().getDecorView().findViewsWithText(boxes,
                activity.getString(R.string.invitation_switch), View.FIND_VIEWS_WITH_TEXT);
        // The switch is found by its label. Turning it off clears invitation_switch. Earlier
        // notifications are cancelled so that a null from fireAlarm means nothing new was posted.
        Switch reminders = (Switch) boxes.get(0);
        assertTrue(reminders.isChecked());
        reminders.performClick();
        assertFalse(prefs.getBoolean("invitation_switch", true));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        assertNull("reminders off", fireAlarm());
    }

    @Test
    public void invitationMapShowsTheOffers() {
        Intent intent = AppHarness.menuIntent("invitation", null, null);
        assertEquals(InvitationMapActivity.class.getName(), intent.getComponent().getClassName());
        InvitationMapActivity map = Robolectric.buildActivity(InvitationMapActivity.class, intent).setup().get();
        // before the choice: all offers, and the question is asked
        assertEquals(TouristOrResidentActivity.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        // Before any answer, all five offers are loaded and the question screen is started.
        assertEquals(5, map.mapItems.size());

        choose(R.id.tourist_or_not_tourist_button);
        // After the tourist answer, a rebuilt map lists the museum and café but not the market,
        // whose category a tourist does not flag.
        map = Robolectric.buildActivity(InvitationMapActivity.class, intent).setup().get();
        map.findViewById(R.id.base_map_tab_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = AppHarness.texts(map);
        assertTrue(texts.toString(), texts.contains("City History Museum") && texts.contains("Café Kuldne"));
        assertFalse(texts.toString(), texts.contains("Linen and Wool Market"));
    }
}
