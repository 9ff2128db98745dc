/*
 * Handles taps on NoteFragment's list: a note row reloads that date's text, opens it for editing
 * in the fragment's shared noteLayout, and saves changes back to the Notes table, while header
 * rows are ignored. It reads the fragment's noteItems by tap position, so that list must match the
 * adapter order. Dismissing the dialog asks MainActivity to refresh fragment 2.
 */
package com.braravia.calendariomenstrual.fragments;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.MenstruacionApplication;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.braravia.calendariomenstrual.adapterItems.NoteItem;
import com.rewsat.mydays.R;

import java.text.DateFormat;
import java.util.Date;

class NoteItemClickListener implements AdapterView.OnItemClickListener {

    final NoteFragment noteFragment;

    NoteItemClickListener(NoteFragment nFrag) {
        noteFragment = nFrag;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long rowId) {

        // Month header rows have no note behind them, so a tap on one does nothing.
        if (!((NoteItem) noteFragment.noteItems.get(position)).isHeader) {

            // The note's date is turned into whole seconds, the key used by the Notes table.
            final long unix = ((NoteItem) noteFragment.noteItems.get(position)).date.getTime() / 1000;

            // The text is reloaded from the database rather than taken from the list item, so the
            // dialog shows the stored content; if no row exists, it opens empty.
            Cursor tempCrs = ((MainActivity) noteFragment.getActivity()).getDB().rawQuery("SELECT content FROM Notes WHERE date='" + unix + "'", null);

            String content = "";
            if (tempCrs.moveToFirst())
                content = tempCrs.getString(0);
            tempCrs.close();

            DateFormat dateFormat = MenstruacionApplication.getDateFormat();

            final EditText text = (EditText) noteFragment.noteLayout.findViewById(R.id.text);
            text.setText(content);
            // Puts the cursor after the loaded text in the shared EditText.
            text.setSelection(content.length());

            new MaterialDialog.Builder(noteFragment.getActivity())
                    .title(noteFragment.getString(R.string.note_day_title) + " " + dateFormat.format(new Date(((NoteItem) noteFragment.noteItems.get(position)).dateMillis)))
                    .customView(noteFragment.noteLayout, true)
                    .positiveText(noteFragment.getString(R.string.save))
                    .negativeText(noteFragment.getString(R.string.cancel))
                    .cancelable(false)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Refreshes fragment 2 after either button; a NullPointerException
                            // from a detached fragment is swallowed.
                            try {
                                ((MainActivity) noteFragment.getActivity()).refreshFragments(2);
                            } catch (NullPointerException ignored) {
                            }
                        }
                    })
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            try {
                                Cursor tempCrs = ((MainActivity) noteFragment.getActivity()).getDB().rawQuery("SELECT content FROM Notes WHERE date='" + unix + "'", null);

                                // Only an existing row is updated and nothing is inserted, so a
                                // note deleted in the meantime is not saved again; with no length
                                // check, saving empty text stores an empty note.
                                if (tempCrs.moveToFirst())
                                    ((MainActivity) noteFragment.getActivity()).getDB().execSQL("UPDATE Notes SET content=? WHERE date=?", new String[]{text.getText().toString(), String.valueOf(unix)});

                                tempCrs.close();
                            } catch (Exception e) {
                                // A database error is only printed; the dialog still closes and
                                // refreshes.
                                e.printStackTrace();
                            }
                        }
                    }).show();

        }
    }
}
