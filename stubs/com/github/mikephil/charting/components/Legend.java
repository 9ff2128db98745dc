/* Stand-in for MPAndroidChart 2.x (not served): keeps what it is given, draws nothing. */
package com.github.mikephil.charting.components;

public class Legend {

    /**
     * MPAndroidChart offers more positions than these.
     */
    public enum LegendPosition {
        BELOW_CHART_LEFT, BELOW_CHART_CENTER, BELOW_CHART_RIGHT
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private float textSize;
    private int textColor;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
