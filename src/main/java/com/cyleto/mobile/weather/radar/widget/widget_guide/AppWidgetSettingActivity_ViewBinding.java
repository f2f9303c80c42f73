/*
 * Connects AppWidgetSettingActivity to its layout. Each bound field gets its view by id, the three
 * switches forward checked changes to the activity's handlers, and the opacity row forwards clicks
 * to onChangeOpacity. The views that carry listeners are kept in private fields so that unbind can
 * detach those listeners later. unbind clears every field it set on the activity and every
 * listener it installed, and is valid only once after construction.
 */
package com.cyleto.mobile.weather.radar.widget.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;

public class AppWidgetSettingActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields this binding fills; null after unbind.
   */
  private AppWidgetSettingActivity target;

  /**
   * Views that hold a listener from this binding, kept only so unbind can remove it.
   */
  private View showSettingSwitch;
  private View openCalendarSwitch;
  private View openAlarmSwitch;
  private View changeOpacityRow;

  /**
   * Every lookup is required: a missing id or a wrong view type throws, and the quoted text names
   * the field or method involved.
   */
  public AppWidgetSettingActivity_ViewBinding(AppWidgetSettingActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // One local is reused for each view that both fills a field and gets a listener. castView
    // checks the type after findRequiredView has found the view.
    View view;
    view = Utils.findRequiredView(source, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget' and method 'onCheckedChangeShowSetting'");
    target.switchShowSettingOnWidget = Utils.castView(view, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget'", SwitchCompat.class);
    showSettingSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Passes the button and the new state through unchanged. This fires for setChecked calls
        // made in code too, not only for user taps.
        target.onCheckedChangeShowSetting(button, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_open_calendar, "field 'switchOpenCalendar' and method 'onCheckedChangeOpenCalendar'");
    target.switchOpenCalendar = Utils.castView(view, R.id.switch_open_calendar, "field 'switchOpenCalendar'", SwitchCompat.class);
    openCalendarSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChangeOpenCalendar(button, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_open_alarm, "field 'switchOpenAlarm' and method 'onCheckedChangeOpenAlarm'");
    target.switchOpenAlarm = Utils.castView(view, R.id.switch_open_alarm, "field 'switchOpenAlarm'", SwitchCompat.class);
    openAlarmSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChangeOpenAlarm(button, isChecked);
      }
    });
    // These views only fill fields. They get no listener, so they need no tracking field.
    target.frAdsContainer = Utils.findRequiredViewAsType(source, R.id.fr_ads_container, "field 'frAdsContainer'", FrameLayout.class);
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    target.ivArrowWidgetOpacity = Utils.findRequiredViewAsType(source, R.id.iv_arrow_widget_opacity, "field 'ivArrowWidgetOpacity'", AppCompatImageView.class);
    target.tvChangeOpacity = Utils.findRequiredViewAsType(source, R.id.tv_change_opacity, "field 'tvChangeOpacity'", TextView.class);
    target.tvShowSettingOption = Utils.findRequiredViewAsType(source, R.id.tv_show_setting_option, "field 'tvShowSettingOption'", TextView.class);
    target.tvOpenCalendar = Utils.findRequiredViewAsType(source, R.id.tv_open_calendar, "field 'tvOpenCalendar'", TextView.class);
    target.tvOpenAlarm = Utils.findRequiredViewAsType(source, R.id.tv_open_alarm, "field 'tvOpenAlarm'", TextView.class);
    // The opacity row fills no field; it is looked up only to receive a click listener.
    view = Utils.findRequiredView(source, R.id.rl_change_opacity, "method 'onChangeOpacity'");
    changeOpacityRow = view;
    // DebouncingOnClickListener drops a click that follows another too closely, which stops a
    // quick double tap from calling onChangeOpacity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChangeOpacity();
      }
    });
  }

  @Override
  public void unbind() {
    AppWidgetSettingActivity target = this.target;
    // Copying target into a local and nulling the field first means a second call throws instead
    // of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.switchShowSettingOnWidget = null;
    target.switchOpenCalendar = null;
    target.switchOpenAlarm = null;
    target.frAdsContainer = null;
    target.ivDarkBackground = null;
    target.ivArrowWidgetOpacity = null;
    target.tvChangeOpacity = null;
    target.tvShowSettingOption = null;
    target.tvOpenCalendar = null;
    target.tvOpenAlarm = null;

    ((CompoundButton) showSettingSwitch).setOnCheckedChangeListener(null);
    // Listeners are removed through the stored views rather than the activity fields, because
    // those fields are already null at this point.
    showSettingSwitch = null;
    ((CompoundButton) openCalendarSwitch).setOnCheckedChangeListener(null);
    openCalendarSwitch = null;
    ((CompoundButton) openAlarmSwitch).setOnCheckedChangeListener(null);
    openAlarmSwitch = null;
    // After this, neither the row nor the switches reference this binding or the activity.
    changeOpacityRow.setOnClickListener(null);
    changeOpacityRow = null;
  }
}
