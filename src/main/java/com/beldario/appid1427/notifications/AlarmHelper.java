package com.beldario.appid1427.notifications;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

/**
 * Schedules the single daily reminder alarm that AlarmReceiver handles.
 */
public class AlarmHelper {

    public static String ALARM_ACTION = "com.beldario.alarm_action";

    Context context;
    AlarmManager alarmManager;

    final String logTag = "AlarmHelper";
    final int requestCode = 146;

    public AlarmHelper(Context context) {
        Log.d(logTag, "Constructor call");
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.context = context;
    }

    //Получаем случайное число, которое находится между min и max
    private int randomInRange(int min, int max) {
        // nextInt's bound is exclusive, hence the +1. With (0, 45) this calls nextInt(46) and
        // returns 0 to 45.
        return new Random().nextInt((max - min) + 1) + min;
    }

    //Я добавляю это, для того, чтобы проверять устройство, ибо setExact специфический метод, работает от 4.4
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setExactAlarm(AlarmManager manager, long time, PendingIntent pendingIntent) {
        // From API 19, set() may be delayed to batch alarms, and setExact keeps the chosen time.
        // RTC fires when the device is next awake rather than waking it.
        manager.setExact(AlarmManager.RTC, time, pendingIntent);
    }

    //Создаём PendingIntent для будильника
    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(ALARM_ACTION);
        // The same request code, target and action give the same PendingIntent each time. A new
        // alarm therefore replaces the pending one instead of adding a second.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    //Создаём календарь
    private Calendar createNextDayCalendar() {
        Calendar calendar = Calendar.getInstance();
        //Устанавливаем время, когда придёт следующее уведомление
        calendar.set(Calendar.HOUR_OF_DAY, 16);
        // A random minute and second spread the reminder over roughly 16:00 to 16:45 instead of
        // one fixed instant.
        calendar.set(Calendar.MINUTE, randomInRange(0,45));
        calendar.set(Calendar.SECOND, randomInRange(0,60));

        //Указываем, чтобы там это уведомление было присыпано только на следующий день
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        return calendar;
    }

    //Ну и наш запускающий метод, чтобы запускать будильник
    public void scheduleNextDay() {
        Log.d(logTag, "setNextDayTask call");
        //Создаём календарь
        Calendar calendar = createNextDayCalendar();
        //Создаём пендинг интент
        PendingIntent pendingIntent = createPendingIntent();
        //Там, если более высокая версия
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setExactAlarm(alarmManager, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        Log.d(logTag, "Set alarm at: " + calendar.get(Calendar.HOUR_OF_DAY) + ":"+ calendar.get(Calendar.MINUTE) + ", " + calendar.get(Calendar.DAY_OF_WEEK));
    }
}
