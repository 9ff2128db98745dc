/*
 * Shows a month calendar that colours recorded period days, predicted periods and fertile days,
 * and opens a note editor for any tapped day. onCreateView reads the period and cycle lengths from
 * the Params table, configures the embedded CaldroidFragment through createCalendar, places it in
 * the R.id.calendar container, and then calls fillCalendar to paint dates from the Notes and Days
 * tables. Dates are stored as whole seconds since the epoch and multiplied by 1000 before they are
 * compared with Calendar millisecond values. The tap dialog reuses the noteLayout inflated in
 * onCreateView. When that dialog is dismissed, MainActivity is asked to refresh fragment 1.
 */
package com.braravia.calendariomenstrual.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.MenstruacionApplication;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.rewsat.mydays.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class CalendarFragment extends Fragment {

    /**
     * Dialog body inflated once per view in onCreateView and handed to every date dialog; its
     * EditText is refilled before each showing, so only one dialog can use it at a time.
     */
    LinearLayout noteLayout;

    /**
     * Built with the fragment, so createCalendar, fillCalendar and onSaveInstanceState all act on
     * this one instance.
     */
    CaldroidFragment caldroidFragment = new CaldroidFragment();

    /**
     * Days from one predicted period start to the next, read from Params in onCreateView; stays 0
     * when no row exists, and then each predicted start falls on the previous start.
     */
    private int cycleDuration;
    /**
     * Number of consecutive days painted for each recorded or predicted period; when 0, the period
     * loops in fillCalendar paint nothing.
     */
    private int periodDuration;

    private void createCalendar() {

        Bundle bundle = new Bundle();
        Calendar cal = Calendar.getInstance();

        bundle.putBoolean("squareTextViewCell", true);
        // Calendar.MONTH counts from 0, so adding 1 gives the 1–12 month number passed to the
        // calendar.
        bundle.putInt("month", cal.get(Calendar.MONTH) + 1);
        bundle.putInt("year", cal.get(Calendar.YEAR));
        bundle.putInt("startDayOfWeek", CaldroidFragment.MONDAY);
        bundle.putBoolean("sixWeeksInCalendar", false);

        caldroidFragment.setArguments(bundle);

        if (caldroidFragment != null) {

            // The anonymous listener captures this final local, which refers to the same instance
            // configured above.
            final CaldroidFragment caldroidFragment = this.caldroidFragment;

            final CaldroidListener listener = new CaldroidListener() {

                // Upper-cases the month title and drops the Spanish " de " connector
                private void checkMonthYearText() {
                    TextView tl = caldroidFragment.getMonthTitleTextView();
                    CharSequence l = tl.getText();
                    // For example, a title of "Marzo de 2015" is lower-cased, its " de " is
                    // replaced by one space, and it becomes "MARZO 2015"; a title without " de "
                    // is only upper-cased.
                    tl.setText(l.toString().toLowerCase().contains(" de ") ? l.toString().toLowerCase().replace(" de ", " ").toUpperCase() : l.toString().toUpperCase());
                    caldroidFragment.setMonthTitleTextView(tl);
                }

                @Override
                public void onCaldroidViewCreated() {
                    // The arrow buttons and the title view can be read only after the calendar
                    // view exists, so styling waits for this callback.
                    Button leftButton = caldroidFragment.getLeftArrowButton();
                    Button rightButton = caldroidFragment.getRightArrowButton();

                    rightButton.setBackgroundResource(R.drawable.right_arrow);
                    leftButton.setBackgroundResource(R.drawable.left_arrow);

                    checkMonthYearText();
                }

                @Override
                public void onChangeMonth(int month, int year) {
                    // Repaints the colours each time the user moves to another month, then formats
                    // the new title.
                    fillCalendar(month, year);

                    checkMonthYearText();
                }

                @Override
                public void onSelectDate(final Date date, View view) {

                    // Notes are keyed by whole seconds, so the tapped date's milliseconds are
                    // divided by 1000; for example, 86400000 ms becomes 86400.
                    final long unix = date.getTime() / 1000;

                    // Only the first matching row is read; with no row the content stays "", so
                    // the dialog opens empty.
                    Cursor dbCursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT content FROM Notes WHERE date='" + unix + "'", null);

                    String content = "";
                    if (dbCursor.moveToFirst())
                        content = dbCursor.getString(0);
                    dbCursor.close();

                    final EditText text = (EditText) noteLayout.findViewById(R.id.text);
                    text.setText(content);
                    // Putting the cursor after the loaded text lets the user append to the note
                    // straight away.
                    text.setSelection(content.length());

                    // The dialog cannot be cancelled by tapping outside it, so only Save or Cancel
                    // closes it; either button triggers the dismiss listener below.
                    new MaterialDialog.Builder(getActivity())
                            .title(getString(R.string.note_day_title) + " " + MenstruacionApplication.getDateFormat().format(date))
                            .customView(noteLayout, true)
                            .positiveText(getString(R.string.save))
                            .negativeText(getString(R.string.cancel))
                            .cancelable(false)
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // getActivity() returns null once the fragment is detached;
                                    // the NullPointerException that follows is swallowed, so the
                                    // dismissal ends without a refresh.
                                    try {
                                        ((MainActivity) getActivity()).refreshFragments(1);
                                    } catch (NullPointerException e) {
                                    }
                                }
                            })
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    int length = text.getText().toString().length();

                                    try {
                                        // Text that is empty when saved writes nothing, so a note
                                        // that is cleared keeps its stored content.
                                        if (length > 0) {
                                            Cursor tempCrs = ((MainActivity) getActivity()).getDB().rawQuery("SELECT content FROM Notes WHERE date='" + unix + "'", null);

                                            // Checking for an existing row first picks UPDATE or
                                            // INSERT, so each date keeps at most one Notes row.
                                            if (tempCrs.moveToFirst())
                                                ((MainActivity) getActivity()).getDB().execSQL("UPDATE Notes SET content=? WHERE date=?", new String[]{text.getText().toString(), String.valueOf(unix)});
                                            else
                                                ((MainActivity) getActivity()).getDB().execSQL("INSERT INTO Notes (content, date) VALUES (?,?)", new String[]{text.getText().toString(), String.valueOf(unix)});

                                            tempCrs.close();
                                        }
                                    } catch (Exception e) {
                                        // A database error is only printed; the dialog still
                                        // closes and the dismiss listener still refreshes.
                                        e.printStackTrace();
                                    }
                                }
                            }).show();
                }

                @Override
                public void onLongClickDate(Date date, View view) {
                }
            }; //fin new CaldroidListener

            // The listener is attached before the fragment is committed in onCreateView, so
            // onCaldroidViewCreated fires for the first view.
            caldroidFragment.setCaldroidListener(listener);
        }
    }

    /**
     * Paints in passes: it collects the note dates, colours recorded 'day' and 'firstDay' periods
     * red, predicts three further cycles from the last 'firstDay' row, and finally marks notes on
     * days that are still uncoloured. markedDates records every coloured instant, so the last pass
     * does not cover a period or fertile colour with the plain note drawable. Colours are only
     * registered on the calendar until refreshView runs at the end.
     */
    final void fillCalendar(int month, int year) {

        Set<Long> notesList = new HashSet<Long>();

        Set<Long> markedDates = new HashSet<Long>();

        Cursor dbCursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT date FROM Notes", null);

        if (dbCursor.getCount() > 0) {
            dbCursor.moveToFirst();

            while (!dbCursor.isAfterLast()) {
                // Seconds are turned into milliseconds so the set can be matched against
                // Calendar.getTimeInMillis(); matching is exact, so a note counts only when its
                // stored instant equals the computed day to the millisecond.
                notesList.add(dbCursor.getLong(0) * 1000);
                dbCursor.moveToNext();
            }
        }
        dbCursor.close();

        // Each recorded 'day' row starts a run of periodDuration consecutive days; for example,
        // periodDuration 5 paints the recorded day and the four days after it.
        dbCursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='day'", null);

        if (dbCursor.getCount() > 0) {
            dbCursor.moveToFirst();

            while (!dbCursor.isAfterLast()) {
                Date date = new Date(dbCursor.getLong(0) * 1000);

                for (int i = 0; i < periodDuration; i++) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    // With i == 0 the painted day is the recorded day itself; Calendar.add keeps
                    // the time of day, so later days keep the same clock time.
                    if (i > 0) cal.add(Calendar.DATE, i);
                    markedDates.add(cal.getTimeInMillis());
                    Date nextDateTimes = cal.getTime();
                    // White text goes with the red background; days with a note get the red note
                    // drawable instead of the plain colour.
                    caldroidFragment.setTextColorForDate(android.R.color.white, nextDateTimes);
                    if (notesList.contains(cal.getTimeInMillis())) {
                        caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.noteday_red), nextDateTimes);
                    } else {
                        caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.color.calendarRed), nextDateTimes);
                    }

                }

                dbCursor.moveToNext();
            }
        }
        dbCursor.close();

        // 'firstDay' rows are painted the same way as 'day' rows, and the last of them is the base
        // for the predictions below.
        dbCursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='firstDay'", null);

        if (dbCursor.getCount() > 0) {
            dbCursor.moveToFirst();

            while (!dbCursor.isAfterLast()) {
                Date date = new Date(dbCursor.getLong(0) * 1000);

                for (int i = 0; i < periodDuration; i++) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    if (i > 0) cal.add(Calendar.DATE, i);
                    markedDates.add(cal.getTimeInMillis());
                    Date nextDateTimes = cal.getTime();
                    caldroidFragment.setTextColorForDate(android.R.color.white, nextDateTimes);

                    if (notesList.contains(cal.getTimeInMillis())) {
                        caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.noteday_red), nextDateTimes);
                    } else {
                        caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.color.calendarRed), nextDateTimes);
                    }
                }

                dbCursor.moveToNext();
            }

            // Predict the next three periods and the fertile days of each cycle
            dbCursor.moveToLast();
            // The base date is the row at the end of the cursor's order.
            Date date = new Date(dbCursor.getLong(0) * 1000);
            for (int i = 0; i < 3; i++) {

                Calendar nextCal = Calendar.getInstance();
                nextCal.setTime(date);
                // Each predicted period starts cycleDuration days after the previous start; for
                // example, with cycleDuration 28, periodDuration 5 and last start S, the yellow
                // days are S+28..S+32, S+56..S+60 and S+84..S+88.
                nextCal.add(Calendar.DATE, cycleDuration);
                // The start day is also added when j is 0; the set ignores the duplicate.
                markedDates.add(nextCal.getTimeInMillis());
                Date nextDateTime = nextCal.getTime();

                for (int j = 0; j < periodDuration; j++) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(nextDateTime);
                    cal.add(Calendar.DATE, j);
                    markedDates.add(cal.getTimeInMillis());
                    Date nextDateTimes = cal.getTime();

                    // Predicted period days keep the default text colour, unlike the recorded
                    // days, and show an orange drawable when a note exists.
                    if (notesList.contains(cal.getTimeInMillis())) {
                        caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.noteday_orange), nextDateTimes);
                    } else {
                        caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.color.calendarYellow), nextDateTimes);
                    }
                }

                // Integer division gives the default offset: 28 → 14 and 29 → 14. A Params
                // ovulationDay row replaces it, and that row is read again on each of the three
                // passes.
                int ovulationDay = cycleDuration / 2;

                Cursor crs = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='ovulationDay' ", null);

                if (crs.moveToFirst())
                    ovulationDay = crs.getInt(0);

                crs.close();

                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // The offset is counted from the start of the current cycle (date), not from the
                // predicted start; with a 28-day cycle starting at S, dark pink falls on S+14.
                cal.add(Calendar.DATE, ovulationDay);
                markedDates.add(cal.getTimeInMillis());
                Date nextDateTimes = cal.getTime();
                caldroidFragment.setTextColorForDate(android.R.color.white, nextDateTimes);

                if (notesList.contains(cal.getTimeInMillis())) {
                    caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.noteday_pink_ovulation_note), nextDateTimes);
                } else {
                    caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.color.calendarDarkPink), nextDateTimes);
                }

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(nextDateTimes);
                // Steps around the ovulation day: one back to S+13, another back to S+12, three
                // forward to S+15, and one more to S+16, each painted pink, with a pink note
                // drawable where a note exists.
                cal2.add(Calendar.DATE, -1);
                markedDates.add(cal2.getTimeInMillis());
                Date nextDateTimes2 = cal2.getTime();
                caldroidFragment.setTextColorForDate(android.R.color.white, nextDateTimes2);

                if (notesList.contains(cal2.getTimeInMillis())) {
                    caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.noteday_pink), nextDateTimes2);
                } else {
                    caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.color.calendarPink), nextDateTimes2);
                }

                cal2.add(Calendar.DATE, -1);
                Date nextDateTimes2b = cal2.getTime();
                markedDates.add(cal2.getTimeInMillis());
                caldroidFragment.setTextColorForDate(android.R.color.white, nextDateTimes2b);

                if (notesList.contains(cal2.getTimeInMillis())) {
                    caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.noteday_pink), nextDateTimes2b);
                } else {
                    caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.color.calendarPink), nextDateTimes2b);
                }

                cal2.add(Calendar.DATE, 3);
                Date nextDateTimes3 = cal2.getTime();
                markedDates.add(cal2.getTimeInMillis());
                caldroidFragment.setTextColorForDate(android.R.color.white, nextDateTimes3);

                if (notesList.contains(cal2.getTimeInMillis())) {
                    caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.noteday_pink), nextDateTimes3);
                } else {
                    caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.color.calendarPink), nextDateTimes3);
                }

                cal2.add(Calendar.DATE, 1);
                Date nextDateTimes4 = cal2.getTime();
                markedDates.add(cal2.getTimeInMillis());
                caldroidFragment.setTextColorForDate(android.R.color.white, nextDateTimes4);

                if (notesList.contains(cal2.getTimeInMillis())) {
                    caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.noteday_pink), nextDateTimes4);
                } else {
                    caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.color.calendarPink), nextDateTimes4);
                }

                // The next pass measures from this predicted start, so the second ovulation day
                // falls at S+28+14 in the example above.
                date = nextDateTime;
            }
        }
        dbCursor.close();

        // Notes on days that received no colour get the white note drawable; a failure on one date
        // is ignored so the remaining dates are still marked.
        for (long noteDateMillis : notesList) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(noteDateMillis);
            if (!markedDates.contains(cal.getTimeInMillis())) {
                Date nextDateTimes = cal.getTime();
                try {
                    caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), R.drawable.noteday_white), nextDateTimes);
                } catch (Exception ignored) {
                }
            }
        }

        // Applies every colour and drawable registered above to the visible calendar.
        caldroidFragment.refreshView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Each duration field is set only when its Params row exists; otherwise it keeps its
        // current value.
        Cursor dbCursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='periodDuration'", null);
        if (dbCursor.moveToFirst()) periodDuration = dbCursor.getInt(0);
        dbCursor.close();
        dbCursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='cycleDuration'", null);
        if (dbCursor.moveToFirst()) cycleDuration = dbCursor.getInt(0);
        dbCursor.close();

        // Arguments and listener must be set on the calendar before it is committed into the
        // container.
        createCalendar();
        try {
            // commit() throws IllegalStateException once the activity has saved its state; that is
            // swallowed, and the calendar is then not placed.
            FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
            t.replace(R.id.calendar, caldroidFragment);
            t.commit();
        } catch (IllegalStateException ignored) {
        }

        Calendar cal = Calendar.getInstance();
        // Paints stored and predicted days for the first display; later months are repainted
        // through onChangeMonth.
        fillCalendar(cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        ScrollView rootView = (ScrollView) inflater.inflate(R.layout.fragment_calendar, container, false);
        // Inflated with rootView only for its layout parameters and not attached, so the dialogs
        // can take it as their custom view.
        noteLayout = (LinearLayout) inflater.inflate(R.layout.dialog_day_note, rootView, false);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (caldroidFragment != null) {

            // Stores the calendar's state in the same bundle under this key, so any code that
            // restores it must read the same key.
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }
}
