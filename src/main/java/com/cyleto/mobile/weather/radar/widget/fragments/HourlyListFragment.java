/*
 * Shows an hourly forecast list from the fragment arguments, with the first day's moon phase
 * handed to the adapter. The fragment's toolbar becomes the activity's action bar. initViews reads
 * the hourly and daily lists, copies the hours into items and builds a WeatherDetailsAdapter from
 * items and days. A time-format, temperature or wind change rebuilds the adapter the same way, so
 * the current unit and clock settings are passed in. Every build reads days.get(0) as a DataDay,
 * so KEY_DAY must hold a non-empty list whose first element is a DataDay.
 */
package com.cyleto.mobile.weather.radar.widget.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.adapters.WeatherDetailsAdapter;
import com.cyleto.mobile.weather.radar.widget.format.AdLoader;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataDay;
import com.cyleto.mobile.weather.radar.widget.models.weather.DataHour;
import com.cyleto.mobile.weather.radar.widget.weather.AdConstants;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class HourlyListFragment extends BaseFragment {
	private String timeZone;
	private String addressName;
	private Toolbar toolbar;
	private TextView addressNameView;
	private LinearLayout bannerBottom;
	private View rootView;

	private WeatherDetailsAdapter adapter;
	/**
	 * This is the adapter's first list, holding the hours copied from hourly.
	 */
	private ArrayList<Object> items = new ArrayList<>();
	/**
	 * Elements are held as Object, and the first one is cast to DataDay each time the adapter is
	 * built.
	 */
	private ArrayList<Object> days = new ArrayList<>();
	private ArrayList<DataHour> hourly = new ArrayList<>();

	private int offset = 0;

	private ListView listView;

	private TextView hourlyTimeView;
	private ImageView darkBackgroundView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_list_hourly,
				container, false);
		AdConstants.fragmentViewCount++;
		initViews();
		return rootView;
	}

	/**
	 * The adapter is rebuilt so is12HourFormat() is read again, and the moon phase is set once
	 * more on the new instance.
	 */
	@Override
	public void onTimeFormatChanged() {
		super.onTimeFormatChanged();
		adapter = new WeatherDetailsAdapter(getActivity(), items, days, timeZone, offset,
				AdConstants.hourlyListConfig, isFahrenheit(), is12HourFormat());
		adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * If hourly is null, items keeps its earlier contents, which are empty on first use, so the
	 * list ends up hidden below.
	 */
	private void copyHourlyToItems() {
		if (hourly == null)
			return;
		items.clear();
		items.addAll(hourly);
	}

	private void initViews() {
		toolbar = rootView
				.findViewById(R.id.toolbar_hourly);
		addressNameView = rootView
				.findViewById(R.id.tv_address_name);
		hourlyTimeView = rootView
				.findViewById(R.id.tv_hourly_time);
		listView = rootView.findViewById(R.id.lvHour);
		bannerBottom = rootView
				.findViewById(R.id.ll_banner_bottom);
		darkBackgroundView = rootView
				.findViewById(R.id.iv_dark_background);

		((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
		((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		applyBannerStyle();

		Bundle arguments = getArguments();
		// Both casts are unchecked; a wrong element type surfaces only when an element is used.
		hourly = (ArrayList<DataHour>) arguments.getSerializable("KEY_HOURLY");
		days = (ArrayList<Object>) arguments.getSerializable("KEY_DAY");
		// The copy runs before the adapter is built, so the adapter receives the filled items.
		copyHourlyToItems();
		timeZone = arguments.getString("KEY_TIMEZONE");
		offset = arguments.getInt("KEY_OFFSET");
		addressName = arguments.getString("KEY_ADDRESS_NAME");

		addressNameView.setText(addressName);
		hourlyTimeView.setText(getContext().getString(
				R.string.title_hourly_weather));

		adapter = new WeatherDetailsAdapter(getActivity(), items, days, timeZone,
				offset, AdConstants.hourlyListConfig, isFahrenheit(), is12HourFormat());

		// With an empty days list this throws IndexOutOfBoundsException, even when hours exist.
		adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());

		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The check comes after the adapter is set. With zero hours, for example a missing
		// KEY_HOURLY, the list is hidden and the activity swaps to the search-location background.
		if (items.size() == 0) {
			listView.setVisibility(View.GONE);
			mainActivity
					.setBackgroundResourceAndHide(R.drawable.bg_search_location);
		} else {
			listView.setVisibility(View.VISIBLE);
		}

		updateDarkBackground();
	}

	/**
	 * The overlay is visible only when the stored flag is true; it defaults to false.
	 */
	public void updateDarkBackground() {
		if (SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE",
				false) == false)
			darkBackgroundView.setVisibility(View.GONE);
		else
			darkBackgroundView.setVisibility(View.VISIBLE);
	}

	public void applyBannerStyle() {
		AdLoader.loadAd(bannerBottom, AdConstants.bannerConfig);
	}

	@Override
	public void onTemperatureUnitChanged() {
		super.onTemperatureUnitChanged();
		// Rebuilt with the same items and days, so the list reflects them, with the moon phase
		// set as in initViews.
		adapter = new WeatherDetailsAdapter(getActivity(), items, days, timeZone,
				offset, AdConstants.hourlyListConfig, isFahrenheit(), is12HourFormat());
		adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * This repeats the temperature-change rebuild, including the moon phase from days.get(0).
	 */
	@Override
	public void onWindUnitChanged() {
		super.onWindUnitChanged();
		adapter = new WeatherDetailsAdapter(getActivity(), items, days, timeZone,
				offset, AdConstants.hourlyListConfig, isFahrenheit(), is12HourFormat());
		adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
