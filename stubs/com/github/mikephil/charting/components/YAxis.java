// Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.components.YAxis): a y axis of the
// chart; the left one's range places the line vertically.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
