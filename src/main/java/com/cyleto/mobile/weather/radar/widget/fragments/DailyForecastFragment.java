/*
 * Shows a list of daily forecasts that arrive through the fragment arguments. It sits under a
 * toolbar that becomes the activity's action bar, with a bottom banner and an optional dark
 * overlay. onCreateView inflates the layout and then calls initViews. initViews reads the
 * arguments, copies the days into the item list and binds a WeatherDetailsAdapter to the ListView.
 * Each unit-change callback rebuilds the adapter over the same items, so the current
 * isFahrenheit() and is12HourFormat() values are passed in again.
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
import com.cyleto.mobile.weather.radar.widget.weather.AdConstants;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class DailyForecastFragment extends BaseFragment {

	private Toolbar toolbar;
	private TextView addressNameView;
	private ImageView darkBackgroundView;
	private LinearLayout bannerBottom;
	private WeatherDetailsAdapter adapter;
	/**
	 * The adapter is handed this list instance, and copyDaysToItems refills it from days in place.
	 */
	private ArrayList<Object> items = new ArrayList<>();
	private ArrayList<DataDay> days = new ArrayList<>();
	private int offset = 0;

	private ListView listView;

	private String timeZone;
	private String addressName;
	private View rootView;

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_list_day, container, false);
		// The shared counter goes up on every onCreateView call, including each time the view is
		// recreated.
		AdConstants.fragmentViewCount++;
		initViews();
		return rootView;
	}

	/**
	 * Clearing first means a repeat call does not duplicate days; days must be non-null here, or
	 * addAll throws a NullPointerException.
	 */
	private void copyDaysToItems() {
		items.clear();
		items.addAll(days);
	}

	private void initViews() {
		toolbar = rootView.findViewById(R.id.toolbar_daily);
		addressNameView = rootView.findViewById(R.id.tv_address_name);
		listView = rootView.findViewById(R.id.lvDay);
		bannerBottom = rootView
				.findViewById(R.id.ll_banner_bottom);
		darkBackgroundView = rootView
				.findViewById(R.id.iv_dark_background);

		((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
		((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		applyBannerStyle();

		// Arguments must be non-null, and KEY_DAY must hold an ArrayList of DataDay. That cast is
		// unchecked, so a wrong element type only fails later, when an element is read.
		Bundle arguments = getArguments();
		days = (ArrayList<DataDay>) arguments.getSerializable("KEY_DAY");
		// getInt yields 0 when KEY_OFFSET is absent.
		offset = arguments.getInt("KEY_OFFSET");
		timeZone = arguments.getString("KEY_TIMEZONE");

		addressName = arguments.getString("KEY_ADDRESS_NAME");
		addressNameView.setText(addressName);
		copyDaysToItems();

		adapter = new WeatherDetailsAdapter(getActivity(), null, items, timeZone,
				offset, AdConstants.dailyListConfig, isFahrenheit(), is12HourFormat());
		listView.setAdapter(adapter);

		// With zero days the list is hidden and the hosting activity switches to the
		// search-location background instead.
		if (items.size() == 0) {
			listView.setVisibility(View.GONE);
			mainActivity
					.setBackgroundResourceAndHide(R.drawable.bg_search_location);
		} else {
			listView.setVisibility(View.VISIBLE);
		}

		adapter.notifyDataSetChanged();
		updateDarkBackground();
	}

	/**
	 * The overlay shows only when the stored flag is true; an unset flag reads as false and hides
	 * it.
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
		// Builds a new adapter over the same items rather than reusing the old one, so a changed
		// isFahrenheit() or is12HourFormat() is picked up.
		adapter = new WeatherDetailsAdapter(getActivity(), null, items, timeZone,
				offset, AdConstants.dailyListConfig, isFahrenheit(), is12HourFormat());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The adapter is rebuilt exactly as for a temperature change, so the list is re-bound with the
	 * current settings.
	 */
	@Override
	public void onWindUnitChanged() {
		super.onWindUnitChanged();
		adapter = new WeatherDetailsAdapter(getActivity(), null, items, timeZone,
				offset, AdConstants.dailyListConfig, isFahrenheit(), is12HourFormat());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

}
