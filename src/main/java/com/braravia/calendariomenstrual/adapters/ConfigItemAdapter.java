package com.braravia.calendariomenstrual.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braravia.calendariomenstrual.adapterItems.ConfigItem;
import com.rewsat.mydays.R;

/**
 * ArrayAdapter for items in the ConfigurationFragment ListView
 * @see ConfigurationFragment
 */
public class ConfigItemAdapter extends ArrayAdapter{
    private int layoutResourceId; //layout/xml matching the item element
    private Context mContext; //the related activity's Context
    private ConfigItem[] data = null; //local items array

    /**
     * The adapter keeps its own reference to the array, so getView reads items by position from
     * the array that was passed in.
     */
    public ConfigItemAdapter(Context mContext, int layoutResourceId, ConfigItem[] data){
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    /**
     * A single item element
     * @param position item position in the ListView
     * @param convertView old view (not reused)
     * @param parent parent ViewGroup
     * @return row - newly inflated item element
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //converts the item xml to an actual View
        View row = ((Activity)mContext).getLayoutInflater().inflate(layoutResourceId, parent, false);
        //current ConfigItem that will be used
        ConfigItem item = data[position];

        //item name and value
        TextView elementValue = (TextView) row.findViewById(R.id.elementValue);
        // Both ids must exist in the inflated layout, or findViewById returns null and setText
        // throws.
        TextView elementName = (TextView) row.findViewById(R.id.elementName);

        //sets the UI element content to the returned ConfigItem's name and value
        elementName.setText(item.name);
        elementValue.setText(item.value);

        // A new row is inflated on every call because convertView is ignored, so rows are never
        // recycled.
        return row;
    }
}
