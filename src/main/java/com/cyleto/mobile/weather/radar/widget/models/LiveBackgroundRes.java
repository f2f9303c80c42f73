/*
 * Mutable pair of int resource ids, one for a color background and one for a video background.
 * Both are set by the constructor and can be replaced later through the setters. No checks are
 * made, so any id, including zero, is stored as given.
 */
package com.cyleto.mobile.weather.radar.widget.models;

public class LiveBackgroundRes {

	private int colorBackgroundRes;
	private int videoBackgroundRes;
	
	public LiveBackgroundRes(int colorBackgroundRes, int videoBackgroundRes) {
		this.colorBackgroundRes = colorBackgroundRes;
		this.videoBackgroundRes = videoBackgroundRes;
	}

	public int getColorBackgroundRes() {
		return colorBackgroundRes;
	}

	public void setColorBackgroundRes(int colorBackgroundRes) {
		this.colorBackgroundRes = colorBackgroundRes;
	}

	public int getVideoBackgroundRes() {
		return videoBackgroundRes;
	}

	public void setVideoBackgroundRes(int videoBackgroundRes) {
		this.videoBackgroundRes = videoBackgroundRes;
	}
}
