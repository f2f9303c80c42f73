/*
 * Butter Knife view binding for MainActivity. The constructor looks up each required view in the
 * source layout, casts it into the activity's fields, and attaches debounced click listeners that
 * call fakeClick or showDialogAutoStartManager. unbind reverses this by nulling the activity
 * fields and removing the listeners. The binding must be built once and unbound at most once.
 */
package com.cyleto.mobile.weather.radar.widget;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View viewProgressLoading;

  private View viewWarningAutoStartManager;

  private View viewSplash;

  /**
   * findRequiredView throws when an id is missing from the layout; the description string names
   * the field and method for that error message.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClick'");
    target.mProgressLoading = Utils.castView(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    viewProgressLoading = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
    // This view has no click handler, so it is only looked up and cast.
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager' and method 'showDialogAutoStartManager'");
    target.ivWarningAutoStartManager = Utils.castView(view, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
    viewWarningAutoStartManager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showDialogAutoStartManager();
      }
    });
    // The splash container is bound for its click alone and is never stored in an activity field.
    view = Utils.findRequiredView(source, R.id.rl_splash, "method 'fakeClick'");
    viewSplash = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // target is nulled on the first call, so a second unbind fails here instead of clearing views
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressLoading = null;
    target.ivDarkBackground = null;
    target.ivWarningAutoStartManager = null;

    // Removing the listeners stops these views from calling back into an activity that is being
    // torn down.
    viewProgressLoading.setOnClickListener(null);
    viewProgressLoading = null;
    viewWarningAutoStartManager.setOnClickListener(null);
    viewWarningAutoStartManager = null;
    viewSplash.setOnClickListener(null);
    viewSplash = null;
  }
}
