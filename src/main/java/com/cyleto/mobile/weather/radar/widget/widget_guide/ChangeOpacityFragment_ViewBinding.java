/*
 * Binds ChangeOpacityFragment's four view fields and two click handlers to its layout, and
 * releases them in unbind. Each lookup throws, naming the field or method, if the id is missing or
 * has another type, so the layout must contain every id listed here.
 */
package com.cyleto.mobile.weather.radar.widget.widget_guide;

import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;

public class ChangeOpacityFragment_ViewBinding implements Unbinder {
  private ChangeOpacityFragment target;

  private View btnApplyView;

  private View rlContainerView;

  public ChangeOpacityFragment_ViewBinding(final ChangeOpacityFragment target, View source) {
    this.target = target;

    View view;
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
    target.ivBackgroundPreview = Utils.findRequiredViewAsType(source, R.id.iv_background_preview, "field 'ivBackgroundPreview'", ImageView.class);
    target.seekBarOpacity = Utils.findRequiredViewAsType(source, R.id.seek_bar_opacity, "field 'seekBarOpacity'", AppCompatSeekBar.class);
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onApply'");
    btnApplyView = view;
    // Debounced, so taps handled in the same frame save and show the toast once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onApply();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_container, "method 'fakeClick'");
    rlContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChangeOpacityFragment target = this.target;
    // Throws on a second call; the fragment calls unbind once per view, in onDestroyView.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.ivBackground = null;
    target.ivBackgroundPreview = null;
    target.seekBarOpacity = null;
    target.ivDarkBackground = null;

    // Listeners are detached before the references are dropped, so the button and container stop
    // holding the fragment.
    btnApplyView.setOnClickListener(null);
    btnApplyView = null;
    rlContainerView.setOnClickListener(null);
    rlContainerView = null;
  }
}
