// Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.components.Description): the chart's
// description text; this stand-in draws none.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
