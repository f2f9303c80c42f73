/*
 * Connects AppWidgetsGuideFragment's annotated fields and click methods to views in its inflated
 * layout; ButterKnife.bind constructs it, and the fragment keeps it as its Unbinder. Each lookup
 * in the constructor throws, naming the field or method, if an id is absent or has the wrong type.
 * unbind undoes all of it once.
 */
package com.cyleto.mobile.weather.radar.widget.widget_guide;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.weather.indicator.CirclePageIndicatorLockScreen;

public class AppWidgetsGuideFragment_ViewBinding implements Unbinder {
  private AppWidgetsGuideFragment target;

  private View llNextPageView;

  private View rlContainerView;

  public AppWidgetsGuideFragment_ViewBinding(final AppWidgetsGuideFragment target, View source) {
    this.target = target;

    View view;
    target.pagerWidgetGuide = Utils.findRequiredViewAsType(source, R.id.pager_widget_guide, "field 'pagerWidgetGuide'", ViewPager.class);
    target.circlePager = Utils.findRequiredViewAsType(source, R.id.circle_pager, "field 'circlePager'", CirclePageIndicatorLockScreen.class);
    target.tvNextGuide = Utils.findRequiredViewAsType(source, R.id.tv_next_guide, "field 'tvNextGuide'", TextView.class);
    target.ivNextGuide = Utils.findRequiredViewAsType(source, R.id.iv_next_guide, "field 'ivNextGuide'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_next_page, "method 'onNextGuide'");
    llNextPageView = view;
    // The debouncing listener lets only the first of several taps handled in the same frame
    // through, so a burst calls onNextGuide once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextGuide();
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
    AppWidgetsGuideFragment target = this.target;
    // A second unbind finds target already null and throws, so it must run exactly once per bind.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.pagerWidgetGuide = null;
    target.circlePager = null;
    target.tvNextGuide = null;
    target.ivNextGuide = null;

    // Detaching the listeners drops their references to the fragment, so these views no longer
    // keep it reachable.
    llNextPageView.setOnClickListener(null);
    llNextPageView = null;
    rlContainerView.setOnClickListener(null);
    rlContainerView = null;
  }
}
