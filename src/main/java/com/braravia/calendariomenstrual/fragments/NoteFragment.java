/*
 * Lists every stored note newest first, grouped under month header rows, in a ListView placed
 * inside a ScrollView. onCreateView rebuilds noteItems from the Notes table, wraps them in
 * NoteItemAdapter, and stretches the list to its full content height so the ScrollView does the
 * scrolling. noteItems and noteLayout are read by NoteItemClickListener, which maps a tapped
 * position back into noteItems, so the list must stay in adapter order. With no notes, the list
 * card is hidden and an empty-list warning is shown.
 */
package com.braravia.calendariomenstrual.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.braravia.calendariomenstrual.MenstruacionApplication;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.braravia.calendariomenstrual.adapterItems.NoteItem;
import com.braravia.calendariomenstrual.adapters.NoteItemAdapter;
import com.rewsat.mydays.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoteFragment extends Fragment {

    /**
     * Holds header rows and note rows in display order; positions from list taps index straight
     * into it.
     */
    List noteItems = new ArrayList();
    NoteItemAdapter noteAdapter;
    ListView noteList;
    LinearLayout noteLayout;

    /**
     * Sums the measured height of each row, created by the adapter and measured with unspecified
     * size, and adds one divider between each pair of rows. For example, three 100 px rows with a
     * 2 px divider give 304 px. A null adapter leaves the height unchanged.
     */
    public void justifyListViewHeightBasedOnChildren(ListView listView) {

        ListAdapter adapter = listView.getAdapter();

        if (adapter == null)
            return;
        ViewGroup vg = listView;
        int totalHeight = 0;

        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, vg);
            listItem.measure(0, 0);

            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams par = listView.getLayoutParams();
        par.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(par);
        listView.requestLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView rootView = (ScrollView) inflater.inflate(R.layout.fragment_note, container, false);
        noteLayout = (LinearLayout) inflater.inflate(R.layout.dialog_day_note, rootView, false);
        // A view built again on this instance lists the notes afresh
        noteItems.clear();

        // Descending date order puts the newest note first and keeps each month's notes together,
        // so one header per month is enough.
        Cursor dbCursor = ((MainActivity) getActivity()).getDB().rawQuery("SELECT content, date FROM Notes ORDER BY date DESC", null);
        // The first row gets a header through isFirst(), so this starting value only gives later
        // comparisons something to compare against.
        Date last = new Date();
        Calendar curDate = Calendar.getInstance();
        Calendar prevDate = Calendar.getInstance();

        if (dbCursor.getCount() > 0) {

            dbCursor.moveToFirst();

            while (!dbCursor.isAfterLast()) {
                Date next = new Date(dbCursor.getLong(1) * 1000);
                curDate.setTime(next);
                prevDate.setTime(last);
                // Insert a header row whenever the month changes
                if (dbCursor.isFirst() || curDate.get(Calendar.MONTH) != prevDate.get(Calendar.MONTH)
                        || curDate.get(Calendar.YEAR) != prevDate.get(Calendar.YEAR))
                    noteItems.add(new NoteItem("f", next, true));
                noteItems.add(new NoteItem(dbCursor.getString(0), next, false));
                dbCursor.moveToNext();
                // The next row is compared with this one to detect a change of month or year.
                last = next;
            }
        } else {
            ((CardView) rootView.findViewById(R.id.noteListCard)).setVisibility(View.GONE);
            ((RelativeLayout) rootView.findViewById(R.id.emptyNoteListWarning)).setVisibility(View.VISIBLE);
        }
        dbCursor.close();

        // The adapter takes an array, so the list is copied in the same order the click listener
        // relies on.
        NoteItem[] aux = (NoteItem[]) noteItems.toArray(new NoteItem[noteItems.size()]);

        DateFormat dateFormat = MenstruacionApplication.getDateFormat();

        noteAdapter = new NoteItemAdapter(getActivity(), R.layout.note_item_row, aux, dateFormat);

        noteList = (ListView) (rootView.findViewById(R.id.noteList));
        noteList.setAdapter(noteAdapter);

        justifyListViewHeightBasedOnChildren(noteList);

        noteList.requestLayout();

        noteList.setOnItemClickListener(new NoteItemClickListener(NoteFragment.this));

        return rootView;
    }
}
