/*
 * Bar chart entry: the constructor sets only progress, tempMin and tempMax, leaving progressMax,
 * min and max at zero until assigned directly.
 */
package com.cyleto.mobile.weather.radar.widget.models;

public class BarChartItem {
	public int progress = 0;
	public int progressMax = 0;
	public int min = 0;
	public int max = 0;
	public int tempMin = 0;
	public int tempMax = 0;

	public BarChartItem(int progress, int tempMin, int tempMax) {
		this.progress = progress;
		this.tempMin = tempMin;
		this.tempMax = tempMax;
	}

}
