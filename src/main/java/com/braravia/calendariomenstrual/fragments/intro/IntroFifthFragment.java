/*
 * Intro page where the user picks the day their last period ended, within the same 304-day window
 * as the first-day page, and stores it in the Days table as the lastDay row. The fields are set in
 * onCreateView, so saveData must only run once the view exists. saveData converts the picked date
 * to seconds since the epoch at local midnight, then inserts the lastDay row or updates the
 * existing one.
 */
package com.braravia.calendariomenstrual.fragments.intro;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;

import com.braravia.calendariomenstrual.Utils;
import com.braravia.calendariomenstrual.activities.IntroActivity;
import com.rewsat.mydays.R;

import java.util.Calendar;

public class IntroFifthFragment extends Fragment {
    DatePicker datePicker;
    /**
     * When ticked, saveData writes nothing, so any lastDay row already stored stays unchanged.
     */
    CheckBox notFinishedCheckbox;
    public IntroFifthFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View rootView = inflater.inflate(R.layout.fragment_intro_fifth, container, false);

        Calendar c = Calendar.getInstance();

        // Selectable range: from 304 days ago up to today
        datePicker = (DatePicker) rootView.findViewById(R.id.datepicker);
        datePicker.setMaxDate(c.getTimeInMillis());
        c.add(Calendar.DAY_OF_MONTH, -304);
        datePicker.setMinDate(c.getTimeInMillis());

        notFinishedCheckbox = (CheckBox) rootView.findViewById(R.id.notFinishedCheckBox);

        Utils.setDatePickerDividerColor(datePicker, ContextCompat.getColor(getActivity().getBaseContext(), R.color.pink));

        return rootView;
    }

    public void saveData() {
        if(!notFinishedCheckbox.isChecked() && ((IntroActivity)getActivity()).getDB() != null) {
            Calendar cal = Calendar.getInstance();
            // Hour, minute and second are zeroed so the stored value marks the start of the picked
            // day in the device's time zone.
            cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);

            // The calendar still carries the current milliseconds, but integer division by 1000
            // drops them, leaving whole seconds.
            long timestamp = cal.getTimeInMillis() / 1000;

            // As on the first day's page, an existing lastDay row is updated, so repeated saves
            // keep a single one.
            Cursor c = ((IntroActivity)getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE " +
                    "type='lastDay'", null);

            if(c.getCount() == 0) {
                ((IntroActivity)getActivity()).getDB().execSQL("INSERT INTO Days (date, type) VALUES ('" + timestamp +"', 'lastDay')");
            } else {
                ((IntroActivity)getActivity()).getDB().execSQL("UPDATE Days SET date = ? WHERE type='lastDay'", new Object[]{timestamp});
            }

            c.close();
        }

    }

}
