/*
 * Handles two broadcasts: the app's own alarm action and device boot. For either one it schedules
 * the next day's alarm through AlarmHelper, sends a reminders analytics event and then starts
 * InvitationService. It ignores every other action.
 */
package com.beldario.appid1427.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.beldario.appid1427.invitation.InvitationService;

public class AlarmReceiver extends BroadcastReceiver {

    AlarmHelper alarmHelper;

    final String logTag = "AlarmReceiver";
    final int notificationId = 45323;
    final int requestId = 3444;

    public AlarmReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        //Получаем действие при интенте

        if (AlarmHelper.ALARM_ACTION.equals(action) || action.equals("android.intent.action.BOOT_COMPLETED")) {

            // The helper is created per broadcast from the context passed in. Rescheduling on each
            // fire and on boot keeps the alarm recurring, because each alarm is set once and
            // Android drops alarms on reboot.
            alarmHelper = new AlarmHelper(context);

            //Перезапускаем будильник
            alarmHelper.scheduleNextDay();

            //начинаем слать записи в google analytics
            Tracker tracker = GoogleAnalytics.getInstance(context).getTracker("UA-00000000-0");
            // The event has category reminders, action alarm receive, label loads and no value.
            tracker.send(MapBuilder.createEvent("reminders", "alarm receive", "loads", null).build());

            Log.d(logTag, "Start service");

            //Да, да. Запускаетм свой сервис из нашего ресивера
            context.startService(new Intent(context, InvitationService.class));
        }
    }
}
