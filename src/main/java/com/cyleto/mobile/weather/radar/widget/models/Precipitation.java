/*
 * Precipitation units, each carrying a short unit string. getList formats every constant through
 * WeatherUtils.formatUnit in declaration order, giving mm first, then in.
 */
package com.cyleto.mobile.weather.radar.widget.models;

import android.content.Context;

import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {
	mm("mm"), in("in");
	protected String value;

	public String getValue() {
		return value;
	}

	private Precipitation(String value) {
		this.value = value;
	}

	/**
	 * Index i of the returned list corresponds to values()[i], so a position picked from it maps
	 * back to a constant.
	 */
	public static List<String> getList(Context context) {
		List<String> list = new ArrayList<>();
		for (Precipitation precipitation : Precipitation.values()) {
			list.add(WeatherUtils.formatUnit(context, precipitation));
		}
		return list;
	}
}
