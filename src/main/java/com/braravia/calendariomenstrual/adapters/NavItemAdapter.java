package com.braravia.calendariomenstrual.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravia.calendariomenstrual.adapterItems.NavItem;
import com.rewsat.mydays.R;

//ArrayAdapter for items in the navigation drawer's ListView
public class NavItemAdapter extends ArrayAdapter{
    int layoutResourceId; //layout/xml matching the item element
    Context mContext; //the related activity's Context
    NavItem[] data = null; //local items array

    /**
     * The context must be an Activity, because getView casts it to Activity to get the layout
     * inflater.
     */
    public NavItemAdapter(Context mContext, int layoutResourceId, NavItem[] data){
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //converts the item xml to an actual View
        View listItem = ((Activity)mContext).getLayoutInflater().inflate(layoutResourceId, parent, false);

        //view elements
        ImageView imageViewIcon = (ImageView) listItem.findViewById(R.id.imageViewIcon);
        // The layout must contain both imageViewIcon and textViewName, or the setters below throw
        // on null.
        TextView textViewName = (TextView) listItem.findViewById(R.id.textViewName);
        //current NavItem that will be used
        NavItem item = data[position];
        //sets the view elements to the returned NavItem's icon and name
        imageViewIcon.setImageResource(item.icon);
        textViewName.setText(item.name);

        // A fresh view is inflated on each call, so convertView is never reused.
        return listItem;
    }
}
