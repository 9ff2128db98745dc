package com.braravia.calendariomenstrual.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.braravia.calendariomenstrual.fragments.CalendarFragment;
import com.braravia.calendariomenstrual.fragments.ConfigurationFragment;
import com.braravia.calendariomenstrual.fragments.DashboardFragment;
import com.braravia.calendariomenstrual.fragments.NoteFragment;

//Adapter for the ViewPager that will hold fragments; uses FragmentStatePagerAdapter to retain state
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Positions index this array directly, so it must hold at least NumbOfTabs entries.
     */
    CharSequence Titles[];
    int NumbOfTabs;

    //Build a ViewPager adapter with FragmentManager, CharSequence array and tab count as arguments
    public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        // FragmentStatePagerAdapter destroys fragments that go off screen and keeps only their
        // saved state.
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }

    //Returns current Fragment depending on the position
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Only positions 0 to 3 create a fragment; any other position returns null.
        switch(position){
                case 0:
                    fragment = new DashboardFragment();
                break;
                case 1:
                    fragment = new CalendarFragment();
                break;
                case 2:
                    fragment = new NoteFragment();
                break;
                case 3:
                    fragment = new ConfigurationFragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        //gets page title from the given titles array
        return Titles[position];
    }

    @Override
    public int getCount() {
        // The count comes straight from the constructor and should not exceed 4, because getItem
        // returns null for any position past 3.
        return NumbOfTabs;
    }
}
