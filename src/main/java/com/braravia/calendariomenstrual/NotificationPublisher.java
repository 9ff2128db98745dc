/*
 * Receives the scheduled broadcast and decides whether to post the Notification carried in the
 * intent extras. The notificationRest parameter controls this. Any nonzero value posts at once.
 * Zero checks whether today falls in the rest window. If the parameter row is missing, nothing is
 * posted.
 */
package com.braravia.calendariomenstrual;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

public class NotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager =

                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // Falls back to id 0 if the extra is absent.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);

        boolean pasarNotificacion = false;

        // Opened through DatabaseHelper, so the tables exist before the queries run. It is closed
        // at the end of onReceive.
        SQLiteDatabase db = new DatabaseHelper(context, null).getWritableDatabase();

        /* Si se sabe cuando le tocará el periodo, si no, se da por hecho que no se sabe por lo que lanza la notificación siempre */
        Cursor restCursor = db.rawQuery("SELECT value FROM Params WHERE key=\'" +"notificationRest"+"\'", null);
        if (restCursor.moveToFirst()) {
            if (restCursor.getInt(0) == 0) {
                // Only the first row of this type is read. With no such row, the notification is
                // not posted.
                Cursor restDayCursor = db.rawQuery("SELECT date FROM Days WHERE type = 'notificationRestDay'", null);
                if (restDayCursor.moveToFirst()) {

                    long notificationDay = restDayCursor.getLong(0);

                    Calendar auxCalendar1 = Calendar.getInstance();
                    auxCalendar1.setTimeInMillis(notificationDay*1000L);

                    // Walks forward in 28-day steps from the stored day, in seconds. The
                    // notification is suppressed when now falls within 7 days after one of those
                    // dates. Example: stored day 30 days ago; +7 is 23 days ago, so step to 2 days
                    // ago; +7 is 5 days ahead, so it is suppressed. A stored day in the future
                    // skips the loop, and the notification is posted.
                    while (notificationDay < (System.currentTimeMillis()/1000L)) {
                        Calendar auxCalendar2 = Calendar.getInstance();
                        auxCalendar2.setTimeInMillis(notificationDay*1000L);
                        auxCalendar2.add(Calendar.DAY_OF_MONTH, 7);
                        if (auxCalendar2.getTimeInMillis() > System.currentTimeMillis()) {
                            pasarNotificacion = true;
                            break;
                        }
                        auxCalendar1.add(Calendar.DAY_OF_MONTH, 28);
                        notificationDay = (auxCalendar1.getTimeInMillis()/1000);
                    }

                    if (!pasarNotificacion) {
                        notificationManager.notify(id, notification);
                    }
                }
                restDayCursor.close();
            } else {
                notificationManager.notify(id, notification);
            }
        }
        restCursor.close();
        db.close();

    }
}
