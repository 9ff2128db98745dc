package com.braravia.calendariomenstrual.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braravia.calendariomenstrual.activities.MainActivity;
import com.braravia.calendariomenstrual.adapterItems.NoteItem;
import com.rewsat.mydays.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ArrayAdapter for items in the NoteFragment ListView
 * @see NoteFragment
 */
public class NoteItemAdapter extends ArrayAdapter{
    DateFormat dateFormat; //format for normal item dates
    int layoutResourceId; //layout/xml matching the item element
    Context mContext; //the related activity's Context
    NoteItem[] data = null; //local items array
    /**
     * This formats with the default locale, so month names follow the device language.
     */
    SimpleDateFormat headerDateFormat = new SimpleDateFormat("MMMM yyyy"); //format for header items

    /**
     * The context must be a MainActivity: the delete dialog casts it to reach the database and
     * refresh the fragments.
     */
    public NoteItemAdapter(Context mContext, int layoutResourceId, NoteItem[] data, DateFormat dateFormat){
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
        this.dateFormat = dateFormat;
    }

    /**
     * A single item element
     * @param position item position in the ListView
     * @param view old view (not reused)
     * @param parent parent ViewGroup
     * @return row - newly inflated item element
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        //converts the item xml to an actual View
        View row = ((Activity)mContext).getLayoutInflater().inflate(layoutResourceId, parent, false);
        //current NoteItem that will be used
        final NoteItem item = data[position];

        //item UI elements
        final TextView elementDate = (TextView) row.findViewById(R.id.elementDate);
        final TextView elementNote = (TextView) row.findViewById(R.id.elementSummary);
        final ImageButton deleteButton = (ImageButton) row.findViewById(R.id.deleteButton);

        //if the item is a header type
        if(item.isHeader){
            //makes the header fill its parent
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT, 1);
            row.setLayoutParams(params);

            //Change the look of the header
            elementNote.setText(elementDate.getText());
            elementNote.setTextColor(Color.parseColor("#009688"));
            elementNote.setAllCaps(true);
            elementNote.setTextSize(12);
            // This overwrites the text copied from elementDate just above, so the header only ever
            // shows the month and year.
            elementNote.setText(headerDateFormat.format(new Date(item.dateMillis))); //header represents the month and year of its items
            elementDate.setVisibility(View.GONE); //header doesn't need the date visible
            deleteButton.setVisibility(View.GONE); //nor delete button

            //top margin for every header except the first
            if(position != 0) {
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The 60 here is in pixels, not dp, because setMargins takes raw pixel values.
                params2.setMargins(0, 60, 0, 0);
                elementNote.setLayoutParams(params2);
            }
            row.setMinimumHeight(21); //limits the header height
            row.setBackgroundResource(0); //removes the default background
            // Disabling the row keeps a header from acting like a note, even though its delete
            // button is only hidden and still has a listener.
            row.setEnabled(false);

        //normal item type
        } else {
            // limits the note summary (NoteItem name) to a length of 16, adding ellipsis if more
            String summary = (item.name.length() > 16) ? item.name.substring(0, Math.min(item.name.length(), 16))+"..." : item.name;
            // The text is cut to at most 16 characters before newlines are replaced. For example,
            // a 20-character note becomes its first 16 characters plus "...".
            summary = summary.replace(System.getProperty("line.separator")," "); //replaces newlines for spaces
            elementNote.setText(summary);
            //sets the date using the given format
            elementDate.setText(dateFormat.format(new Date(item.dateMillis)));
        }

        //delete button for the item
        deleteButton.setOnClickListener(new View.OnClickListener() {
            // Every row gets this listener, including headers, but a header's button is hidden, so
            // only normal notes can be deleted.
            @Override
            public void onClick(View row) {
                //deletion confirmation dialog
                new MaterialDialog.Builder(mContext)
                        .title(mContext.getString(R.string.note_delete_from_day_title)+" "+dateFormat.format(new Date(item.dateMillis)))
                        .content(mContext.getString(R.string.note_confirm_delete))
                        .cancelable(false)
                        .positiveText(mContext.getString(R.string.delete))
                        .negativeText(mContext.getString(R.string.cancel))
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            // This runs on any dismissal, whether the user deletes or cancels, so
                            // the notes page is refreshed either way.
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                //tries to refresh the fragments, ignoring a NullPointerException
                                try {
                                    ((MainActivity) mContext).refreshFragments(2);
                                } catch (NullPointerException e) {}
                            }
                        })
                        .callback(new MaterialDialog.ButtonCallback() {
                            // Notes are keyed by date in whole seconds, so dateMillis is divided
                            // by 1000. For example, 1420070400000 ms matches the stored date
                            // 1420070400.
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                //looks up the note stored for this date
                                Cursor c = ((MainActivity) mContext).getDB().rawQuery("SELECT content FROM Notes WHERE date='"+item.dateMillis/1000+"'", null);
                                //if the note exists, delete it
                                if(c.moveToFirst()){
                                    ((MainActivity) mContext).getDB().execSQL("DELETE FROM Notes WHERE date='"+item.dateMillis/1000+"'");
                                    // The toast only appears when a note exists for that date, so
                                    // deleting an already-missing note does nothing and shows no
                                    // message.
                                    Toast.makeText(mContext, mContext.getString(R.string.note_deleted), Toast.LENGTH_SHORT).show();
                                }
                                // The cursor is closed whether or not a row was found.
                                c.close();
                            }
                        }).show();
            }
        });

        return row;
    }
}
