/*
 * Builds the dashboard screen of a period tracker from the Days and Params tables of the
 * activity's SQLite database. The screen shows today's date, a status line, a pregnancy-risk and
 * ovulation line, a stacked bar chart of cycles and a list of past periods with edit buttons.
 * onCreateView first loads the cycle length and the newest first and last days into fields and
 * decides whether a period is in progress. It then wires the start or finish dialog and calls the
 * banner, graph and history builders, which read the layout and cycleDuration it has already set.
 * Days are stored as seconds since the epoch, while pickers and formatters take milliseconds, so
 * values are multiplied or divided by 1000 where they cross. Saving or editing a day writes to the
 * database, and the activity's refreshFragments(0) redraws the screen afterwards.
 */
package com.braravia.calendariomenstrual.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.braravia.calendariomenstrual.IntegerValueFormatter;
import com.braravia.calendariomenstrual.MenstruacionApplication;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.rewsat.mydays.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.DialogInterface;

/**
 * Every database access casts getActivity() to MainActivity, so this fragment must be hosted by
 * that activity.
 */
public class DashboardFragment extends Fragment {

    /**
     * Cycle length in days, used by the status text and the risk banner. It stays at 28 unless
     * Params holds a cycleDuration row.
     */
    private int  cycleDuration = 28;
    /**
     * Newest firstDay in seconds. A value of 0 means no row was found, and the period checks treat
     * it that way.
     */
    long firstDayUnixDate = 0;
    /**
     * Newest lastDay in seconds, where 0 likewise means none. A save compares the picked day
     * against it and then moves it forward.
     */
    long lastDayUnixDate = 0;
    /**
     * True when a period is open. The button text, the dialog title, the picker's lower bound and
     * which row a save inserts all depend on it, and a save flips it.
     */
    boolean currentPeriod;

    private ScrollView layout;
    /**
     * One dialog body shared by every history edit button and by both edit steps. Its picker is
     * given new bounds by showStoredDay before each use.
     */
    LinearLayout modifyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework attaches the returned view
        // itself.
        layout = (ScrollView) inflater.inflate(R.layout.fragment_dashboard, container, false);

        // Inflated against the scroll view only for layout parameters. It stays unattached so it
        // can be handed to a dialog as its custom view.
        modifyLayout = (LinearLayout) inflater.inflate(R.layout.config_step_3, layout, false);

        //Date
        java.text.DateFormat currentSystemDateFormat = android.text.format.DateFormat.getLongDateFormat(getActivity().getApplicationContext());
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // Full weekday name in the default locale, placed in front of the long date.
        String today = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        TextView dateTextView = (TextView) layout.findViewById(R.id.dateTextView);
        // Uses the long date format from the system settings, so the wording and the order of its
        // parts follow the user's locale.
        String currentDateText = currentSystemDateFormat.format(date);
        // Remove the " de " connectors of Spanish long dates
        while(currentDateText.toLowerCase().contains(" de ")) {
            // The loop repeats because replace skips overlapping matches: " de de " becomes " de "
            // after one pass. Matched text is lowercased as a side effect, while text without the
            // connector keeps its case.
            currentDateText = currentDateText.toLowerCase().replace(" de ", " ");
        }
        dateTextView.setText(today + ", " + currentDateText);

