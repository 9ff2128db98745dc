package com.braravia.calendariomenstrual;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.rewsat.mydays.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Databases that the tests fill, and the main screen built from them as the app builds it. */
final class AppFixture {

    private AppFixture() {
    }

    /** The app's database, as the app opens it. */
    static SQLiteDatabase db() {
        // Opened through DatabaseHelper just as MainActivity opens it, so rows written here are
        // the ones the activity reads.
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), null).getWritableDatabase();
    }

    /** A database that holds a finished wizard: cycle, period and one period that ended. */
    static SQLiteDatabase wizardDone(int cycle, int period, int firstDaysAgo, int lastDaysAgo) {
        SQLiteDatabase db = db();
        // cycleDuration is the key MainActivity checks. Without it, main() would start the wizard
        // instead.
        param(db, "cycleDuration", cycle);
        param(db, "periodDuration", period);
        day(db, "firstDay", daysAgo(firstDaysAgo));
        day(db, "lastDay", daysAgo(lastDaysAgo));
        return db;
    }

    static void param(SQLiteDatabase db, String key, long value) {
        db.execSQL("INSERT INTO Params (key, value) VALUES (?, ?)", new Object[]{key, value});
    }

    static void day(SQLiteDatabase db, String type, long date) {
        db.execSQL("INSERT INTO Days (date, type) VALUES (?, ?)", new Object[]{date, type});
    }

    static void note(SQLiteDatabase db, long date, String content) {
        db.execSQL("INSERT INTO Notes (date, content) VALUES (?, ?)", new Object[]{date, content});
    }

    /** Unix seconds at local midnight, n days before today. */
    static long daysAgo(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -n);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** The first column of the first row, failing when there is none. */
    static long single(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        // The SQL is the failure message, so a missing row names its query.
        assertTrue(sql, c.moveToFirst());
        long value = c.getLong(0);
        c.close();
        return value;
    }

    static int count(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** MainActivity started and showing the given page. */
    static MainActivity main(int page) {
        // setup() runs create, start and resume. Switching pages without animation plus idle()
        // makes the page's views exist on return.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page, false);
        idle();
        return main;
    }

    /** Presses a material dialog's button and lets the app react. */
    static void press(Dialog dialog, DialogAction action) {
        ((MaterialDialog) dialog).getActionButton(action).performClick();
        idle();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, such as clicks posted by views and fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the texts and content descriptions that a screen shows. */
    static void print(String screen, View root) {
        StringBuilder out = new StringBuilder("== " + screen + " ==\n");
        collect(root, out);
        System.out.print(out);
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden views and everything under them are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        // Text is preferred. A view with empty text falls back to its content description, which
        // is how icon-only tabs show up.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view.getContentDescription() != null) {
            out.append("  [").append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
