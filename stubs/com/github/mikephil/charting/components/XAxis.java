// Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.components.XAxis): the chart's x axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
