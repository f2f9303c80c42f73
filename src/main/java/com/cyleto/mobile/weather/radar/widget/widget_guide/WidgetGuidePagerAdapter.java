package com.cyleto.mobile.weather.radar.widget.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class WidgetGuidePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * This is the same list instance the fragment filled, not a copy, so changes to it show up in
     * the count from getCount().
     */
    List<WidgetGuide> guides;

    public WidgetGuidePagerAdapter(FragmentManager fm, List<WidgetGuide> guides) {
        super(fm);
        this.guides = guides;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh page is created for each position; positions run from 0 to size - 1.
        return PagerWidgetGuideItem.newInstance(guides.get(position));
    }

    @Override
    public int getCount() {
        return guides.size();
    }
}
