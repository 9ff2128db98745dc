package com.braravia.calendariomenstrual.adapterItems;

import java.util.Date;

/**
 * Class that represents each item and header of the NoteFragment item list
 * @see com.braravia.calendariomenstrual.adapters.NoteItemAdapter
 * @see com.braravia.calendariomenstrual.fragments.NoteFragment
 */
public class NoteItem {
    public Long dateMillis; //note date in milliseconds
    public String name; //note text
    public Date date; //note date
    /**
     * Header items still need a real date, since the adapter formats their month and year from
     * dateMillis.
     */
    public boolean isHeader = false; //determines whether the item is a header to the Adapter

    public NoteItem(String name, Date date, boolean isHeader){
        this.name = name;
        this.date = date;
        // The date must not be null: getTime() is read here, so a null date throws before the item
        // exists.
        this.dateMillis = date.getTime();
        this.isHeader = isHeader;
    }

}
