// Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.components.Legend): the chart's legend;
// this stand-in draws none.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
