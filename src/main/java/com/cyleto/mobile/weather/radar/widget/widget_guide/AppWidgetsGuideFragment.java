/*
 * Walks the user through adding home screen widgets in a ViewPager with a dot indicator and one
 * button that advances or closes. onViewCreated fills guideItems and hands that same list to a
 * WidgetGuidePagerAdapter, which builds one PagerWidgetGuideItem per entry. It then attaches the
 * indicator. Each page change, whether by swipe or by the button, reaches updateButtons through
 * onPageSelected. View fields are only usable between the ButterKnife bind in onCreateView and the
 * unbind in onDestroyView.
 */
package com.cyleto.mobile.weather.radar.widget.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Four-step pager of widget instructions whose button moves forward one page, and on the last page
 * calls onBackPressed on getActivity() instead.
 */
public class AppWidgetsGuideFragment extends Fragment {

    @BindView(R.id.pager_widget_guide)
    ViewPager pagerWidgetGuide;
    @BindView(R.id.circle_pager)
    CirclePageIndicatorLockScreen circlePager;
    @BindView(R.id.tv_next_guide)
    TextView tvNextGuide;
    @BindView(R.id.iv_next_guide)
    AppCompatImageView ivNextGuide;

    private Context context;

    private WidgetGuidePagerAdapter pagerAdapter;
    /**
     * The fragment instance outlives its view, so this list survives view recreation;
     * populateGuideItems clears it before refilling so entries are not doubled.
     */
    private List<WidgetGuide> guideItems = new ArrayList<>();

    private Unbinder unbinder;

    public static AppWidgetsGuideFragment newInstance() {
        Bundle args = new Bundle();
        AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget_guide, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        circlePager.setStrokeColor(Color.BLUE);
        circlePager.setFillColor(Color.BLUE);

        populateGuideItems();
        pagerAdapter = new WidgetGuidePagerAdapter(getActivity().getSupportFragmentManager(), guideItems);
        pagerWidgetGuide.setAdapter(pagerAdapter);

        circlePager.setViewPager(pagerWidgetGuide);
        // The page listener is added below, after the adapter, so it never reports the first page;
        // the button is set for position 0 here, which with four items shows the next label and
        // arrow.
        updateButtons(0);

        pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void populateGuideItems() {
        guideItems.clear();

        guideItems.add(new WidgetGuide(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
        guideItems.add(new WidgetGuide(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
        guideItems.add(new WidgetGuide(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
        guideItems.add(new WidgetGuide(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
    }

    private void updateButtons(int pos){
        // The last index is size minus one: with four guides, position 3 shows the done label and
        // check icon, and positions 0 to 2 show the arrow.
        if (pos == guideItems.size() - 1) {
            tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
            ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            tvNextGuide.setText(getString(R.string.lbl_next));
            ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }
    }

    @OnClick(R.id.ll_next_page)
    void onNextGuide() {
        // On position 3 of 0..3 the button leaves through the activity's back handling. Otherwise
        // setCurrentItem moves one page, and the resulting onPageSelected updates the button, so
        // no updateButtons call is needed here.
        if (pagerWidgetGuide.getCurrentItem() == guideItems.size() - 1) {
            getActivity().onBackPressed();
        } else {
            pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
        }
    }

    @OnClick(R.id.rl_container)
    void fakeClick(){

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; they stay null until onCreateView binds again.
        unbinder.unbind();
    }
}
