/*
 * Application subclass that holds a lazily created analytics Tracker and a static locale date
 * format. getDateFormat returns null until initialize has been called with a context.
 */
package com.braravia.calendariomenstrual;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.rewsat.mydays.R;

import java.text.DateFormat;

public class MenstruacionApplication extends Application{
    private Tracker tracker;
    private static DateFormat dateFormat;

    public static DateFormat getDateFormat() {
        return dateFormat;
    }

    public static void initialize(Context context) {
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one Tracker. Every later call
     * returns that instance.
     */
    synchronized Tracker getSynchronizedTracker () {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    public Tracker getTracker() {
        return getSynchronizedTracker();
    }
}
