package com.braravia.calendariomenstrual.adapterItems;

/**
 * Class that represents each item of the ConfigurationFragment item list
 * @see com.braravia.calendariomenstrual.adapters.ConfigItemAdapter
 * @see com.braravia.calendariomenstrual.fragments.ConfigurationFragment
 */
public class ConfigItem {
    // UI element values
    public final String name;
    /**
     * Both fields are final, so an item's name and value cannot change after construction;
     * changing a row's text means building a new ConfigItem.
     */
    public final String value;

    public ConfigItem(String itemName, String itemValue) {
        this.name = itemName;
        this.value = itemValue;
    }
}
