/*
 * Robolectric tests of start-up. The first test walks each screen in turn, building every next
 * activity from the Intent the previous one started and setting wizard values on each slide. It
 * then checks the main screen and the rows it stored. The second test sets private SplashScreen
 * fields by reflection and checks that both buttons still lead to MainActivity. The third test
 * seeds leftover days and checks that the wizard's Done leaves one lastDay row.
 */
package com.braravia.calendariomenstrual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.appnext.ads.interstitial.Interstitial;
import com.braravia.calendariomenstrual.activities.IntroActivity;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.braravia.calendariomenstrual.activities.SplashScreen;
import com.rewsat.mydays.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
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
        // Runs the tasks posted to the main looper by the click, so the next activity has been
        // started before it is read.
        shadowOf(splash.getMainLooper()).idle();
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // The fresh database has no cycleDuration row, so this MainActivity finishes itself at
        // once and starts the wizard instead.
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
        // Slides are shown one by one, and the looper is idled each time, so each slide's fragment
        // exists with a view before its fields are looked up.
        for (int i = 0; i < 5; i++) {
            slides.setCurrentItem(i, false);
            shadowOf(intro.getMainLooper()).idle();
            View slide = intro.getSlides().get(i).getView();
            // Slide 1 takes the cycle length (30), slide 2 the period length (5), slide 3 the
            // first day (10 days ago) and slide 4 the last day (6 days ago). Slide 0 takes no
            // input.
            if (i == 1) ((NumberPicker) slide.findViewById(R.id.numberPicker)).setValue(30);
            if (i == 2) ((NumberPicker) slide.findViewById(R.id.numberPicker)).setValue(5);
            if (i == 3) pick(slide, first);
            if (i == 4) {
                pick(slide, last);
                // The checkbox must be clear in this run; the lastDay row checked at the end
                // depends on the picked date being saved.
                assertTrue(!((CheckBox) slide.findViewById(R.id.notFinishedCheckBox)).isChecked());
            }
            AppFixture.print("Intro slide " + (i + 1), slide);
        }
        intro.findViewById(R.id.done).performClick();
        Intent toMainAgain = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMainAgain.getComponent().getClassName());

        // This second MainActivity finds the stored cycle and stays open, as asserted below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMainAgain).setup().get();
        shadowOf(main.getMainLooper()).idle();
        AppFixture.print("Main screen: tabs", main.findViewById(R.id.tabs));
        AppFixture.print("Main screen: dashboard", (View) main.findViewById(R.id.dateTextView).getParent());
        assertTrue(!main.isFinishing());
        assertEquals(4, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());

        SQLiteDatabase db = main.getDB();
        assertEquals(30, AppFixture.single(db, "SELECT value FROM Params WHERE key='cycleDuration'"));
        assertEquals(5, AppFixture.single(db, "SELECT value FROM Params WHERE key='periodDuration'"));
        // Picked dates are stored as Unix seconds at local midnight, which is what daysAgo
        // returns.
        assertEquals(AppFixture.daysAgo(10), AppFixture.single(db, "SELECT date FROM Days WHERE type='firstDay'"));
        assertEquals(AppFixture.daysAgo(6), AppFixture.single(db, "SELECT date FROM Days WHERE type='lastDay'"));
    }

    @Test
    public void splashGoesOnToMainWhenNoAdCanShow() throws Exception {
        // Yes, and No without forceExit: once before the ad has loaded, once with admob set to 1.
        for (int button : new int[]{R.id.yesButton, R.id.noButton}) {
            for (String field : new String[]{"interstitial_Ad", "admob"}) {
                SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
                Field f = SplashScreen.class.getDeclaredField(field);
                f.setAccessible(true);
                // The (Object) cast gives both branches one type. f.set then stores Integer 1 in
                // admob, or an Interstitial that has not loaded in interstitial_Ad.
                f.set(splash, field.equals("admob") ? (Object) 1 : new Interstitial(splash, "no cargado"));
                splash.findViewById(button).performClick();
                AppFixture.idle();
                Intent next = shadowOf(splash).getNextStartedActivity();
                assertEquals(field, MainActivity.class.getName(), next.getComponent().getClassName());
            }
        }
    }

    @Test
    public void wizardRunAgainKeepsOneLastDay() {
        // Days kept from a wizard whose Done did not store the cycle, so the wizard runs again.
        SQLiteDatabase db = AppFixture.db();
        // A first and a last day are stored without cycleDuration, as a run whose cycle was never
        // saved would leave them.
        AppFixture.day(db, "firstDay", AppFixture.daysAgo(44));
        AppFixture.day(db, "lastDay", AppFixture.daysAgo(40));
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager slides = (ViewPager) intro.findViewById(R.id.view_pager);
        // All five slides are shown without setting any values; only the last-day picker is set
        // afterwards.
        for (int i = 0; i < 5; i++) {
            slides.setCurrentItem(i, false);
            AppFixture.idle();
        }
        Calendar last = Calendar.getInstance();
        last.add(Calendar.DAY_OF_MONTH, -6);
        pick(intro.getSlides().get(4).getView(), last);
        intro.findViewById(R.id.done).performClick();
        // Exactly one lastDay row remains, and it holds the new date, so the older row from 40
        // days ago is not kept beside it.
        assertEquals(1, AppFixture.count(db, "SELECT date FROM Days WHERE type='lastDay'"));
        assertEquals(AppFixture.daysAgo(6), AppFixture.single(db, "SELECT date FROM Days WHERE type='lastDay'"));
    }

    /**
     * Calendar and DatePicker both count months from zero, so the fields pass straight through.
     */
    private static void pick(View slide, Calendar c) {
        ((DatePicker) slide.findViewById(R.id.datepicker)).updateDate(
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    private static void print(String screen, Activity activity) {
        // The window's decor view is the root, so the whole screen is printed.
        AppFixture.print(screen, activity.getWindow().getDecorView());
    }
}
