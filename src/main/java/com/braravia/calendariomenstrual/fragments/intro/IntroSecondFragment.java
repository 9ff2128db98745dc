/*
 * Intro page that asks for the usual cycle length in days through a number picker and stores it in
 * the Params table under the cycleDuration key. The picker is built in onCreateView and read in
 * saveData, which inserts the row the first time and updates it afterwards.
 */
package com.braravia.calendariomenstrual.fragments.intro;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.braravia.calendariomenstrual.Utils;
import com.braravia.calendariomenstrual.activities.IntroActivity;
import com.rewsat.mydays.R;

public class IntroSecondFragment extends Fragment {
    NumberPicker numberPicker;

    public IntroSecondFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        final View rootView = getLayoutInflater(null).inflate(R.layout.fragment_intro_second, container, false);

        numberPicker = (NumberPicker) rootView.findViewById(R.id.numberPicker);
        // Values run from 20 to 45 days and start at 28; with wrapping off, scrolling past 45
        // stops there instead of jumping back to 20.
        numberPicker.setMinValue(20);
        numberPicker.setMaxValue(45);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(28);

        Utils.setNumberPickerDividerColor(numberPicker, ContextCompat.getColor(getActivity().getBaseContext(), R.color.pink));

        return rootView;
    }

    public void saveData() {
        if(((IntroActivity)getActivity()).getDB() != null) {
            Cursor c = ((IntroActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE " +
                    "key='cycleDuration'", null);

            // An empty result means no cycleDuration row exists yet; otherwise every row with that
            // key gets the new value.
            if(c.getCount() == 0) {
                ((IntroActivity)getActivity()).getDB().execSQL("INSERT INTO Params (key, value) VALUES ('cycleDuration', '" + numberPicker.getValue() +
                        "')");
            } else {
                ((IntroActivity)getActivity()).getDB().execSQL("UPDATE Params SET value = '" + numberPicker.getValue() + "' WHERE key='cycleDuration'");
            }

            // The cursor is only used for its row count, so it can be closed once the write is
            // done.
            c.close();
        }

    }
}
