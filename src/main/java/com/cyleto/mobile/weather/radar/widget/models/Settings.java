/*
 * Serializable display and notification flags. Every flag defaults to false except isDistanceKm,
 * which starts true.
 */
package com.cyleto.mobile.weather.radar.widget.models;

import java.io.Serializable;

public class Settings implements Serializable{
	public boolean isTimeFormat12 = false;
	public boolean isTemperatureF = false;
	public boolean isDistanceKm = true;
	public boolean isLockScreen = false;
	public boolean isDailyNotification = false;
	public boolean isOngoingNotification = false;
}
