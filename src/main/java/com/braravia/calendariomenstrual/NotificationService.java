/*
 * Reads the notification settings from Params when the service is created and schedules a daily
 * repeating alarm that broadcasts to NotificationPublisher. Scheduling happens only when
 * notificationActive is 1 and a notificationTime row exists. The hour and minute of that time give
 * the delay to the first alarm through delayUntil. The sound and vibration flags choose how the
 * Notification is built. The static helpers build the same alarm PendingIntent for scheduling and
 * cancelling.
 */
package com.braravia.calendariomenstrual;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.rewsat.mydays.R;

import java.util.Calendar;
import java.util.Date;

public class NotificationService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SQLiteDatabase db = new DatabaseHelper(getBaseContext(), null).getWritableDatabase();

        Cursor activeCursor = db.rawQuery("SELECT value FROM Params WHERE key=\'" + "notificationActive" + "\'", null);
        if (activeCursor.moveToFirst()) {

            // Any value other than 1, or a missing row, leaves the alarm unchanged.
            if (activeCursor.getInt(0) == 1) {
                Cursor timeCursor = db.rawQuery("SELECT value FROM Params WHERE key=\'" + "notificationTime" + "\'", null);
                if (timeCursor.moveToFirst()) {
                    // Now we have time as a date
                    Date timeDate = new Date(timeCursor.getLong(0) * 1000L);

                    // We construct a date representing the time of notification
                    Calendar calendarNotification = Calendar.getInstance();
                    // notificationTime is in seconds and only its hour and minute count
                    calendarNotification.setTime(timeDate);

                    // Number of milliseconds until the next occurrence of that hour and minute
                    long diff = delayUntil(calendarNotification.get(Calendar.HOUR_OF_DAY), calendarNotification.get(Calendar.MINUTE));

                    // Modality of the notification (sound and/or vibration)
                    boolean soundNotification = false;
                    // A missing row for either flag leaves it false, so the notification has no
                    // sound or vibration.
                    boolean vibrationNotification = false;
                    Cursor soundCursor = db.rawQuery("SELECT value FROM Params WHERE key=\'" + "soundNotificationActive" + "\'", null);
                    if (soundCursor.moveToFirst()) {
                        if (soundCursor.getInt(0) == 1) {
                            soundNotification = true;
                        }
                    }
                    soundCursor.close();
                    Cursor vibrationCursor = db.rawQuery("SELECT value FROM Params WHERE key=\'" + "vibrationNotificationActive" + "\'", null);
                    if (vibrationCursor.moveToFirst()) {
                        if (vibrationCursor.getInt(0) == 1) {
                            vibrationNotification = true;
                        }
                    }
                    vibrationCursor.close();

                    // Schedule the notification
                    scheduleNotification(this, getNotification(this, getString(R.string.app_name), getString(R.string.notification_phrase), soundNotification, vibrationNotification), diff);
                }
                // Closed whether or not the time row was found. activeCursor and the database are
                // closed after it.
                timeCursor.close();
            }
        }
        activeCursor.close();
        db.close();

        Log.d("SERVICEBOOT", "Servicio creado");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("SERVICEBOOT", "Servicio destruido");
    }

    /*
        Milisegundos hasta la próxima vez que el reloj marque esa hora y minuto
     */
    public static long delayUntil(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The check uses <=, so a time equal to the current instant also rolls over to tomorrow.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Delay in milliseconds, not an absolute time. Example: now 21:00, time 08:30, so
        // the target is 08:30 tomorrow and the delay is 11.5 h = 41,400,000 ms.
        return cal.getTimeInMillis() - System.currentTimeMillis();
    }

    /*
        El aviso diario para NotificationPublisher, con código de petición 0: programarlo y
        cancelarlo usan este mismo PendingIntent
     */
    public static PendingIntent alarmIntent(Context context, Notification notification) {
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        // The id is always 1, so each post replaces the previous notification from this alarm
        // instead of adding a new one.
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
        // rescheduled alarm carries the newest Notification.
        return PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void scheduleNotification(Context context, Notification notification, long delay) {

        PendingIntent pendingIntent = alarmIntent(context, notification);
        // The delay is added to elapsedRealtime because the alarm uses the ELAPSED_REALTIME clock.
        // Changing the wall clock does not move it.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Removes any alarm registered with an equal PendingIntent before the new one is set.
        alarmManager.cancel(pendingIntent);
        // Fires at futureInMillis and then every INTERVAL_DAY, waking the device if it is asleep.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis , AlarmManager.INTERVAL_DAY, pendingIntent);

    }

    public static Notification getNotification (Context context, String title, String text, boolean sound, boolean vibration) {
        Intent emptyIntent = new Intent();
        // Tapping the notification sends this PendingIntent. setAutoCancel below removes the
        // notification on tap.
        PendingIntent pending = PendingIntent.getActivity(context.getApplicationContext(), 0, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(pending);

        // Placer sonido si se desea
        Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Placer vibración
        long[] pattern = {1000, 500, 1000};
        // Comprobación de cómo es de personalizada está la notificación
        if (sound && vibration) {
            builder.setSound(defaultRingtone);
            builder.setVibrate(pattern);
        } else if (sound) {
            builder.setSound(defaultRingtone);
        } else if (vibration){
            builder.setVibrate(pattern);
        }
        builder.setAutoCancel(true);

        return builder.build();
    }
}
