package com.braravia.calendariomenstrual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.braravia.calendariomenstrual.activities.IntroActivity;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.braravia.calendariomenstrual.activities.SplashScreen;
import com.rewsat.mydays.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The start as a new user meets it: splash, Yes, the ad, the wizard's five slides, Done and the
 * main screen. Prints what each screen shows. This is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void newUserGoesFromSplashThroughWizardToMainScreen() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        print("Splash", splash);
        splash.findViewById(R.id.yesButton).performClick();
        shadowOf(splash.getMainLooper()).idle();
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity firstMain = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertTrue(firstMain.isFinishing());
        Intent toIntro = shadowOf(firstMain).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();
        ViewPager slides = (ViewPager) intro.findViewById(R.id.view_pager);
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DAY_OF_MONTH, -10);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.DAY_OF_MONTH, -6);
        for (int i = 0; i < 5; i++) {
            slides.setCurrentItem(i, false);
            shadowOf(intro.getMainLooper()).idle();
            View slide = intro.getSlides().get(i).getView();
            if (i == 1) ((NumberPicker) slide.findViewById(R.id.numberPicker)).setValue(30);
            if (i == 2) ((NumberPicker) slide.findViewById(R.id.numberPicker)).setValue(5);
            if (i == 3) pick(slide, first);
            if (i == 4) {
                pick(slide, last);
                assertTrue(!((CheckBox) slide.findViewById(R.id.notFinishedCheckBox)).isChecked());
            }
            print("Intro slide " + (i + 1), slide);
        }
        intro.findViewById(R.id.done).performClick();
        Intent toMainAgain = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMainAgain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMainAgain).setup().get();
        shadowOf(main.getMainLooper()).idle();
        print("Main screen: tabs", main.findViewById(R.id.tabs));
        print("Main screen: dashboard", (View) main.findViewById(R.id.dateTextView).getParent());
        assertTrue(!main.isFinishing());
        assertEquals(4, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());

        SQLiteDatabase db = main.getDB();
        assertEquals(30, param(db, "cycleDuration"));
        assertEquals(5, param(db, "periodDuration"));
        assertEquals(midnight(first), day(db, "firstDay"));
        assertEquals(midnight(last), day(db, "lastDay"));
    }

    private static void pick(View slide, Calendar c) {
        ((DatePicker) slide.findViewById(R.id.datepicker)).updateDate(
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    private static long midnight(Calendar c) {
        Calendar m = Calendar.getInstance();
        m.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return m.getTimeInMillis() / 1000;
    }

    private static long param(SQLiteDatabase db, String key) {
        return single(db, "SELECT value FROM Params WHERE key=?", key);
    }

    private static long day(SQLiteDatabase db, String type) {
        return single(db, "SELECT date FROM Days WHERE type=?", type);
    }

    private static long single(SQLiteDatabase db, String sql, String arg) {
        Cursor c = db.rawQuery(sql, new String[]{arg});
        assertTrue(sql + " " + arg, c.moveToFirst());
        long value = c.getLong(0);
        c.close();
        return value;
    }

    private static void print(String screen, Activity activity) {
        print(screen, activity.getWindow().getDecorView());
    }

    /** Prints the texts and content descriptions that the screen shows. */
    static void print(String screen, View root) {
        StringBuilder out = new StringBuilder("== " + screen + " ==\n");
        collect(root, out);
        System.out.print(out);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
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
