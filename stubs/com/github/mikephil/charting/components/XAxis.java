/* Stand-in for MPAndroidChart 2.x (not served): keeps what it is given, draws nothing. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
