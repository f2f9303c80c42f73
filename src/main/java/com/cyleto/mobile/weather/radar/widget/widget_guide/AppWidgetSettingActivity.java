/*
 * Screen for widget display settings. Three switches read their start state from WidgetSettings
 * and write each change straight back, and a row opens an opacity fragment inside the same
 * activity. onCreate binds the layout's views, then restores the switches and the dark-background
 * look from storage. The toolbar title follows the fragment back stack: it changes when the
 * opacity fragment is pushed and is reset when Back is pressed while an entry remains. On each
 * resume, a banner ad is loaded into its container when ads are enabled.
 */
package com.cyleto.mobile.weather.radar.widget.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.AppConfig;
import com.cyleto.mobile.weather.radar.widget.format.AdLoader;
import com.cyleto.mobile.weather.radar.widget.format.FragmentNavigator;
import com.cyleto.mobile.weather.radar.widget.format.LocaleContextHelper;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.weather.AdConstants;
import com.cyleto.mobile.weather.radar.widget.widgets.WidgetSettings;
import com.utility.SharedPreference;

public class AppWidgetSettingActivity extends AppCompatActivity {
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.switch_show_setting_on_widget)
  SwitchCompat switchShowSettingOnWidget;
  @BindView(R.id.switch_open_calendar)
  SwitchCompat switchOpenCalendar;
  @BindView(R.id.switch_open_alarm)
  SwitchCompat switchOpenAlarm;
  @BindView(R.id.fr_ads_container)
  FrameLayout frAdsContainer;
  @BindView(R.id.iv_dark_background)
  ImageView ivDarkBackground;
  @BindView(R.id.iv_arrow_widget_opacity)
  AppCompatImageView ivArrowWidgetOpacity;
  @BindView(R.id.tv_change_opacity)
  TextView tvChangeOpacity;
  @BindView(R.id.tv_show_setting_option)
  TextView tvShowSettingOption;
  @BindView(R.id.tv_open_calendar)
  TextView tvOpenCalendar;
  @BindView(R.id.tv_open_alarm)
  TextView tvOpenAlarm;

  @Override
  protected void attachBaseContext(Context newBase) {
    // Every resource lookup of this activity goes through the context returned by
    // LocaleContextHelper.applyLocale, because it is attached before onCreate runs.
    super.attachBaseContext(LocaleContextHelper.applyLocale(newBase));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_widget_settings);
    // Binding must come after setContentView, since it looks up views in the content just set, and
    // before any use of toolbar or the switches.
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The switch listeners are already attached at this point, so restoring a checked value fires
    // them. The stored value is written back unchanged, and for the first switch the widgets are
    // also refreshed.
    updateSwitchStates();
    updateDarkBackground();
  }

  public void updateDarkBackground() {
    // A missing preference counts as false, so the dark image stays hidden by default.
    boolean isBackgroundEnabled = SharedPreference.getBoolean(this, "KEY_DARK_BACKGROUND_ENABLE", false);
    if (!isBackgroundEnabled) {
      ivDarkBackground.setVisibility(View.GONE);
    } else {
      ivDarkBackground.setVisibility(View.VISIBLE);
      // The labels and the arrow turn white only in this branch; the other branch leaves their
      // colours as they are.
      tvChangeOpacity.setTextColor(Color.WHITE);
      tvShowSettingOption.setTextColor(Color.WHITE);
      tvOpenCalendar.setTextColor(Color.WHITE);
      tvOpenAlarm.setTextColor(Color.WHITE);
      ivArrowWidgetOpacity.setImageResource(R.drawable.ic_arrow_right_white_24dp);
    }
  }

  public void updateSwitchStates() {
    switchShowSettingOnWidget.setChecked(WidgetSettings.getShowSettingOnWidget(this));
    switchOpenCalendar.setChecked(WidgetSettings.getOpenCalendarWhenClickDate(this));
    switchOpenAlarm.setChecked(WidgetSettings.getOpenAlarmWhenClickTime(this));
  }

  @OnClick(R.id.rl_change_opacity)
  void onChangeOpacity() {
    // The title changes before the fragment is shown; onBackPressed puts the settings title back.
    getSupportActionBar().setTitle(R.string.lbl_change_opacity);
    FragmentNavigator.replaceFragment(ChangeOpacityFragment.newInstance(),
        true, "ChangeOpacityFragment",
        getSupportFragmentManager(), R.id.fragment_container);
  }

  @OnCheckedChanged(R.id.switch_show_setting_on_widget)
  void onCheckedChangeShowSetting(CompoundButton compoundButton, boolean isChecked) {
    WidgetSettings.setShowSettingOnWidget(this, isChecked);
    // Only this switch refreshes the placed widgets at once; the other two switches only store
    // their value.
    WeatherUtils.refreshWidgets(this);
  }

  @OnCheckedChanged(R.id.switch_open_calendar)
  void onCheckedChangeOpenCalendar(CompoundButton compoundButton, boolean isChecked) {
    WidgetSettings.setOpenCalendarWhenClickDate(this, isChecked);
  }

  @OnCheckedChanged(R.id.switch_open_alarm)
  void onCheckedChangeOpenAlarm(CompoundButton compoundButton, boolean isChecked) {
    WidgetSettings.setOpenAlarmWhenClickTime(this, isChecked);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This runs on every resume, so coming back to the screen requests the banner from AdLoader
    // again.
    if (AppConfig.adsEnabled) {
      AdLoader.loadAd(frAdsContainer, AdConstants.bannerAdUnitId);
    }
  }

  @Override
  public void onBackPressed() {
    // While a back stack entry remains, the title is reset to the settings title before super pops
    // the entry. With no entry, super finishes the activity as usual.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportActionBar().setTitle(R.string.lbl_widget_settings);
    }
    super.onBackPressed();
  }

  @Override
  public boolean onSupportNavigateUp() {
    // The toolbar up arrow behaves like Back: it restores the title or leaves the screen.
    onBackPressed();
    return super.onSupportNavigateUp();
  }
}
