/*
 * Pressure units, each carrying its unit string. getList formats each constant through
 * WeatherUtils.formatUnit in declaration order: mmHg, inHg, hPa, mbar.
 */
package com.cyleto.mobile.weather.radar.widget.models;

import android.content.Context;

import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {
	mmHg("mmHg"), inHg("inHg"), hPa("hPa"), mbar("mbar");
	protected String value;

	public String getValue() {
		return value;
	}

	private Pressure(String value) {
		this.value = value;
	}

	/**
	 * Index i matches values()[i]; for example, index 2 maps back to hPa.
	 */
	public static List<String> getList(Context context) {
		List<String> list = new ArrayList<>();
		for (Pressure pressure : Pressure.values()) {
			list.add(WeatherUtils.formatUnit(context, pressure));
		}
		return list;
	}
}
