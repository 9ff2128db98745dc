/*
 * Robolectric tests that seed the database through AppFixture, then open MainActivity on the
 * calendar page (1) or the notes page (2). Calendar colours are read from Caldroid's background
 * map and turned by backgrounds into day strings mapped to drawable resource names, so one TreeMap
 * equality checks every coloured day. Note dialogs are found as the latest dialog and driven by
 * typing into their text field and pressing material dialog buttons. press also asserts that the
 * dialog closed. List rows are read from the list's visible children.
 */
package com.braravia.calendariomenstrual;

import static com.braravia.calendariomenstrual.AppFixture.count;
import static com.braravia.calendariomenstrual.AppFixture.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.rewsat.mydays.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.DateGridFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import hirondelle.date4j.DateTime;

/** The calendar page (job 8) and the notes page (job 9), on databases that the tests fill. */
@RunWith(RobolectricTestRunner.class)
public class CalendarNotesTest {

    @Test
    public void calendarColoursPeriodsPredictionsFertileAndNoteDaysAndSavesTheDayNote() {
        // Cycle 28 and period 5 from a first day f, 10 days ago; day f+k is daysAgo(10 - k).
        SQLiteDatabase db = AppFixture.wizardDone(28, 5, 10, 6);
        // Offsets from the first day: 1 lies in the period, 13 is just before ovulation, 14 is
        // ovulation, 20 is a plain day and 28 starts the predicted next period.
        int[] noted = {1, 13, 14, 20, 28};
        for (int k : noted) AppFixture.note(db, daysAgo(10 - k), "nota " + k);
        MainActivity main = AppFixture.main(1);

        Map<String, String> expected = new TreeMap<>();
        // Five red days for period length 5 (k from 0 to 4), matching the stored last day 6 days
        // ago, which is k = 4.
        for (int k = 0; k < 5; k++) expected.put(day(10 - k), "calendarRed");
        // Predicted periods start every 28 days at k = 28, 56 and 84, five days each; the first
        // covers day(-18) to day(-22).
        for (int p = 28; p <= 84; p += 28) {
            for (int k = p; k < p + 5; k++) expected.put(day(10 - k), "calendarYellow");
        }
        // Ovulation falls at half the cycle (14) in each of three cycles (k = 14, 42 and 70), with
        // two pink days on either side.
        for (int o = 14; o <= 70; o += 28) {
            expected.put(day(10 - o), "calendarDarkPink");
            for (int k : new int[]{o - 2, o - 1, o + 1, o + 2}) expected.put(day(10 - k), "calendarPink");
        }
        // Noted days replace the colours put above for the same key with a note variant: red for
        // period day 1, pink for day 13, the ovulation variant for day 14, white for plain day 20
        // and orange for predicted day 28.
        expected.put(day(9), "noteday_red");
        expected.put(day(-3), "noteday_pink");
        expected.put(day(-4), "noteday_pink_ovulation_note");
        expected.put(day(-10), "noteday_white");
        expected.put(day(-18), "noteday_orange");
        // Map equality also proves that no other day has a background.
        assertEquals(expected, backgrounds(main));

        // Today: empty text saves nothing, text inserts the note, saving again updates it.
        selectToday(main);
        // Saving empty text stores no row for today.
        save("");
        assertEquals(0, count(db, "SELECT * FROM Notes WHERE date=?", "" + daysAgo(0)));
        selectToday(main);
        save("Dolor de cabeza");
        // Today is k = 10, a plain day, so its cell switches to the white note background once a
        // note exists.
        assertEquals("noteday_white", backgrounds(main).get(day(0)));
        selectToday(main);
        assertEquals("Dolor de cabeza", text().getText().toString());
        save("Migraña");
        // One row holds the new text, and the total is the five seeded notes plus one. The second
        // save therefore updated the row instead of inserting another.
        assertEquals(1, count(db, "SELECT * FROM Notes WHERE date=? AND content='Migraña'", "" + daysAgo(0)));
        assertEquals(noted.length + 1, count(db, "SELECT * FROM Notes"));
    }

    @Test
    public void calendarPutsOvulationOnTheSavedDay() {
        // Cycle 30 and period 4 from a first day 10 days ago, with ovulation stored on cycle day
        // 10.
        SQLiteDatabase db = AppFixture.wizardDone(30, 4, 10, 7);
        AppFixture.param(db, "ovulationDay", 10);
        Map<String, String> colours = backgrounds(AppFixture.main(1));
        // Ovulation is on k = 10, 40 and 70, one per 30-day cycle.
        for (int o = 10; o <= 70; o += 30) {
            assertEquals("calendarDarkPink", colours.get(day(10 - o)));
            for (int k : new int[]{o - 2, o - 1, o + 1, o + 2}) {
                assertEquals("calendarPink", colours.get(day(10 - k)));
            }
        }
        // Day 15, half of the 30-day cycle, gets no colour, so the stored ovulation day takes the
        // place of the midpoint.
        assertNull(colours.get(day(10 - 15)));
        // 4 real period days + 3 predicted periods of 4 days + 3 ovulations of 5 days = 31
        // coloured days.
        assertEquals(4 + 3 * 4 + 3 * 5, colours.size());
    }

