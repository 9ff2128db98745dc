package com.braravia.calendariomenstrual.adapterItems;

//class for items in the Material navigation drawer ListView
public class NavItem {
    /**
     * Must be a drawable resource id, because the adapter passes it straight to setImageResource.
     */
    public int icon;
    public String name;

    public NavItem(int icon, String name){
        this.icon = icon;
        this.name = name;
    }
}
