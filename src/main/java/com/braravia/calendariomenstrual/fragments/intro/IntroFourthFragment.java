/*
 * Intro page where the user picks the first day of their last period, from today back to 304 days
 * earlier, and stores it in the Days table as the firstDay row. onCreateView must run before
 * saveData, which converts the picked date to seconds since the epoch at local midnight and either
 * inserts a firstDay row or overwrites the date of the existing one.
 */
package com.braravia.calendariomenstrual.fragments.intro;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.braravia.calendariomenstrual.Utils;
import com.braravia.calendariomenstrual.activities.IntroActivity;
import com.rewsat.mydays.R;

import java.util.Calendar;

public class IntroFourthFragment extends Fragment {
    DatePicker datePicker;
    public IntroFourthFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View rootView = inflater.inflate(R.layout.fragment_intro_fourth, container, false);

        Calendar c = Calendar.getInstance();

        // Selectable range: from 304 days ago up to today
        datePicker = (DatePicker) rootView.findViewById(R.id.datepicker);
        datePicker.setMaxDate(c.getTimeInMillis());
        // Moving back by calendar days keeps the current wall-clock time, so the earliest
        // selectable day is exactly 304 days before today.
        c.add(Calendar.DAY_OF_MONTH, -304);
        datePicker.setMinDate(c.getTimeInMillis());

        Utils.setDatePickerDividerColor(datePicker, ContextCompat.getColor(getActivity().getBaseContext(), R.color.pink));

        return rootView;
    }

    public void saveData() {
        if(((IntroActivity)getActivity()).getDB() != null) {
            Calendar cal = Calendar.getInstance();
            cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);

            long timestamp = cal.getTimeInMillis() / 1000;

            Cursor c = ((IntroActivity)getActivity()).getDB().rawQuery("SELECT date FROM Days WHERE " +
                    "type='firstDay'", null);

            // No firstDay row means this is the first save, so one is inserted; later saves
            // overwrite the date instead of adding rows.
            if(c.getCount() == 0) {
                ((IntroActivity)getActivity()).getDB().execSQL("INSERT INTO Days (date, type) VALUES ('" + timestamp +"', 'firstDay')");
            } else {
                ((IntroActivity)getActivity()).getDB().execSQL("UPDATE Days SET date = '" + timestamp + "' WHERE type='firstDay'");
            }

            c.close();
        }
    }
}