        // Long forms over 30 characters are replaced. The fallback is a short weekday name
        // followed by a two-digit day, an abbreviated month and a four-digit year.
        if(currentDateText.length() > 30) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            today = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            dateTextView.setText(today + " " + sdf.format(date));
        }

        // Message
        TextView periodText = (TextView) layout.findViewById(R.id.nextPeriodTextView);
        Button periodActionButton = (Button) layout.findViewById(R.id.periodStartedButton);

        // Get cycle duration and period duration
        Cursor query = ((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='cycleDuration'", null);
        // Only the first matching row is read. A missing key leaves the default of 28.
        if (query.moveToFirst()) {
            cycleDuration = query.getInt(0);
        }
        query.close();

        query = ((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='periodDuration'", null);
        if (query.moveToFirst()) {
            query.getInt(0);
        }
        query.close();

        // Current time in whole seconds, the same unit as the stored days, so the subtractions
        // below work in seconds.
        long currentDateUnix = date.getTime()/1000;

        // Descending order puts the newest first day in the first row, and only that row is read.
        query = ((MainActivity)getActivity()).getDB().rawQuery("SELECT type, date FROM Days WHERE type='firstDay' ORDER BY date DESC", null);
        if (query.moveToFirst()) {
            firstDayUnixDate = query.getLong(1);
        }
        query.close();

        query = ((MainActivity)getActivity()).getDB().rawQuery("SELECT type, date FROM Days WHERE type='lastDay' ORDER BY date DESC", null);
        if (query.moveToFirst()) {
            lastDayUnixDate = query.getLong(1);
        }
        query.close();

        // A period is open when a first day exists without any last day, or when the newest first
        // day is later than the newest last day. With no rows at all both sides are 0, so the else
        // branch runs and shows the empty text.
        if((lastDayUnixDate == 0 && firstDayUnixDate != 0) || firstDayUnixDate > lastDayUnixDate) {
            currentPeriod = true;
            // Whole days since the first day, truncated. A first day stored at midnight with now
            // 5.5 days later gives 5, displayed as day 6 through the plus one.
            int difference = (int) ((currentDateUnix-firstDayUnixDate)/86400);
            periodText.setText(getString(R.string.days_passed_current_period, difference + 1));
            periodActionButton.setText(getString(R.string.action_period_finished));
        }
        else {
            currentPeriod = false;
            // Days left in the cycle. For example, with a 28 day cycle and a first day 30 days ago
            // this gives -2, which is shown as two days late. With no first day recorded there is
            // nothing to count from, and the text says so.
            int difference = (int) (cycleDuration - ((currentDateUnix-firstDayUnixDate)/86400));
            if(firstDayUnixDate == 0) {
                periodText.setText(getString(R.string.history_empty));
            }
            else if(difference == 0) {
                // Exactly zero whole days left, so the next period is due today.
                periodText.setText(getString(R.string.next_period_today));
            }
            else if(difference < 0) {
                // A negative value means the cycle is overrun. Its magnitude is shown as days
                // late.
                periodText.setText(getString(R.string.days_passed_next_period, Math.abs(difference)));
            }
            else {
                periodText.setText(getString(R.string.days_until_next_period, difference));
            }
            periodActionButton.setText(getString(R.string.action_period_started));
        }

        // Inflated once per onCreateView and reused on every click of the button. Its title
        // changes only when a period is already open, to ask for the end day.
        final LinearLayout periodDialogLayout = (LinearLayout) inflater.inflate(R.layout.new_period_dialog, layout, false);
        TextView dgTitle = (TextView) periodDialogLayout.findViewById(R.id.textView2);
        if(currentPeriod) {
            dgTitle.setText(getString(R.string.choose_period_end_day));
        }

        // Register new period
        periodActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is only built when the activity has a database handle.
                if(((MainActivity) getActivity()).getDB() != null) {

                    final DatePicker picker = (DatePicker) periodDialogLayout.findViewById(R.id.datepicker);
                    Date date = new Date();
                    // Today is the upper bound, so no future day can be picked.
                    picker.setMaxDate(date.getTime());
                    // The lower bound is the oldest stored day of the matching type. Stored values
                    // are seconds, and setMinDate takes milliseconds.
                    if(currentPeriod) {
                        Cursor q2 = ((MainActivity) getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='firstDay' ORDER BY date ASC LIMIT 1", null);
                        // With no stored row of that type the picker keeps whatever lower bound it
                        // had before.
                        if (q2.moveToFirst()) {
                            Date f = new Date(q2.getLong(0) * 1000);
                            picker.setMinDate(f.getTime());
                        }
                        q2.close();
                    }
                    else {
                        Cursor q2 = ((MainActivity) getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='lastDay' ORDER BY date ASC LIMIT 1", null);
                        if (q2.moveToFirst()) {
                            Date f = new Date(q2.getLong(0) * 1000);
                            picker.setMinDate(f.getTime());
                        }
                        q2.close();
                    }

                    // The title string follows the mode: one for ending an open period, one for
                    // starting a new one.
                    new MaterialDialog.Builder(getActivity())
                            .title(currentPeriod ? getString(R.string.intro_fifth_title) : getString(R.string.intro_fourth_title))
                            .customView(periodDialogLayout, true)
                            .cancelable(true)
                            .positiveText(getString(R.string.save))
                            .negativeText(getString(R.string.cancel))
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Refreshes on every dismissal, cancel included. The catch
                                    // covers getActivity() returning null once the fragment is
                                    // detached.
                                    try {
                                        ((MainActivity) getActivity()).refreshFragments(0);
                                    } catch(NullPointerException e) {}
                                }
                            })
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    Calendar calendar = Calendar.getInstance();
                                    // Sets the picked day at local midnight. The MILLISECOND field
                                    // is not reset, and dividing by 1000 drops those leftover
                                    // milliseconds, leaving whole seconds.
                                    calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
                                    long unixTime = calendar.getTimeInMillis() / 1000;
                                    try {
                                        // Ending a period needs a day after the newest last day.
                                        // Otherwise nothing is written, though the dialog still
                                        // closes and refreshes.
                                        if (currentPeriod && lastDayUnixDate < unixTime) {
                                            // Looks for an existing lastDay row on that exact
                                            // second, so a repeated save does not add a second
                                            // row.
                                            Cursor q2 = ((MainActivity) getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE date='" + unixTime + "' AND type='lastDay'", null);
                                            if (!q2.moveToFirst()) {
                                                ((MainActivity) getActivity()).getDB().execSQL("INSERT INTO Days (date, type) VALUES ('" + unixTime + "', 'lastDay')");
                                            }
                                            q2.close();
                                            // The fields are updated to match the write, so the
                                            // mode flips before the refresh rebuilds the screen.
                                            lastDayUnixDate = unixTime;
                                            currentPeriod = false;
                                        } else if (!currentPeriod && firstDayUnixDate < unixTime) {
                                            // When firstDay rows exist, a duplicate check runs
                                            // before inserting. When none exist, the insert
                                            // happens directly.
                                            Cursor q2 = ((MainActivity) getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='firstDay'", null);
                                            if (q2.moveToFirst()) {
                                                Cursor q3 = ((MainActivity) getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE date='" + unixTime + "' AND type='firstDay'", null);
                                                if (!q3.moveToFirst()) {
                                                    ((MainActivity) getActivity()).getDB().execSQL("INSERT INTO Days (date, type) VALUES ('" + unixTime + "', 'firstDay')");
                                                }
                                                q3.close();
                                            } else
                                                ((MainActivity) getActivity()).getDB().execSQL("INSERT INTO Days (date, type) VALUES ('" + unixTime + "', 'firstDay')");
                                            q2.close();
                                            firstDayUnixDate = unixTime;
                                            currentPeriod = true;
                                        }
                                    } catch (NullPointerException e) {}
                                }
                            })
                            .show();
                }
            }
        });

        // These three run after the fields above are set. The banner uses cycleDuration, and all
        // three fill views inside layout.
        createPregnancyRiskBanner();
        createPeriodGraph();
        createCycleHistory();
        return layout;
    }

    /**
     * Lists up to the six newest periods, oldest first, pairing the i-th first day with the i-th
     * last day by position. This pairing is only right when every period except possibly the
     * newest has a last day.
     */
    private void createCycleHistory() {
        LinearLayout historyLayout = (LinearLayout) layout.findViewById(R.id.cycleHistory);
        List<Long> dates = new ArrayList<Long>();
        final List<Long> datesLast = new ArrayList<Long>();
        // Number of first days. The loop below runs only when it is above zero.
        int rows = 0;
        Cursor query = ((MainActivity)getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='firstDay' ORDER BY date ASC", null);
        if (query.getCount() > 0) {
            rows = query.getCount();
            query.moveToFirst();
            while (!query.isAfterLast()) {
                dates.add(query.getLong(0));
                query.moveToNext();
            }
        }
        query.close();

        int entriesAdded = 0;

        query = ((MainActivity)getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='lastDay' ORDER BY date ASC", null);
        if (query.getCount() > 0) {
            query.getCount();
            query.moveToFirst();
            while (!query.isAfterLast()) {
                datesLast.add(query.getLong(0));
                query.moveToNext();
            }
        }
        query.close();
        if(rows > 0) {
            // With eight first days, indices 0 and 1 are skipped and rows 2 through 7 are built,
            // oldest first.
            for (int i = 0; i < dates.size(); i++) {
                // Skips all but the last six indices, so at most the six newest periods are shown.
                if(i < dates.size() - 6) {
                    continue;
                }

                String description;
                // A row gets a date range only when a last day exists at the same index. Otherwise
                // only its start date is shown.
                if(i < datesLast.size()) {
                    description = MenstruacionApplication.getDateFormat().format(dates.get(i)*1000) + " - " +
                            MenstruacionApplication.getDateFormat().format(datesLast.get(i)*1000);

                    // The cycle length is the gap to the next first day, so the newest listed
                    // period never has one. Two starts 2419200 seconds apart give 28 days.
                    if (dates.size() > i + 1) {
                        int cycle = (int) ((dates.get(i+1) - dates.get(i))/86400);
                        description += ": " + cycle + " " + getString(R.string.days);

                        // Only rows with a cycle length are stripped of the connector, and those
                        // rows are lowercased as a side effect.
                        while(description.toLowerCase().contains(" de ")) {
                            description = description.toLowerCase().replace(" de ", " ");
                        }
                    }
                } else {
                    // Period without a registered last day yet
                    description = MenstruacionApplication.getDateFormat().format(dates.get(i)*1000);
                }
                // Each row is a horizontal layout holding this text and an edit button.
                TextView tv = new TextView(getActivity().getApplicationContext());
                tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tv.setText(description);
                tv.setTextColor(Color.GRAY);
                tv.setTextSize(13);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);

                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.setMargins(5, 0, 0, 0);

                ImageButton b = new ImageButton(getActivity().getApplicationContext());
                b.setImageResource(R.drawable.ic_mode_edit_grey_600_18dp);
                b.setBackgroundColor(Color.TRANSPARENT);
                b.setPadding(5, 5, 5, 5);
                // The button id is the list index i. onClick reads it back to know which period to
                // edit.
                b.setId(i);
                b.setLayoutParams(ll);

                // Resets the shared title to the first-day prompt whenever the list is built.
                // Saving the first step switches it to the last-day prompt, and it stays that way
                // until the next rebuild.
                TextView titleView = (TextView) modifyLayout.findViewById(R.id.textView2);
                titleView.setText(R.string.change_period_first_day);
                // An effectively final alias, so the click listener can read the list.
                final List<Long> finalDates = dates;
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int index = v.getId();
                        try {
                            final DatePicker picker = (DatePicker) modifyLayout.findViewById(R.id.datepicker);
                            // Bounds the picker to 60 days around the stored first day and shows
                            // that day.
                            showStoredDay(picker, finalDates.get(index));

                            // The first dialog edits the first day. Its dismiss listener does
                            // nothing, so the refresh comes from the second step, or from the else
                            // branch when there is no second step.
                            new MaterialDialog.Builder(getActivity())
                                    .customView(modifyLayout, true)
                                    .positiveText(getString(R.string.save))
                                    .negativeText(getString(R.string.cancel))
                                    .dismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    })
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {

                                            try {
                                                //Change day
                                                TextView titleView =(TextView)modifyLayout.findViewById(R.id.textView2);
                                                titleView.setText(R.string.change_period_last_day);

                                                Calendar calendar = Calendar.getInstance();
                                                // Builds the day at local midnight. As in the start
                                                // dialog, the /1000 drops the leftover milliseconds.
                                                calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
                                                long unixTime = calendar.getTimeInMillis() / 1000;

                                                ((MainActivity) getActivity()).getDB().execSQL("UPDATE Days SET date = '" + unixTime + "' WHERE type='firstDay' AND date='" + finalDates.get(index) + "'");

                                                // The last-day step is offered only when there are
                                                // as many last days as first days. With a period
                                                // still open the counts differ, so only first days
                                                // can be edited and the screen refreshes at once.
                                                if (datesLast.size() == finalDates.size()) {
                                                    // Moves the same picker to 60 days around the stored
                                                    // last day at the same index, reusing the layout
                                                    // from the first step.
                                                    showStoredDay(picker, datesLast.get(index));

                                                    new MaterialDialog.Builder(getActivity())
                                                            .customView(modifyLayout, true)
                                                            .positiveText(getString(R.string.save))
                                                            .negativeText(getString(R.string.cancel))
                                                            .dismissListener(new DialogInterface.OnDismissListener() {
                                                                @Override
                                                                public void onDismiss(DialogInterface dialog) {
                                                                    try {
                                                                        ((MainActivity) getActivity()).refreshFragments(0);
                                                                    } catch (NullPointerException e) {
                                                                    }
                                                                }
                                                            })
                                                            .callback(new MaterialDialog.ButtonCallback() {
                                                                @Override
                                                                public void onPositive(MaterialDialog dialog) {
                                                                    // Fetches the same shared picker again, now bounded
                                                                    // around the last day.
                                                                    final DatePicker picker = (DatePicker) modifyLayout.findViewById(R.id.datepicker);
                                                                    Calendar calendar = Calendar.getInstance();
                                                                    calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
                                                                    long unixTime = calendar.getTimeInMillis() / 1000;

                                                                    ((MainActivity) getActivity()).getDB().execSQL("UPDATE Days SET date = '" + unixTime + "' WHERE type='lastDay' AND date='" + datesLast.get(index) + "'");

                                                                }
                                                            })
                                                            .show();
                                                } else {
                                                    ((MainActivity) getActivity()).refreshFragments(0);
                                                }
                                            } catch (NullPointerException e) {
                                            }
                                        }
                                    })
                                    .show();
                        } catch (IllegalArgumentException e) {
                        }
                    }
                });

                // Fills the width and leaves 20 pixels below each row.
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                l.setMargins(0, 0, 0, 20);

                LinearLayout tempLayout = new LinearLayout(getActivity().getApplicationContext());
                tempLayout.setLayoutParams(l);
                tempLayout.setOrientation(LinearLayout.HORIZONTAL);
                tempLayout.setGravity(Gravity.CENTER);
                tempLayout.addView(tv);
                tempLayout.addView(b);

                // Rows are appended after whatever the history layout already holds, including the
                // empty-state text.
                historyLayout.addView(tempLayout);

                entriesAdded++;
            }
        }

        // Hides the empty-state text once at least one row was added.
        if(entriesAdded > 0) {
            TextView emptyText = (TextView) historyLayout.findViewById(R.id.history_empty_text);
            emptyText.setVisibility(View.GONE);
        }
    }

    /*
        Shows a stored day (in seconds) on the shared edit picker, which allows 60 days either side
        of it. The picker keeps the bounds of an earlier edit: the lower one is cleared so that the
        new ones never cross it, and the date is set last so that no old bound clamps it.
     */
    private static void showStoredDay(DatePicker picker, long seconds) {
        Calendar calendar = Calendar.getInstance();
        // Traced for a stored day D: max becomes D+60, min becomes D-60, and the date shown is D
        // again.
        calendar.setTimeInMillis(seconds * 1000);
        picker.setMinDate(0);
        calendar.add(Calendar.DAY_OF_MONTH, 60);
        picker.setMaxDate(calendar.getTimeInMillis());

        // Going back 120 days from D+60 gives D-60. This is set after the max, so the new range
        // never crosses itself.
        calendar.add(Calendar.DAY_OF_MONTH, -120);
        picker.setMinDate(calendar.getTimeInMillis());

        // Going forward 60 days returns to D, the date the picker shows.
        calendar.add(Calendar.DAY_OF_MONTH, 60);
        picker.updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void createPeriodGraph() {
        BarChart chart = (BarChart) layout.findViewById(R.id.chart);
        // Empty descriptions keep the chart's default description texts from being drawn.
        chart.setDescription("");    // Hide the description
        chart.setNoDataTextDescription("");
        chart.setTouchEnabled(false); // Disable touch gestures
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        // Legend
        Legend legend = chart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        legend.setTextSize(10);
        legend.setTextColor(Color.GRAY);

        // Axis
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextSize(10);
        leftAxis.setTextColor(Color.GRAY);
        // Forces exactly four evenly spaced labels on the left axis.
        leftAxis.setLabelCount(4, true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);


        List<BarEntry> entries = new ArrayList<BarEntry>();
        Cursor query;
        List<Long> dates = new ArrayList<Long>();
        List<Long> datesLast = new ArrayList<Long>();
        int rowsLast = 0;
        // Ascending order with LIMIT 6 keeps the six oldest last days. The first-day query below
        // does the same, so both lists start at the same period.
        query = ((MainActivity)getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='lastDay' ORDER BY date ASC LIMIT 6", null);
        if (query.getCount() > 0) {
            rowsLast = query.getCount();
            query.moveToFirst();
            while (!query.isAfterLast()) {
                datesLast.add(query.getLong(0));
                query.moveToNext();
            }
        }
        query.close();

        int rows = 0;
        query = ((MainActivity)getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='firstDay' ORDER BY date ASC LIMIT 6", null);
        if (query.getCount() > 0) {
            rows = query.getCount();
            query.moveToFirst();
            while (!query.isAfterLast()) {
                dates.add(query.getLong(0));
                query.moveToNext();
            }
        }
        query.close();

        int maxItems = 0;
        // At least two first days and one last day are needed before any bar is drawn.
        if(rows > 1 && rowsLast > 0) {
            // Each pair of consecutive first days gives one bar, so six first days give at most
            // five bars.
            for (int i = 0; i + 1 < dates.size(); i++) {
                long delta = dates.get(i + 1) - dates.get(i);

                // The gap to the next start in whole days. 2419200 seconds gives 28.
                int cycleDays = (int) (delta / 86400);
                // Without a matching last day the cycle length is reused
                try {
                    delta = datesLast.get(i) - dates.get(i);
                }catch(IndexOutOfBoundsException e) {
                    e.getMessage();
                }
                // Period length in whole days. A first day with its last day 432000 seconds later
                // gives 5.
                int periodDays = (int) (delta / 86400);
                // A stacked entry at x index i. With 28 and 5 the bar reaches 33, with the cycle
                // segment below the period segment.
                entries.add(new BarEntry(new float[]{cycleDays, periodDays}, i));
                maxItems++;
            }
        }

        if(maxItems > 0) {
            TextView emptyText = (TextView) layout.findViewById(R.id.regularity_empty_text);
            emptyText.setVisibility(View.GONE);
        }

        // The data set label is empty. The legend takes its entries from the stack labels instead.
        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setValueTextSize(9);
        dataSet.setValueTextColor(Color.DKGRAY);
        dataSet.setValueFormatter(new IntegerValueFormatter(getString(R.string.days)));
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setStackLabels(new String[]{getString(R.string.graph_legend_cycle_days), getString(R.string.graph_legend_period_days)});
        dataSet.setBarSpacePercent(35f);
        // Colors follow stack order: cycle days in green, period days in red.
        dataSet.setColors(new int[]{ContextCompat.getColor(getActivity().getBaseContext(), R.color.secondaryGreen),
                ContextCompat.getColor(getActivity().getBaseContext(), R.color.calendarRed)});

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(dataSet);

        ArrayList<String> labels = new ArrayList<String>();
        // One x label per bar, all the same text. The x axis itself is disabled above.
        for (int i = 0; i < maxItems; i++) // x-axis labels
        {
            labels.add(getString(R.string.days));
        }

        // Put all the data into the chart
        BarData data = new BarData(labels, dataSets);
        // invalidate makes the chart redraw with the new data.
        chart.setData(data);
        chart.invalidate();
    }

    private void createPregnancyRiskBanner() {
        // Only the newest first day is used. With no rows the banner texts are left as the layout
        // defines them.
        Cursor query = ((MainActivity)getActivity()).getDB().rawQuery("SELECT type, date FROM Days WHERE type='firstDay' ORDER BY date DESC", null);
        if (query.moveToFirst()) {
            Calendar calendar = Calendar.getInstance();

            long firstDayUnixDate = query.getLong(1);
            long millisecondsSinceUnixEpoch = calendar.getTimeInMillis();

            // Whole days since the first day, from milliseconds. Ten and a half days gives 10.
            long cycleDay = (int) ((millisecondsSinceUnixEpoch - (firstDayUnixDate * 1000))/86400000);

            TextView nextOvulationText = (TextView) layout.findViewById(R.id.nextOvulationText);
            TextView pregnancyRiskText = (TextView) layout.findViewById(R.id.pregnancyRisk);

            int ovulationDay;
            // Days 0 to 5 of the cycle show low risk.
            if(cycleDay < 6){
                pregnancyRiskText.setText(getString(R.string.risk_low));
                pregnancyRiskText.setTextColor(ContextCompat.getColor(getActivity().getBaseContext(), R.color.calendarGreen));
            }
            else if ((int) Math.abs(cycleDay - (cycleDuration/2)) < 6) {
                pregnancyRiskText.setText(getString(R.string.risk_high));
                pregnancyRiskText.setTextColor(ContextCompat.getColor(getActivity().getBaseContext(), R.color.calendarRed));
            }
            else {
                pregnancyRiskText.setText(getString(R.string.risk_med));
                pregnancyRiskText.setTextColor(ContextCompat.getColor(getActivity().getBaseContext(), R.color.calendarYellow));
            }
            // The default estimate puts ovulation at half the cycle. For a 28 day cycle on day 10
            // that is 4 days ahead.
            ovulationDay = cycleDuration/2 - (int) cycleDay;

            query.close();
            query = ((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='ovulationDay' ", null);
            if (query.moveToFirst()) {
                // A stored ovulationDay in Params replaces the estimate and is counted from the
                // first day in the same way.
                ovulationDay = query.getInt(0) - (int) cycleDay;
            }
            query.close();

            // A negative count means the ovulation day has passed, shown as days since it.
            if(ovulationDay < 0) {
                nextOvulationText.setText(getString(R.string.days_passed_last_ovulation, Math.abs(ovulationDay)));
            }
            else {
                nextOvulationText.setText(getString(R.string.days_until_next_ovulation, ovulationDay));
            }
        }
        query.close();
    }
}
