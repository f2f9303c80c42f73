package com.cyleto.mobile.weather.radar.widget.widget_guide;

import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.s;

import java.util.List;

public class WidgetGuidePagerAdapter extends s {

    /**
     * This is the same list instance the fragment filled, not a copy, so changes to it show up in
     * the count from b().
     */
    List<WidgetGuide> guides;

    public WidgetGuidePagerAdapter(n fm, List<WidgetGuide> guides) {
        super(fm);
        this.guides = guides;
    }

    @Override
    public i a(int position) {
        // A fresh page is created for each position; positions run from 0 to size - 1.
        return PagerWidgetGuideItem.newInstance(guides.get(position));
    }

    @Override
    public int b() {
        return guides.size();
    }
}
