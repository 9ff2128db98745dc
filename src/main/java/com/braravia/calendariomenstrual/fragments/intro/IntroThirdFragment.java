/*
 * Intro page that asks how many days a period lasts and stores the answer in Params under
 * periodDuration. saveData reads the picker created in onCreateView, so the view must exist first;
 * it inserts the row on the first save and updates it on later ones.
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

public class IntroThirdFragment extends Fragment {
    NumberPicker numberPicker;

    public IntroThirdFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View rootView = inflater.inflate(R.layout.fragment_intro_third, container, false);

        numberPicker = (NumberPicker) rootView.findViewById(R.id.numberPicker);
        // Range is 2 to 10 days with 4 preselected; wrapping is off, so the wheel stops at either
        // end, and moving past 10 stays at 10.
        numberPicker.setMinValue(2);
        numberPicker.setMaxValue(10);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(4);

        Utils.setNumberPickerDividerColor(numberPicker, ContextCompat.getColor(getActivity().getBaseContext(), R.color.pink));

        return rootView;
    }

    public void saveData() {
        Cursor c = ((IntroActivity)getActivity()).getDB().rawQuery("SELECT value FROM Params WHERE " +
                "key='periodDuration'", null);

        // An empty result means no periodDuration row exists yet, so one is inserted; otherwise
        // its value is replaced.
        if(c.getCount() == 0) {
            ((IntroActivity)getActivity()).getDB().execSQL("INSERT INTO Params (key, value) VALUES ('periodDuration', '" + numberPicker.getValue() +
                    "')");
        } else {
            ((IntroActivity)getActivity()).getDB().execSQL("UPDATE Params SET value = '" + numberPicker.getValue() + "' WHERE key='periodDuration'");
        }

        c.close();
    }

}
