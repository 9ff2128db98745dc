/*
 * Robolectric tests of the dashboard page (0). dashboard() wipes Days and Params, stores the
 * cycle, period length 5, an optional ovulation day and alternating first and last days, then
 * opens MainActivity. Tests read the status texts, chart data, history rows and date picker
 * bounds. After each dialog press they re-read the database and the screen. Days are compared as
 * local-midnight Unix seconds through shown and AppFixture.daysAgo. Picker bounds are in
 * milliseconds, hence the * 1000.
 */
package com.braravia.calendariomenstrual;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.rewsat.mydays.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The dashboard page of MainActivity on databases that the tests fill (jobs 5, 6 and 7). */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Period button labels: the first appears during an open period, the second otherwise.
     */
    private static final String IN_PERIOD = "Se me ha ido el periodo";
    private static final String NO_PERIOD = "Me ha venido el periodo";

    @Test
    public void statusRiskAndOvulationFollowTheCycleDay() {
        // Open period on day 6 (cycle day 5): last day of risk "low".
        status(dashboard(28, 0, 35, 31, 5), "Día 6 de tu periodo", IN_PERIOD, "Bajo",
                "Faltan 9 días para tu próxima ovulación");
        // First day 6 days ago: 28 - 6 = 22 days to the period and 14 - 6 = 8 to ovulation. Being
        // 8 before ovulation reads Medio.
        status(dashboard(28, 0, 6, 2), "Faltan 22 días para tu próximo periodo", NO_PERIOD, "Medio",
                "Faltan 8 días para tu próxima ovulación");
        // First day 9 days ago: 28 - 9 = 19 and 14 - 9 = 5. Being 5 from ovulation reads Alto.
        status(dashboard(28, 0, 9, 5), "Faltan 19 días para tu próximo periodo", NO_PERIOD, "Alto",
                "Faltan 5 días para tu próxima ovulación");
        // 28 days since the first day equals the cycle, so the period is due today, and 28 - 14 =
        // 14 days have passed since ovulation.
        status(dashboard(28, 0, 28, 24), "Tu periodo debería empezar hoy", NO_PERIOD, "Medio",
                "Han pasado 14 días desde tu última ovulación");
        // 30 days exceeds the 28-day cycle by 2, and 30 - 14 = 16.
        status(dashboard(28, 0, 30, 26), "Tu periodo se retrasa 2 días", NO_PERIOD, "Medio",
                "Han pasado 16 días desde tu última ovulación");
        // A 30 day cycle with ovulation saved on day 16: day 20 is within 5 of mid-cycle (15).
        status(dashboard(30, 16, 20, 16), "Faltan 10 días para tu próximo periodo", NO_PERIOD, "Alto",
                "Han pasado 4 días desde tu última ovulación");
        // No first day yet: nothing to count from.
        assertEquals("Aún no hay periodos registrados", text(dashboard(28, 0), R.id.nextPeriodTextView));
    }

    @Test
    public void periodButtonStoresStartThenEndAndIgnoresEarlierDays() {
        // Two finished periods, 60 to 56 and 30 to 26 days ago.
        MainActivity main = dashboard(28, 0, 60, 56, 30, 26);
        SQLiteDatabase db = main.getDB();

        MaterialDialog d = openPeriodDialog(main);
        assertEquals("Primer día del periodo", d.getTitleView().getText().toString());
        // Outside a period the lower bound is the oldest stored last day.
        assertEquals(AppFixture.daysAgo(56) * 1000, picker(d).getMinDate());
        pick(d, 40); // not after the newest first day (30 days ago)
        AppFixture.press(d, DialogAction.POSITIVE);
        // 40 days ago predates the newest first day, so no row is added and the button is
        // unchanged.
        assertEquals(2, AppFixture.count(db, "SELECT date FROM Days WHERE type='firstDay'"));
        assertEquals(NO_PERIOD, text(main, R.id.periodStartedButton));

        d = openPeriodDialog(main);
        // Yesterday is accepted as a new first day. Today becomes day 2 of an open period and the
        // button switches.
        pick(d, 1);
        AppFixture.press(d, DialogAction.POSITIVE);
        assertEquals(AppFixture.daysAgo(1), AppFixture.single(db, "SELECT max(date) FROM Days WHERE type='firstDay'"));
        assertEquals("Día 2 de tu periodo", text(main, R.id.nextPeriodTextView));
        assertEquals(IN_PERIOD, text(main, R.id.periodStartedButton));

        // Reopened after the save: now it asks for the end, bounded by the oldest first day.
        d = openPeriodDialog(main);
        assertEquals("Último día del periodo", d.getTitleView().getText().toString());
        assertEquals("Elige el día en que terminó tu periodo",
                ((TextView) d.getCustomView().findViewById(R.id.textView2)).getText().toString());
        // The lower bound is now the first day 60 days ago.
        assertEquals(AppFixture.daysAgo(60) * 1000, picker(d).getMinDate());
        pick(d, 27); // before the newest last day (26 days ago)
        AppFixture.press(d, DialogAction.POSITIVE);
        // 27 days ago predates the newest last day, so no row is added.
        assertEquals(2, AppFixture.count(db, "SELECT date FROM Days WHERE type='lastDay'"));

        d = openPeriodDialog(main);
        // Ending the period today: the first day was 1 day ago, so 28 - 1 = 27 days remain.
        pick(d, 0);
        AppFixture.press(d, DialogAction.POSITIVE);
        assertEquals(AppFixture.daysAgo(0), AppFixture.single(db, "SELECT max(date) FROM Days WHERE type='lastDay'"));
        assertEquals("Faltan 27 días para tu próximo periodo", text(main, R.id.nextPeriodTextView));
        assertEquals(NO_PERIOD, text(main, R.id.periodStartedButton));
    }

    @Test
    public void chartStacksCycleAndPeriodDaysOfEachFinishedCycle() {
        // First days at 64, 35 and 7 days ago, and last days at 60 and 29. Each bar is {days to
        // the next first day, first day minus last day}: 64 - 35 = 29 and 64 - 60 = 4, then 35 - 7
        // = 28 and 35 - 29 = 6. The open period at 7 has no later first day and adds no bar.
        MainActivity main = dashboard(28, 0, 64, 60, 35, 29, 7);
        BarChart chart = (BarChart) main.findViewById(R.id.chart);
        IBarDataSet set = chart.getData().getDataSetByIndex(0);
        assertEquals(2, set.getEntryCount());
        assertArrayEquals(new float[]{29, 4}, set.getEntryForIndex(0).getVals(), 0f);
        assertArrayEquals(new float[]{28, 6}, set.getEntryForIndex(1).getVals(), 0f);
        assertEquals(1, set.getEntryForIndex(1).getXIndex());
        assertEquals(2, chart.getData().getXVals().size());
        assertArrayEquals(new String[]{"Días del ciclo", "Días del periodo"}, set.getStackLabels());
        // The value formatter turns 28 into "28 días".
        assertEquals("28 días", set.getValueFormatter().getFormattedValue(28f, null, 0, null));
        assertEquals(View.GONE, main.findViewById(R.id.regularity_empty_text).getVisibility());

        // A single period with no later first day gives no finished cycle, so the chart is empty
        // and the message shows.
        main = dashboard(28, 0, 10, 6);
        chart = (BarChart) main.findViewById(R.id.chart);
        assertEquals(0, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.regularity_empty_text).getVisibility());
    }

    @Test
    public void historyShowsTheSixNewestPeriodsAndEditsFirstThenLastDay() {
        // Eight periods 30 days apart. The history holds one header child plus the six newest
        // periods, oldest first: row 0 is the period from 160 days ago, row 5 the one from 10 days
        // ago.
        MainActivity main = dashboard(28, 0, 190, 186, 160, 156, 130, 126, 100, 96, 70, 66, 40, 36, 10, 6);
        ViewGroup history = (ViewGroup) main.findViewById(R.id.cycleHistory);
        assertEquals(1 + 6, history.getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.history_empty_text).getVisibility());
        assertTrue(rowText(history, 0).endsWith(": 30 días"));
        assertTrue(rowText(history, 5).startsWith(
                MenstruacionApplication.getDateFormat().format(AppFixture.daysAgo(10) * 1000) + " - "));

        ((ViewGroup) history.getChildAt(1)).getChildAt(1).performClick();
        AppFixture.idle();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cambia el primer día del periodo",
                ((TextView) d.getCustomView().findViewById(R.id.textView2)).getText().toString());
        assertEquals(AppFixture.daysAgo(160), shown(picker(d)));
        // The edit stays within 60 days either side of the stored day.
        assertEquals(AppFixture.daysAgo(220) * 1000, picker(d).getMinDate());
        assertEquals(AppFixture.daysAgo(100) * 1000, picker(d).getMaxDate());
        pick(d, 158);
        AppFixture.press(d, DialogAction.POSITIVE);

        // Saving the first day opens a second dialog for the same row's last day.
        d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cambia el último día del periodo",
                ((TextView) d.getCustomView().findViewById(R.id.textView2)).getText().toString());
        assertEquals(AppFixture.daysAgo(156), shown(picker(d)));
        pick(d, 153);
        AppFixture.press(d, DialogAction.POSITIVE);

        SQLiteDatabase db = main.getDB();
        // In date order, OFFSET 1 is the second-oldest row, the pair that was edited. The check
        // below confirms the old dates are gone rather than kept beside the new ones.
        assertEquals(AppFixture.daysAgo(158), AppFixture.single(db, "SELECT date FROM Days WHERE type='firstDay' ORDER BY date LIMIT 1 OFFSET 1"));
        assertEquals(AppFixture.daysAgo(153), AppFixture.single(db, "SELECT date FROM Days WHERE type='lastDay' ORDER BY date LIMIT 1 OFFSET 1"));
        assertEquals(0, AppFixture.count(db, "SELECT date FROM Days WHERE date IN (?, ?)",
                String.valueOf(AppFixture.daysAgo(160)), String.valueOf(AppFixture.daysAgo(156))));
        history = (ViewGroup) main.findViewById(R.id.cycleHistory);
        // Row 0 now spans 158 to 130 days ago: 28 days.
        assertTrue(rowText(history, 0).endsWith(": 28 días"));
    }

    @Test
    public void historyEditAfterACancelledEditOpensOnTheRowsDayAndSavesItUnchanged() {
        MainActivity main = dashboard(28, 0, 200, 196, 102, 98, 15, 11);
        // Rows 1 to 3 hold the periods of 200, 102 and 15 days ago. After the cancelled edit of 200
        // the new lower bound (75 days ago) lies past the old upper bound (140 days ago).
        int[][] cancelThenEdit = {{1, 3, 15, 11}, {3, 2, 102, 98}};
        // Each step cancels an edit on one row, then edits another row and saves both dialogs
        // without changing the picker. The final count of 6 shows all six stored dates remain as
        // they were.
        for (int[] step : cancelThenEdit) {
            ViewGroup history = (ViewGroup) main.findViewById(R.id.cycleHistory);
            ((ViewGroup) history.getChildAt(step[0])).getChildAt(1).performClick();
            AppFixture.idle();
            AppFixture.press(ShadowDialog.getLatestDialog(), DialogAction.NEGATIVE);
            ((ViewGroup) history.getChildAt(step[1])).getChildAt(1).performClick();
            AppFixture.idle();
            MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals(AppFixture.daysAgo(step[2]), shown(picker(d)));
            // The lower bound is 60 days before the edited row's own date, not a bound left from
            // the cancelled dialog.
            assertEquals(AppFixture.daysAgo(step[2] + 60) * 1000, picker(d).getMinDate());
            AppFixture.press(d, DialogAction.POSITIVE);
            d = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(AppFixture.daysAgo(step[3]), shown(picker(d)));
            AppFixture.press(d, DialogAction.POSITIVE);
        }
        assertEquals(6, AppFixture.count(main.getDB(), "SELECT date FROM Days WHERE date IN (?, ?, ?, ?, ?, ?)",
                String.valueOf(AppFixture.daysAgo(200)), String.valueOf(AppFixture.daysAgo(196)),
                String.valueOf(AppFixture.daysAgo(102)), String.valueOf(AppFixture.daysAgo(98)),
                String.valueOf(AppFixture.daysAgo(15)), String.valueOf(AppFixture.daysAgo(11))));
    }

    /** Empties the database, saves the cycle (and ovulation day unless 0) and the given days ago,
     *  alternately first and last days from the oldest, and opens the dashboard. */
    private static MainActivity dashboard(int cycle, int ovulation, int... days) {
        SQLiteDatabase db = AppFixture.db();
        // Rows are deleted first because a test may call this several times on the same database.
        db.execSQL("DELETE FROM Days");
        db.execSQL("DELETE FROM Params");
        AppFixture.param(db, "cycleDuration", cycle);
        AppFixture.param(db, "periodDuration", 5);
        if (ovulation > 0) AppFixture.param(db, "ovulationDay", ovulation);
        for (int i = 0; i < days.length; i++) {
            // Even indices store first days and odd indices last days, so an odd count leaves the
            // newest period open.
            AppFixture.day(db, i % 2 == 0 ? "firstDay" : "lastDay", AppFixture.daysAgo(days[i]));
        }
        return AppFixture.main(0);
    }

    private static void status(MainActivity main, String status, String button, String risk, String ovulation) {
        assertEquals(status, text(main, R.id.nextPeriodTextView));
        assertEquals(button, text(main, R.id.periodStartedButton));
        assertEquals(risk, text(main, R.id.pregnancyRisk));
        assertEquals(ovulation, text(main, R.id.nextOvulationText));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String rowText(ViewGroup history, int row) {
        // row + 1 skips the header child; child 0 of a row holds its text.
        return ((TextView) ((ViewGroup) history.getChildAt(row + 1)).getChildAt(0)).getText().toString();
    }

    private static MaterialDialog openPeriodDialog(MainActivity main) {
        main.findViewById(R.id.periodStartedButton).performClick();
        AppFixture.idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static DatePicker picker(MaterialDialog d) {
        return (DatePicker) d.getCustomView().findViewById(R.id.datepicker);
    }

    private static void pick(MaterialDialog d, int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(AppFixture.daysAgo(daysAgo) * 1000);
        picker(d).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // DatePicker keeps its date within the min and max dates, so a clamped pick fails here
        // instead of in a later check.
        assertEquals(AppFixture.daysAgo(daysAgo), shown(picker(d)));
    }

    /** The day a picker shows, as Unix seconds at local midnight. */
    private static long shown(DatePicker p) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so the value matches daysAgo's local midnight.
        c.clear();
        c.set(p.getYear(), p.getMonth(), p.getDayOfMonth());
        return c.getTimeInMillis() / 1000;
    }
}
