/*
 * Static helpers for three jobs: reading a public static field of the app's generated BuildConfig
 * class by name through reflection, recoloring the spinner wheels of a DatePicker or NumberPicker
 * by walking their child views and writing private NumberPicker fields, and building a share
 * chooser limited to a few chosen apps. The DatePicker methods find each inner NumberPicker and
 * either pass it to setNumberPickerDividerColor or recolor its text view directly. Most reflection
 * and cast failures are caught and ignored, so a method then leaves the views unchanged or returns
 * a fallback value instead of throwing.
 */
package com.braravia.calendariomenstrual;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Parcelable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.rewsat.mydays.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Looks up the class named by the package name plus ".BuildConfig" (package a.b gives
     * a.b.BuildConfig) and reads the static field called name. getField sees only public fields. A
     * missing class or field, or a refused read, prints the trace and returns null.
     */
    public static Object getBuildConfigValue(Context context, String name) {
        Object o = null;
        try {
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = clazz.getField(name);
            o = field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Expects the spinner layout: the DatePicker's first child holds a layout whose first three
     * children are NumberPickers, and each one found gets its divider replaced. A null from
     * getChildAt, as for a missing index, skips that level. A child of another type throws
     * ClassCastException, which quietly ends the walk, so pickers already handled keep the new
     * color.
     */
    public static void setDatePickerDividerColor(DatePicker datePicker, int color) {
        try {
            LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);
            if (llFirst != null) {
                LinearLayout llSecond = (LinearLayout) llFirst.getChildAt(0);
                if (llSecond != null) {
                    for (int position = 0; position < 3; position++) {
                        NumberPicker picker = (NumberPicker) llSecond.getChildAt(position);
                        if (picker != null) {
                            Utils.setNumberPickerDividerColor(picker, color);
                        }
                    }
                }
            }
        } catch (ClassCastException e) {
            // ignore
        }
    }

    /**
     * Walks the same two nested layouts as setDatePickerDividerColor, then colors the first child
     * of each NumberPicker, which it expects to be the EditText showing the current value. Unlike
     * setNumberPickerTextColor, it leaves the picker's wheel paint unchanged.
     */
    public static void setDatePickerTextColor(DatePicker datePicker, int color) {
        try {
            LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);
            if (llFirst != null) {
                LinearLayout llSecond = (LinearLayout) llFirst.getChildAt(0);
                if (llSecond != null) {
                    for (int position = 0; position < 3; position++) {
                        NumberPicker picker = (NumberPicker) llSecond.getChildAt(position);
                        if (picker != null) {
                            ((EditText) picker.getChildAt(0)).setTextColor(color);
                        }
                    }
                }
            }
        } catch (ClassCastException e) {
            // ignore
        }
    }

    /**
     * Searches only the fields declared by NumberPicker itself for the private one named
     * mSelectionDivider and replaces its value with a solid ColorDrawable of the given color. When
     * no such field exists, nothing changes.
     */
    public static void setNumberPickerDividerColor(NumberPicker picker, int color) {
        final java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                // The field is private, so access must be opened before set can write it.
                pf.setAccessible(true);
                try {
                    pf.set(picker, new android.graphics.drawable.ColorDrawable(color));
                } catch (IllegalArgumentException ignored) {
                } catch (Resources.NotFoundException ignored) {
                } catch (IllegalAccessException ignored) {
                } catch (ClassCastException ignored) {
                }
                // Field names are unique within a class, so the scan stops at the first match.
                break;
            }

        }
    }

    /**
     * Colors both the value EditText and the private mSelectorWheelPaint, then redraws. Returns
     * true at the first EditText child for which this works, and false when there is no EditText
     * child or every attempt threw.
     */
    public static boolean setNumberPickerTextColor(NumberPicker np, int color) {
        final int count = np.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = np.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    // getClass gives the runtime class, and getDeclaredField does not search
                    // superclasses. A NumberPicker subclass that does not declare this field
                    // therefore ends in NoSuchFieldException and a false result.
                    java.lang.reflect.Field selectorWheelPaintField = np.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((android.graphics.Paint) selectorWheelPaintField.get(np)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    // The paint change only affects later draws, so the view is invalidated to
                    // repaint now.
                    np.invalidate();
                    return true;
                } catch (NoSuchFieldException e) {
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return false;
    }

    /**
     * Builds a plain-text ACTION_SEND intent for every installed activity whose lower-cased
     * package or activity name contains one of three fixed package ids. Each intent is pinned to
     * its package and carries the app name as subject and the share text plus a store link to this
     * package. The first match becomes the chooser's main target and the rest become initial
     * intents, so matches A and B open a chooser on A that also lists B.
     */
    public static Intent share(Context context) {

        // Fallback result: this empty Intent is returned when no activity handles text sharing or
        // the chooser cannot be built.
        Intent shareIntent = new Intent();

        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(
                    sharingIntent, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo resolveInfo : resInfo) {

                    Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShareIntent.setType("text/plain");

                    if (resolveInfo.activityInfo.packageName.toLowerCase().contains("com.twitter.android")
                            || resolveInfo.activityInfo.name.toLowerCase().contains("com.twitter.android")
                            || resolveInfo.activityInfo.packageName.toLowerCase().contains("com.facebook.katana")
                            || resolveInfo.activityInfo.name.toLowerCase().contains("com.facebook.katana")
                            || resolveInfo.activityInfo.packageName.toLowerCase().contains("com.google.android.apps.plus")
                            || resolveInfo.activityInfo.name.toLowerCase().contains("com.google.android.apps.plus")) {

                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                context.getString(R.string.app_name));
                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                context.getString(R.string.social_share_text) + " http://play.google.com/store/apps/details?id="
                                        + context.getPackageName());
                        targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName);
                        targetedShareIntents.add(targetedShareIntent);
                    }
                }

                // When none of the resolved activities matched, remove(0) throws
                // IndexOutOfBoundsException, and the outer catch leaves shareIntent as the empty
                // fallback.
                shareIntent = Intent.createChooser(targetedShareIntents.remove(0), "Compartir");

                try {

                    // EXTRA_INITIAL_INTENTS takes a Parcelable array, so the remaining intents are
                    // converted. When only one activity matched, the array is empty.
                    shareIntent
                            .putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                    targetedShareIntents.toArray(new Parcelable[] {}));
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }

        return shareIntent;
    }
}
