/*
 * Holds the chosen temperature and wind-speed units as strings, defaulting to "C" and "Kmh", the
 * name WindSpeed.Kmh.toString() returns.
 */
package com.cyleto.mobile.weather.radar.widget.models;

public class AppSettings {
	public String temperature = "C";
	public String windSpeed = WindSpeed.Kmh.toString();

	public AppSettings() {
	}

	public AppSettings(String temperature, String windSpeed) {
		this.temperature = temperature;
		this.windSpeed = windSpeed;
	}

}
