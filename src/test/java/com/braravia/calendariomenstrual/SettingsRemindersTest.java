/*
 * Robolectric tests for the settings page (pager page 3), the reminder switches and alarm,
 * NotificationPublisher's rest-week rule, NotificationService scheduling and deleting all data.
 * Each test fills the database through AppFixture, drives views and Material dialogs, and then
 * checks rows in Params, Days and Notes along with the shadow AlarmManager and
 * NotificationManager. editRow and rowValue address settings rows by list position,
 * assertAlarmInTwoHours checks the single scheduled alarm, and notifies runs the publisher once
 * against an emptied notification manager.
 */
package com.braravia.calendariomenstrual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.braravia.calendariomenstrual.activities.IntroActivity;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.rewsat.mydays.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Settings page, reminders and delete all data, on databases that the tests fill. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRemindersTest {

    /**
     * Milliseconds in an hour: 3,600,000.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void settingsRowsOpenTheirPickerAndSave() {
        // The first two wizard values come back as settings rows 0 and 1 (31 and 5 days), so they
        // are the cycle and period lengths.
        AppFixture.wizardDone(31, 5, 10, 6);
        MainActivity main = AppFixture.main(3);
        SQLiteDatabase db = main.getDB();

        // The picker opens on the stored 31. Saving 33 updates the cycleDuration parameter and the
        // row text, "33 días".
        assertEquals(31, editRow(main, 0, 33));
        assertEquals(33, AppFixture.single(db, "SELECT value FROM Params WHERE key='cycleDuration'"));
        assertEquals("33 días", rowValue(main, 0));

        assertEquals(5, editRow(main, 1, 7));
        assertEquals(7, AppFixture.single(db, "SELECT value FROM Params WHERE key='periodDuration'"));
        assertEquals("7 días", rowValue(main, 1));

        // Nothing saved: half of the 33-day cycle is shown and stored as soon as the dialog opens.
        assertEquals(16, editRow(main, 2, 12));
        // A count of 1 shows that saving 12 updated the ovulationDay row stored when the dialog
        // opened, rather than adding a second row. Half of 33 truncates to the 16 the picker
        // showed.
        assertEquals(1, AppFixture.count(db, "SELECT value FROM Params WHERE key='ovulationDay'"));
        assertEquals(12, AppFixture.single(db, "SELECT value FROM Params WHERE key='ovulationDay'"));
        assertEquals("12 días", rowValue(main, 2));
    }

    @Test
    public void remindersSwitchesTimeAndRestWeek() {
        AppFixture.wizardDone(28, 4, 10, 6);
        MainActivity main = AppFixture.main(3);
        SQLiteDatabase db = main.getDB();
        Calendar at = Calendar.getInstance();
        // Two hours is 7,200,000 ms, which fits the int that Calendar.add takes.
        at.add(Calendar.MILLISECOND, (int) (2 * HOUR));

        main.findViewById(R.id.configureNotificationTimeButton).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TimePicker tp = (TimePicker) d.findViewById(R.id.timepicker);
        tp.setHour(at.get(Calendar.HOUR_OF_DAY));
        tp.setMinute(at.get(Calendar.MINUTE));
        AppFixture.press(d, DialogAction.POSITIVE);
        Calendar stored = Calendar.getInstance();
        // notificationTime is stored in seconds, hence the factor 1000. Only the hour and minute
        // are compared because the stored date is not today's.
        stored.setTimeInMillis(AppFixture.single(db, "SELECT value FROM Params WHERE key='notificationTime'") * 1000);
        assertEquals(at.get(Calendar.HOUR_OF_DAY), stored.get(Calendar.HOUR_OF_DAY));
        assertEquals(at.get(Calendar.MINUTE), stored.get(Calendar.MINUTE));
        // Setting a time does not schedule anything while reminders are off.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // The first click turns reminders on: the flag is stored as 1 and the alarm is due at the
        // chosen minute.
        main.findViewById(R.id.notificationsSwitch).performClick();
        assertEquals(1, AppFixture.single(db, "SELECT value FROM Params WHERE key='notificationActive'"));
        assertAlarmInTwoHours();

        main.findViewById(R.id.soundNotificationsSwitch).performClick();
        main.findViewById(R.id.vibrationNotificationsSwitch).performClick();
        assertEquals(1, AppFixture.single(db, "SELECT value FROM Params WHERE key='soundNotificationActive'"));
        assertEquals(1, AppFixture.single(db, "SELECT value FROM Params WHERE key='vibrationNotificationActive'"));

        // A second click turns them off, stores 0 and cancels the alarm.
        main.findViewById(R.id.notificationsSwitch).performClick();
        assertEquals(0, AppFixture.single(db, "SELECT value FROM Params WHERE key='notificationActive'"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        main.findViewById(R.id.configureNotificationRestWeekButton).performClick();
        d = ShadowDialog.getLatestDialog();
        Calendar rest = Calendar.getInstance();
        rest.add(Calendar.DAY_OF_MONTH, -3);
        ((DatePicker) d.findViewById(R.id.datepicker)).updateDate(
                rest.get(Calendar.YEAR), rest.get(Calendar.MONTH), rest.get(Calendar.DAY_OF_MONTH));
        AppFixture.press(d, DialogAction.POSITIVE);
        // Picking a date three days ago stores it as the notificationRestDay row and sets
        // notificationRest to 0.
        assertEquals(AppFixture.daysAgo(3), AppFixture.single(db, "SELECT date FROM Days WHERE type='notificationRestDay'"));
        assertEquals(0, AppFixture.single(db, "SELECT value FROM Params WHERE key='notificationRest'"));

        // The rest-week control is a CheckBox that is unchecked after a date is picked. Clicking
        // it deletes the rest day and sets notificationRest back to 1.
        CheckBox box = (CheckBox) main.findViewById(R.id.configureNotificationRestWeekButton);
        assertTrue(!box.isChecked());
        box.performClick();
        assertEquals(0, AppFixture.count(db, "SELECT date FROM Days WHERE type='notificationRestDay'"));
        assertEquals(1, AppFixture.single(db, "SELECT value FROM Params WHERE key='notificationRest'"));
    }

    @Test
    public void publisherKeepsQuietInRestWeeks() {
        SQLiteDatabase db = AppFixture.db();
        // With notificationRest at 1 and no rest day, the publisher always shows the notification.
        AppFixture.param(db, "notificationRest", 1);
        assertTrue(notifies());

        db.execSQL("UPDATE Params SET value=0 WHERE key='notificationRest'");
        AppFixture.day(db, "notificationRestDay", AppFixture.daysAgo(0));
        // The expected values follow a 28-day cycle that is quiet for the first 7 days from the
        // rest day. For example, 34 days ago gives 34 − 28 = 6, which is quiet, while 35 gives 7,
        // which notifies.
        int[] restDaysAgo = {0, 6, 7, 27, 28, 34, 35};
        boolean[] expected = {false, false, true, true, false, false, true};
        for (int i = 0; i < restDaysAgo.length; i++) {
            db.execSQL("UPDATE Days SET date=? WHERE type='notificationRestDay'",
                    new Object[]{AppFixture.daysAgo(restDaysAgo[i])});
            assertEquals("rest day " + restDaysAgo[i] + " days ago", expected[i], notifies());
        }
    }

    @Test
    public void serviceSchedulesTheNextOccurrenceOfTheSavedTime() {
        SQLiteDatabase db = AppFixture.db();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MILLISECOND, (int) (2 * HOUR));
        Calendar stored = Calendar.getInstance();
        // As the settings page stores it: the hour and minute on 1 February 1970.
        stored.set(1970, 1, 1, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        // Stored in seconds, as the settings page does.
        AppFixture.param(db, "notificationTime", stored.getTimeInMillis() / 1000);
        AppFixture.param(db, "notificationActive", 0);

        // With notificationActive at 0, creating the service schedules nothing.
        Robolectric.buildService(NotificationService.class).create();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        db.execSQL("UPDATE Params SET value=1 WHERE key='notificationActive'");
        // After the flag is set to 1, a new service schedules the next occurrence of the saved
        // hour and minute, two hours away.
        Robolectric.buildService(NotificationService.class).create();
        assertAlarmInTwoHours();
    }

    @Test
    public void deleteAllDataEmptiesTablesAndOpensWizard() {
        SQLiteDatabase db = AppFixture.wizardDone(28, 4, 10, 6);
        AppFixture.note(db, AppFixture.daysAgo(2), "nota");
        MainActivity main = AppFixture.main(3);
        // Turning reminders on creates an alarm, so the delete step can be shown to cancel it.
        main.findViewById(R.id.notificationsSwitch).performClick();
        assertEquals(1, alarms().getScheduledAlarms().size());

        main.findViewById(R.id.deleteDataButton).performClick();
        AppFixture.press(ShadowDialog.getLatestDialog(), DialogAction.POSITIVE);

        for (String table : new String[]{"Params", "Days", "Notes"}) {
            // A count of 0 on each table shows its rows were deleted while the table itself still
            // exists.
            assertEquals(table, 0, AppFixture.count(db, "SELECT * FROM " + table));
        }
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // Afterwards the activity finishes and starts IntroActivity, the wizard.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Taps a settings row, sets its picker and saves; returns the value that the picker showed. */
    private static int editRow(MainActivity main, int row, int value) {
        ListView list = (ListView) main.findViewById(R.id.configList);
        // The child index equals the adapter position only while the list is scrolled to the top,
        // which holds for the short settings list here.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker);
        // The value is read before setValue, so the caller sees what the dialog opened with.
        int shown = np.getValue();
        np.setValue(value);
        AppFixture.press(d, DialogAction.POSITIVE);
        return shown;
    }

    private static String rowValue(MainActivity main, int row) {
        ListView list = (ListView) main.findViewById(R.id.configList);
        return ((TextView) list.getChildAt(row).findViewById(R.id.elementValue)).getText().toString();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** One daily alarm on NotificationPublisher, due at the chosen minute two hours from now,
     *  with the reminder's title and text. */
    private static void assertAlarmInTwoHours() {
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The PendingIntent's saved intent targets NotificationPublisher and carries the built
        // Notification as an extra.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), intent.getComponent().getClassName());
        Notification n = intent.getParcelableExtra(NotificationPublisher.NOTIFICATION);
        assertEquals("Mis Días", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("No olvides tomar tu pastilla", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The trigger time is in elapsed-realtime milliseconds. The window allows for the picker
        // dropping seconds: at 10:15:40 the alarm is set for 12:15:00, a delay of 2 h minus 40 s.
        long delay = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue("delay " + delay, delay > 2 * HOUR - 120000 && delay <= 2 * HOUR);
    }

    /** Runs the publisher on an alarm's intent; true when it showed the notification. */
    private static boolean notifies() {
        Context app = RuntimeEnvironment.getApplication();
        // Builds the same kind of intent an alarm delivers: id 1 plus a notification with sound
        // and vibration off.
        Intent intent = new Intent(app, NotificationPublisher.class)
                .putExtra(NotificationPublisher.NOTIFICATION_ID, 1)
                .putExtra(NotificationPublisher.NOTIFICATION,
                        NotificationService.getNotification(app, "t", "x", false, false));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll first, so the count reflects only this run of the publisher.
        nm.cancelAll();
        new NotificationPublisher().onReceive(app, intent);
        return shadowOf(nm).size() == 1;
    }
}
