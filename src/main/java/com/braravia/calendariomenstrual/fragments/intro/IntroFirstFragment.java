/*
 * Opening intro page that only inflates a fixed layout; it has no fields and no saveData method,
 * so it stores nothing.
 */
package com.braravia.calendariomenstrual.fragments.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rewsat.mydays.R;

public class IntroFirstFragment extends Fragment {

    public IntroFirstFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate(R.layout.fragment_intro_first, container, false);
    }

}
