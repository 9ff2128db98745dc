/*
 * Builds a settings screen that reads each stored parameter from the activity's SQLite Params
 * table (and one row of the Days table), shows it in a three-row list and a set of switches, and
 * writes every change straight back. onCreateView must run first: it inflates the scroll view plus
 * three detached layouts (number picker, time picker, date picker), which are kept in fields and
 * handed to MaterialDialog as custom views whenever a row, the time button or the rest checkbox is
 * tapped. Changes to the switches, the reminder time or the rest day all end in
 * updateNotification, which either schedules a reminder through MainActivity or removes it. Dialog
 * callbacks usually finish with refreshFragments(3) so the screen redraws from the database.
 */
package com.braravia.calendariomenstrual.fragments;

import android.app.Notification;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.NotificationService;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.braravia.calendariomenstrual.adapterItems.ConfigItem;
import com.braravia.calendariomenstrual.adapters.ConfigItemAdapter;
import com.rewsat.mydays.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ConfigurationFragment extends Fragment {


    /**
     * Holds the three list rows; index 0 is cycle duration, 1 is period duration and 2 is
     * ovulation day, matching the positions handled by editConfig. The same array is given to the
     * adapter, so editConfig replaces entries in place and relies on refreshFragments(3) to redraw
     * them.
     */
    ConfigItem[] configItems = new ConfigItem[3];
    /**
     * A single number-picker layout is shared by all three editConfig dialogs; each dialog
     * detaches it again on dismiss so the next dialog can add it as its custom view.
     */
    LinearLayout numberPickerLayout;
    LinearLayout notificationTimeConfigLayout;
    LinearLayout notificationRestWeekConfigLayout;
    /**
     * Read by updateNotification to decide between scheduling and removing the reminder.
     */
    private SwitchCompat activeSwitch;
    /**
     * The checked states of this switch and vibrationSwitch are passed to getNotification each
     * time a reminder is built or removed.
     */
    SwitchCompat soundSwitch;
    SwitchCompat vibrationSwitch;

    public ConfigurationFragment() {}

    /**
     * Forwards the tapped row position to editConfig; positions equal indices into configItems
     * because the adapter is built from that array.
     */
    class ConfigItemClickListener implements AdapterView.OnItemClickListener {
        final ConfigurationFragment fragment;
        ConfigItemClickListener(ConfigurationFragment parentFragment) {
            this.fragment = parentFragment;
        }
        public void onItemClick (AdapterView parent, View view, int position, long id) {
            fragment.editConfig(position);
        }
    }

    /**
     * Reads the current value for the row (with a default when no row exists), sets the shared
     * NumberPicker's range and value, and shows a dialog that only its buttons can close. Save
     * writes the picker value to Params and replaces configItems[position] with a new label.
     * Dismissal detaches the picker layout and refreshes fragment 3. Positions other than 0, 1 and
     * 2 match no case and do nothing.
     */
    final void editConfig(final int position) {

        final NumberPicker np = (NumberPicker) numberPickerLayout.findViewById(R.id.numberPicker);
        TextView descriptionTextview = (TextView) numberPickerLayout.findViewById(R.id.textView2);
        Cursor savedData;

        switch (position) {
            case 0: //cycle duration
                int cycleDurationDays = 28;
                // The first column of the first row is read as an int; with no cycleDuration row
                // the default of 28 stays.
                savedData = ((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='cycleDuration' ",null);
                if (savedData.moveToFirst()) { cycleDurationDays = savedData.getInt(0); }
                savedData.close();
                // The range is set before setValue so the stored value is placed inside 20..45.
                // With wrapping turned off, a stored value outside the range is clamped to the
                // nearest bound rather than wrapped.
                np.setMinValue(20);
                np.setMaxValue(45);
                np.setWrapSelectorWheel(false);
                np.setValue(cycleDurationDays);
                descriptionTextview.setText(R.string.intro_second_description);
                // cancelable(false) means a tap outside or the back key won't close the dialog, so
                // only Save or Cancel ends it, and the dismiss listener runs after either.
                new MaterialDialog.Builder(getActivity())
                        .title(configItems[position].name)
                        .customView(numberPickerLayout, true)
                        .positiveText(getString(R.string.save))
                        .negativeText(getString(R.string.cancel))
                        .cancelable(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                try {
                                    int cycleDurationValue = np.getValue();
                                    try {
                                        ((MainActivity)getActivity()).getDB().execSQL("UPDATE Params SET value='" + cycleDurationValue + "' WHERE key='cycleDuration'");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // The label is the value plus the localized word for days, so
                                    // choosing 30 gives "30 " followed by that string.
                                    configItems[position] = new ConfigItem(configItems[position].name, cycleDurationValue + " " + getString(R.string.days));
                                } catch (IllegalArgumentException ex) { }
                            }
                        })
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            // A View can have only one parent, so the picker layout is removed
                            // from the dialog's container here; otherwise the next editConfig call
                            // would fail when adding it to a new dialog. The NullPointerException
                            // catch covers a missing parent or a detached activity.
                            public void onDismiss(DialogInterface dialog) {
                                try {
                                    ((ViewGroup)numberPickerLayout.getParent()).removeView(numberPickerLayout);
                                    ((MainActivity)getActivity()).refreshFragments(3);
                                } catch (NullPointerException e) { }
                            }
                        })
                        .show();
                break;
            case 1: //period duration
                // Defaults to 4 when no periodDuration row exists; the picker range below is
                // 2..10.
                int periodDurationDays = 4;
                savedData = ((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='periodDuration' ",null);
                if (savedData.moveToFirst()) { periodDurationDays = savedData.getInt(0); }
                savedData.close();
                np.setMinValue(2);
                np.setMaxValue(10);
                np.setWrapSelectorWheel(false);
                np.setValue(periodDurationDays);
                descriptionTextview.setText(R.string.intro_third_description);
                new MaterialDialog.Builder(getActivity())
                        .title(configItems[position].name)
                        .customView(numberPickerLayout, true)
                        .positiveText(getString(R.string.save))
                        .negativeText(getString(R.string.cancel))
                        .cancelable(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Any exception, including a failed write, is swallowed here, and
                                // then the label is left unchanged because the assignment comes
                                // after the write.
                                try {
                                    int periodDurationValue = np.getValue();
                                    ((MainActivity)getActivity()).getDB().execSQL("UPDATE Params SET value='" + periodDurationValue + "' WHERE key='periodDuration'");
                                    configItems[position] = new ConfigItem(configItems[position].name, periodDurationValue + " " + getString(R.string.days));
                                } catch (Exception ex) { }
                            }})
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                try {
                                    ((ViewGroup)numberPickerLayout.getParent()).removeView(numberPickerLayout);
                                    ((MainActivity)getActivity()).refreshFragments(3);
                                } catch (NullPointerException e) { }
                            }
                        })
                        .show();
                break;
            case 2: //ovulation day
                int ovulationDay;
                savedData = ((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='ovulationDay' ",null);
                // With no ovulationDay row the default is half the cycle duration by integer
                // division, so 28 gives 14 and 31 gives 15. The value is inserted at once so the
                // UPDATE on Save finds a row.
                if (savedData.moveToFirst()) { ovulationDay = savedData.getInt(0); } else {
                    // no saved ovulation day yet: default to half the cycle and store it
                    int cycleDuration = 28;
                    Cursor cycleData = ((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='cycleDuration' ",null);
                    if (cycleData.moveToFirst()) { cycleDuration = cycleData.getInt(0); }
                    cycleData.close();
                    ovulationDay = cycleDuration / 2;
                    ((MainActivity)getActivity()).getDB().execSQL("INSERT INTO Params (value, key) VALUES ('" + ovulationDay + "', 'ovulationDay')");
                }
                savedData.close();
                // The range 2..25 is fixed and does not follow the cycle duration; the largest
                // default, 45 / 2 = 22, still fits.
                np.setMinValue(2);
                np.setMaxValue(25);
                np.setWrapSelectorWheel(false);
                np.setValue(ovulationDay);
                descriptionTextview.setText(R.string.choose_ovulation_day);
                new MaterialDialog.Builder(getActivity())
                        .title(configItems[position].name)
                        .customView(numberPickerLayout, true)
                        .positiveText(getString(R.string.save))
                        .negativeText(getString(R.string.cancel))
                        .cancelable(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                int ovulationDayValue = np.getValue();
                                try {
                                    ((MainActivity)getActivity()).getDB().execSQL("UPDATE Params SET value='" + ovulationDayValue + "' WHERE key='ovulationDay'");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // This label uses a literal prefix before the number, so 14
                                // becomes "día 14", while onCreateView labels the same row as a
                                // count of days.
                                configItems[position] = new ConfigItem(configItems[position].name, "día " + Integer.toString(ovulationDayValue));
                            }
                        })
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                try {
                                    ((ViewGroup)numberPickerLayout.getParent()).removeView(numberPickerLayout);
                                    ((MainActivity)getActivity()).refreshFragments(3);
                                } catch (NullPointerException e) { }
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Sizes the ListView to the full height of all its rows so that, inside the ScrollView, it
     * shows every row without scrolling on its own. With no adapter it returns and leaves the
     * height unchanged.
     */
    private void justifyListViewHeightBasedOnChildren (ListView listView) {

        ListAdapter adapter = listView.getAdapter();

        if (adapter == null) { return; }
        ViewGroup vg = listView;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh row for each index, so
            // each row can be measured on its own.
            View listItem = adapter.getView(i, null, vg);
            // measure(0, 0) uses UNSPECIFIED for both width and height, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams par = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1 of them: three rows of 48 px with a 1 px
        // divider give 144 + 2 = 146.
        par.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(par);
        listView.requestLayout();
    }

    /**
     * When the active switch is on, reads the hour and minute from the time picker, not from the
     * database, asks NotificationService.delayUntil for the value passed to scheduleNotification,
     * and schedules a notification built with the current sound and vibration switch states. When
     * the switch is off, it passes removeNotification a notification built with fixed text. All
     * fields used here are set in onCreateView, so it must not run before that.
     */
    final void updateNotification() {

        if (activeSwitch.isChecked()) {

            TimePicker tp = (TimePicker)notificationTimeConfigLayout.findViewById(R.id.timepicker);
            int hour;
            int minute;
            // getHour and getMinute exist only from API 23 (M); older devices use the deprecated
            // getCurrentHour and getCurrentMinute, which return the same fields.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                hour = tp.getCurrentHour();
                minute = tp.getCurrentMinute();
            } else {
                hour = tp.getHour();
                minute = tp.getMinute();
            }
            long time = NotificationService.delayUntil(hour, minute);

            Log.v("notification", "proxima notifiacion en " + time);
            Notification notification = ((MainActivity)getActivity()).getNotification(getString(R.string.app_name), getString(R.string.notification_phrase), soundSwitch.isChecked(), vibrationSwitch.isChecked());
            ((MainActivity)getActivity()).scheduleNotification(notification, time);
        } else {
            ((MainActivity)getActivity()).removeNotification(((MainActivity)getActivity()).getNotification("Recordatorio", "Lorem ipsum.", soundSwitch.isChecked(), vibrationSwitch.isChecked()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is a ScrollView, which is why the list's height is set by hand further down.
        final ScrollView fragmentView = (ScrollView)inflater.inflate(R.layout.fragment_configuration, container, false);

        // attachToRoot is false, so these three layouts stay detached and can later be given to
        // dialogs as custom views. They are kept in fields so updateNotification and editConfig
        // can reach their pickers.
        numberPickerLayout = (LinearLayout)inflater.inflate(R.layout.config_step_1, container, false);
        notificationRestWeekConfigLayout = (LinearLayout)inflater.inflate(R.layout.config_rest_notification, container, false);
        notificationTimeConfigLayout = (LinearLayout)inflater.inflate(R.layout.config_time_notification, container, false);

        // Kept so the ovulation row can fall back to half the cycle duration when no ovulationDay
        // row exists.
        int cycleDurationDays;
        Cursor paramRow = ((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='cycleDuration'",null);
        if (paramRow.moveToFirst()) { cycleDurationDays = paramRow.getInt(0); configItems[0] = new ConfigItem(getString(R.string.config_cycle_duration), paramRow.getInt(0) + " " + getString(R.string.days)); } else { configItems[0] = new ConfigItem(getString(R.string.config_cycle_duration), "28 " + getString(R.string.days)); cycleDurationDays = 28; }
        paramRow.close();

        paramRow = ((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='periodDuration'",null);
        if (paramRow.moveToFirst()) { configItems[1] = new ConfigItem(getString(R.string.config_period_duration), paramRow.getInt(0) + " " + getString(R.string.days)); } else { configItems[1] = new ConfigItem(getString(R.string.config_period_duration), "4 " + getString(R.string.days)); }
        paramRow.close();

        paramRow = ((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='ovulationDay'",null);
        // With no ovulationDay row the label shows cycleDurationDays / 2, for example 28 gives "14
        // " plus the days string. Nothing is inserted here; editConfig does that the first time
        // the row is opened.
        if (paramRow.moveToFirst()) { configItems[2] = new ConfigItem(getString(R.string.calendar_legend_ovulation), paramRow.getInt(0) + " " + getString(R.string.days)); } else { configItems[2] = new ConfigItem(getString(R.string.calendar_legend_ovulation), Integer.toString(cycleDurationDays / 2) + " " + getString(R.string.days)); }
        paramRow.close();


        // The adapter gets the configItems array itself, so the three entries must be filled
        // before this line.
        ConfigItemAdapter configItemAdapter = new ConfigItemAdapter(getActivity(), R.layout.config_item_row, configItems);
        ListView lv = (ListView) fragmentView.findViewById(R.id.configList);
        lv.setAdapter(configItemAdapter);
        // Must follow setAdapter because it measures rows through listView.getAdapter().
        justifyListViewHeightBasedOnChildren(lv);
        lv.setOnItemClickListener(new ConfigItemClickListener(this));

        // A stored 1 means on and any other number means off. A missing row is inserted as '0', so
        // the later UPDATE statements in the listener always find a row.
        soundSwitch = (SwitchCompat)fragmentView.findViewById(R.id.soundNotificationsSwitch);
        paramRow = ((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='soundNotificationActive'",null);
        if (paramRow.moveToFirst()) {
            if(paramRow.getInt(0) == 1) {
                soundSwitch.setChecked(true);
            } else {
                soundSwitch.setChecked(false);
            }
        } else {
            ((MainActivity)getActivity()).getDB().execSQL("INSERT INTO Params (value, key) VALUES ('0', 'soundNotificationActive')");
            soundSwitch.setChecked(false);
        }
        paramRow.close();
        // The listener is attached only after setChecked, so loading the stored state neither
        // writes to the database nor calls updateNotification.
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean newState) {

                if(newState) {
                    ((MainActivity)getActivity()).getDB().execSQL("UPDATE Params SET value='1' WHERE key='soundNotificationActive'");
                } else {
                    ((MainActivity)getActivity()).getDB().execSQL("UPDATE Params SET value='0' WHERE key='soundNotificationActive'");
                }
                // The reminder is rebuilt so the new sound setting takes effect on the scheduled
                // notification.
                updateNotification();
            }
        });

        // Same load, insert-if-missing and listener pattern as the sound switch, under the
        // vibrationNotificationActive key.
        vibrationSwitch = (SwitchCompat)fragmentView.findViewById(R.id.vibrationNotificationsSwitch);
        paramRow = ((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='vibrationNotificationActive'",null);
        if (paramRow.moveToFirst()) {
            if(paramRow.getInt(0) == 1) {
                vibrationSwitch.setChecked(true);
            } else {
                vibrationSwitch.setChecked(false);
            }
        } else {
            ((MainActivity)getActivity()).getDB().execSQL("INSERT INTO Params (value, key) VALUES ('0', 'vibrationNotificationActive')");
            vibrationSwitch.setChecked(false);
        }
        paramRow.close();
        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean newState) {

                if(newState) {
                    ((MainActivity)getActivity()).getDB().execSQL("UPDATE Params SET value='1' WHERE key='vibrationNotificationActive'");
                } else {
                    ((MainActivity)getActivity()).getDB().execSQL("UPDATE Params SET value='0' WHERE key='vibrationNotificationActive'");
                }
                // The reminder is rebuilt so the new vibration setting takes effect.
                updateNotification();
            }
        });


        // The master switch; its state selects the branch in updateNotification, which schedules
        // when it is on and removes when it is off.
        activeSwitch = (SwitchCompat)fragmentView.findViewById(R.id.notificationsSwitch);
        paramRow = ((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='notificationActive'",null);
        if (paramRow.moveToFirst()) {
            if(paramRow.getInt(0) == 1) {
                activeSwitch.setChecked(true);
            } else {
                activeSwitch.setChecked(false);
            }
        } else {
            ((MainActivity)getActivity()).getDB().execSQL("INSERT INTO Params (value, key) VALUES ('0', 'notificationActive')");
            activeSwitch.setChecked(false);
        }
        paramRow.close();
        activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean newState) {

                if(newState) {
                    ((MainActivity)getActivity()).getDB().execSQL("UPDATE Params SET value='1' WHERE key='notificationActive'");
                } else {
                    ((MainActivity)getActivity()).getDB().execSQL("UPDATE Params SET value='0' WHERE key='notificationActive'");
                }
                // Switching on schedules a reminder at the picker's time; switching off removes
                // it.
                updateNotification();
            }
        });
        final TextView notificationTimeButton = (TextView)fragmentView.findViewById(R.id.configureNotificationTimeButton);

        // This picker instance lives in notificationTimeConfigLayout and is the one later read by
        // updateNotification and by the time dialog's Save callback.
        final TimePicker tp = (TimePicker)notificationTimeConfigLayout.findViewById(R.id.timepicker);
        tp.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        paramRow = ((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='notificationTime'",null);



        if (paramRow.moveToFirst()) {
            // The stored value is seconds since the epoch, so it is multiplied by 1000 for Date.
            // Only hour and minute are taken from it, in the device's time zone, and the date part
            // is ignored.
            Date notificationTimeDate = new Date(paramRow.getLong(0) * 1000);
            Calendar notificationTimeCalendar = Calendar.getInstance();
            notificationTimeCalendar.setTime(notificationTimeDate);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                tp.setCurrentHour(notificationTimeCalendar.get(Calendar.HOUR_OF_DAY));
                tp.setCurrentMinute(notificationTimeCalendar.get(Calendar.MINUTE));
            } else {
                tp.setHour(notificationTimeCalendar.get(Calendar.HOUR_OF_DAY));
                tp.setMinute(notificationTimeCalendar.get(Calendar.MINUTE));
            }
            SimpleDateFormat sdf = null;
            // HH:mm gives 00 to 23. h:mm a gives 1 to 12 with an AM/PM marker, so midnight shows
            // as 12:00 AM.
            if(DateFormat.is24HourFormat(getActivity())) {
                sdf = new SimpleDateFormat("HH:mm");
            } else {
                sdf = new SimpleDateFormat("h:mm a");
            }
            notificationTimeButton.setText(sdf.format(notificationTimeCalendar.getTime()));
        } else {
            // With no stored time, the picker's own current hour and minute are used on a fixed
            // date. Calendar months are 0-based, so month 1 is February, and seconds keep the
            // value from getInstance, which only hour and minute readers ignore.
            Calendar notificationTimeCalendar = Calendar.getInstance();
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                notificationTimeCalendar.set(1970, 1, 1, tp.getCurrentHour(), tp.getCurrentMinute());
            } else {
                notificationTimeCalendar.set(1970, 1, 1, tp.getHour(), tp.getMinute());
            }
            SimpleDateFormat sdf = null;
            if(DateFormat.is24HourFormat(getActivity())) {
                sdf = new SimpleDateFormat("HH:mm");
            } else {
                sdf = new SimpleDateFormat("h:mm a");
            }
            // Milliseconds are divided down to whole seconds to match the seconds format read on
            // the next load, which will take the first branch because of this INSERT.
            long notificationTimeUnix = notificationTimeCalendar.getTimeInMillis() / 1000;
            ((MainActivity)getActivity()).getDB().execSQL("INSERT INTO Params (value, key) VALUES ('" + notificationTimeUnix + "', 'notificationTime')");
            notificationTimeButton.setText(sdf.format(notificationTimeCalendar.getTime()));
        }
        paramRow.close();
        // Opens the time dialog with the shared time picker layout. Save stores the picked time
        // and reschedules the reminder, and both buttons refresh fragment 3.
        notificationTimeButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.notifications))
                        .customView(notificationTimeConfigLayout, true)
                        .positiveText(getString(R.string.save))
                        .negativeText(getString(R.string.cancel))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Looks up the same picker that was initialised in onCreateView
                                // and reads its current hour and minute.
                                final TimePicker tp = (TimePicker)notificationTimeConfigLayout.findViewById(R.id.timepicker);
                                tp.setIs24HourView(DateFormat.is24HourFormat(getActivity()));

                                Calendar notificationTimeCalendar = Calendar.getInstance();
                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                                    notificationTimeCalendar.set(1970, 1, 1, tp.getCurrentHour(), tp.getCurrentMinute());
                                } else {
                                    notificationTimeCalendar.set(1970, 1, 1, tp.getHour(), tp.getMinute());
                                }
                                // Same seconds encoding as the initial insert. The SELECT decides
                                // between UPDATE and INSERT so exactly one notificationTime row is
                                // written.
                                long notificationTimeUnix = notificationTimeCalendar.getTimeInMillis() / 1000;
                                Cursor paramRow = ((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='notificationTime'",null);
                                if (paramRow.moveToFirst()) {
                                    ((MainActivity)getActivity()).getDB().execSQL("UPDATE Params SET value='" + notificationTimeUnix + "' WHERE key='notificationTime'");
                                } else {
                                    ((MainActivity)getActivity()).getDB().execSQL("INSERT INTO Params (value, key) VALUES ('" + notificationTimeUnix + "', 'notificationTime')");
                                }

                                paramRow.close();
                                // updateNotification reads the picker directly, so it schedules
                                // the time just chosen whatever the write above did.
                                updateNotification();
                                ((MainActivity)getActivity()).refreshFragments(3);
                            }
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                try {
                                    ((MainActivity)getActivity()).refreshFragments(3);
                                } catch (NullPointerException e) {}
                            }
                        })
                        .show();
            }
        } );

        // A checked box stores notificationRest = 1. Unchecking opens a date dialog for the next
        // rest day, kept as a notificationRestDay row in Days; checking again deletes that row.
        final CheckBox restWeekBox = (CheckBox)fragmentView.findViewById(R.id.configureNotificationRestWeekButton);
        final DatePicker notificationRestWeekDatePicker = (DatePicker)notificationRestWeekConfigLayout.findViewById(R.id.datepicker);
        // Days.date is in seconds. When a rest day is stored, the date picker starts on it;
        // otherwise it keeps its default date.
        paramRow = ((MainActivity)getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='notificationRestDay'", null);
        if (paramRow.moveToFirst()) {
            Calendar notificationRestDayCalendar = Calendar.getInstance();
            notificationRestDayCalendar.setTimeInMillis(paramRow.getLong(0) * 1000);
            notificationRestWeekDatePicker.init(notificationRestDayCalendar.get(Calendar.YEAR), notificationRestDayCalendar.get(Calendar.MONTH), notificationRestDayCalendar.get(Calendar.DAY_OF_MONTH), null);
        }
        paramRow.close();
        paramRow = ((MainActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE key='notificationRest'",null);
        // A missing notificationRest row is inserted as '1' and the box starts checked.
        if (paramRow.moveToFirst()) {
            if(paramRow.getInt(0) == 1) {
                restWeekBox.setChecked(true);
            } else {
                restWeekBox.setChecked(false);
            }
        } else {
            ((MainActivity)getActivity()).getDB().execSQL("INSERT INTO Params (value, key) VALUES ('1', 'notificationRest')");
            restWeekBox.setChecked(true);
        }
        paramRow.close();

        // An OnClickListener runs after the CheckBox has toggled, so isChecked already gives the
        // new state, and not checked means the user has just unchecked it.
        restWeekBox.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckBox cb = (CheckBox) v;
                if(!cb.isChecked()) {
                    new MaterialDialog.Builder(getActivity())
                            .title("Próximo descanso")
                            .customView(notificationRestWeekConfigLayout, true)
                            .positiveText(getString(R.string.save))
                            .negativeText(getString(R.string.cancel))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    Calendar notificationRestDayCalendar = Calendar.getInstance();
                                    // The chosen date is set to 00:00:00; DatePicker months are
                                    // 0-based like Calendar's, so they pass through unchanged.
                                    // Milliseconds keep the value from getInstance and are dropped
                                    // by the division to seconds.
                                    notificationRestDayCalendar.set(notificationRestWeekDatePicker.getYear(), notificationRestWeekDatePicker.getMonth(), notificationRestWeekDatePicker.getDayOfMonth(), 0, 0, 0);
                                    long notificationRestDayUnix = notificationRestDayCalendar.getTimeInMillis() / 1000;
                                    Cursor paramRow = ((MainActivity)getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='notificationRestDay'",null);
                                    if (paramRow.moveToFirst()) {
                                        ((MainActivity)getActivity()).getDB().execSQL("UPDATE Days SET date=? WHERE type='notificationRestDay'", new Long[] {notificationRestDayUnix});
                                    } else {
                                        ((MainActivity)getActivity()).getDB().execSQL("INSERT INTO Days (date, type) VALUES ('" + notificationRestDayUnix + "', 'notificationRestDay')");
                                    }
                                    paramRow.close();
                                    ((MainActivity)getActivity()).getDB().execSQL("UPDATE Params SET value='0' WHERE key='notificationRest'");
                                    updateNotification();
                                    ((MainActivity)getActivity()).refreshFragments(3);
                                }
                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    ((MainActivity)getActivity()).refreshFragments(3);
                                }
                            })
                            .dismissListener( new DialogInterface.OnDismissListener() {
                                // Runs after the dialog closes by either button and puts the box
                                // back to checked; the catch covers a view that is no longer
                                // available.
                                public void onDismiss(DialogInterface dialog) {
                                    try {
                                        cb.setChecked(true);
                                    } catch (NullPointerException e) {}
                                }
                            })
                            .show();
                } else {
                    // Re-checking removes any stored rest day, sets notificationRest to 1 and
                    // reschedules the reminder.
                    Cursor paramRow = ((MainActivity)getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE type='notificationRestDay'",null);
                    if (paramRow.moveToFirst()) {
                        ((MainActivity)getActivity()).getDB().execSQL("DELETE FROM Days WHERE type='notificationRestDay'");
                    }
                    paramRow.close();
                    ((MainActivity)getActivity()).getDB().execSQL("UPDATE Params SET value='1' WHERE key='notificationRest'");
                    updateNotification();
                }
            }
        } );
        // After confirmation, removes the reminder, deletes the database through MainActivity,
        // shows a toast and starts the setup wizard; Cancel does nothing.
        ImageButton deleteDataButton = (ImageButton)fragmentView.findViewById(R.id.deleteDataButton);
        deleteDataButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.config_delete_all_data))
                        .content(getString(R.string.config_delete_all_confirmation))
                        .positiveText(getString(R.string.delete))
                        .negativeText(getString(R.string.cancel))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The reminder is removed before deleteDB, while both switch
                                // states can still be read for building the notification.
                                Notification notification = ((MainActivity)getActivity()).getNotification("Recordatorio", "Lorem ipsum.", soundSwitch.isChecked(), vibrationSwitch.isChecked());
                                ((MainActivity)getActivity()).removeNotification(notification);

                                ((MainActivity)getActivity()).deleteDB();
                                Toast.makeText(getActivity(), getString(R.string.config_data_deleted), Toast.LENGTH_SHORT).show();
                                ((MainActivity)getActivity()).startConfigWizard();
                            }
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                            }
                        })
                        .show();
            }
        } );
        return fragmentView;
    }

}
