/* Stand-in for MPAndroidChart 2.x (not served): keeps what it is given, draws nothing. */
package com.github.mikephil.charting.components;

public abstract class AxisBase {

    private boolean enabled = true;
    private float textSize;
    private int textColor;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