    @Test
    public void notesListShowsMonthsNewestFirstAndEditsAndDeletes() {
        SQLiteDatabase db = AppFixture.wizardDone(28, 5, 10, 6);
        // Dates are chosen to span two Februaries and two March notes; list rows are headed by
        // month with the newest first.
        AppFixture.note(db, at(2024, Calendar.FEBRUARY, 10), "Antigua");
        AppFixture.note(db, at(2025, Calendar.FEBRUARY, 10), "Febrero");
        AppFixture.note(db, at(2025, Calendar.MARCH, 5), "Corta");
        AppFixture.note(db, at(2025, Calendar.MARCH, 20), "Una nota bastante larga");
        MainActivity main = AppFixture.main(2);
        // A summary longer than the shown notes is cut to 16 characters plus "...": the
        // 23-character note becomes "Una nota bastant...". Dates appear as M/d/yy in the test
        // locale.
        assertEquals(Arrays.asList("March 2025", "3/20/25 Una nota bastant...", "3/5/25 Corta",
                "February 2025", "2/10/25 Febrero", "February 2024", "2/10/24 Antigua"), rows(main));

        // A header opens nothing; a note opens its text and saving changes it.
        tapRow(main, 0);
        assertNull(ShadowDialog.getLatestDialog());
        tapRow(main, 1);
        assertEquals("Una nota bastante larga", text().getText().toString());
        save("Editada");
        assertEquals(1, count(db, "SELECT * FROM Notes WHERE date=? AND content='Editada'",
                "" + at(2025, Calendar.MARCH, 20)));
        assertEquals("3/20/25 Editada", rows(main).get(1));

        // Delete asks first: cancel keeps the note, delete removes it and says so.
        deleteButton(main, 4).performClick();
        press(DialogAction.NEGATIVE);
        // Cancelling leaves all four notes.
        assertEquals(4, count(db, "SELECT * FROM Notes"));
        deleteButton(main, 4).performClick();
        press(DialogAction.POSITIVE);
        assertEquals(0, count(db, "SELECT * FROM Notes WHERE date=?", "" + at(2025, Calendar.FEBRUARY, 10)));
        assertEquals("Nota borrada", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("March 2025", "3/20/25 Editada", "3/5/25 Corta", "February 2024",
                "2/10/24 Antigua"), rows(main));
    }

    @Test
    public void emptyNotesTableShowsTheWarning() {
        AppFixture.wizardDone(28, 5, 10, 6);
        MainActivity main = AppFixture.main(2);
        assertEquals(View.GONE, main.findViewById(R.id.noteListCard).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyNoteListWarning).getVisibility());
    }

    /** The Caldroid backgrounds as day to resource name, as the calendar page holds them. */
    private static Map<String, String> backgrounds(MainActivity main) {
        CaldroidFragment caldroid = caldroid(main);
        Map<String, String> out = new TreeMap<>();
        for (Map.Entry<DateTime, Drawable> e : caldroid.getBackgroundForDateTimeMap().entrySet()) {
            // The resource id comes from Robolectric's shadow, so each background must have been
            // created from a resource.
            int res = shadowOf(e.getValue()).getCreatedFromResId();
            out.put(e.getKey().format("YYYY-MM-DD"), main.getResources().getResourceEntryName(res));
        }
        return out;
    }

    private static CaldroidFragment caldroid(MainActivity main) {
        return (CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendar);
    }

    private static String day(int daysAgo) {
        // Converts seconds to milliseconds and uses the default zone to match Caldroid's keys. The
        // YYYY-MM-DD form sorts chronologically in the TreeMap.
        return DateTime.forInstant(daysAgo(daysAgo) * 1000, TimeZone.getDefault()).format("YYYY-MM-DD");
    }

    /** Clicks today's cell in the month that the calendar shows. */
    private static void selectToday(MainActivity main) {
        CaldroidFragment caldroid = caldroid(main);
        // Caldroid keeps a list of date grid fragments; the current pager item modulo 4 picks the
        // one on screen.
        DateGridFragment page = caldroid.getFragments().get(caldroid.getDateViewPager().getCurrentItem() % 4);
        GridView grid = page.getGridView();
        // Index of today among the grid's dates; the calendar opens on the current month, so today
        // is present.
        int position = page.getGridAdapter().getDatetimeList().indexOf(DateTime.forInstant(daysAgo(0) * 1000, TimeZone.getDefault()));
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        AppFixture.idle();
    }

    private static List<String> rows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.noteList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView date = (TextView) list.getChildAt(i).findViewById(R.id.elementDate);
            String summary = ((TextView) list.getChildAt(i).findViewById(R.id.elementSummary)).getText().toString();
            // Header rows hide the date view, so only their summary, the month title, is
            // collected.
            out.add(date.getVisibility() == View.VISIBLE ? date.getText() + " " + summary : summary);
        }
        return out;
    }

    private static void tapRow(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.noteList);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        AppFixture.idle();
    }

    private static View deleteButton(MainActivity main, int position) {
        return ((ListView) main.findViewById(R.id.noteList)).getChildAt(position).findViewById(R.id.deleteButton);
    }

    private static EditText text() {
        return (EditText) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.text);
    }

    /** Types the text into the open note dialog and presses save. */
    private static void save(String content) {
        text().setText(content);
        press(DialogAction.POSITIVE);
    }

    private static void press(DialogAction action) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppFixture.press(dialog, action);
        // Checks that the button dismissed the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Unix seconds at local midnight of the given day. */
    private static long at(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is local midnight. month is Calendar's
        // zero-based month.
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis() / 1000;
    }
}
