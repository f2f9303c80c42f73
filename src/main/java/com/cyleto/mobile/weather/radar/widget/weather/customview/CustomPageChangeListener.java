package com.cyleto.mobile.weather.radar.widget.weather.customview;

import android.support.v4.view.ViewPager;

import com.cyleto.mobile.weather.radar.widget.adapters.ForecastPagerAdapter;
import com.cyleto.mobile.weather.radar.widget.custom.CustomViewPager;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;

import java.util.ArrayList;

/**
 * Makes the address pages loop: once a swipe settles on one of the two copy pages at the ends
 * (page 0 copies the last address, the page after the last address copies the first), the pager
 * jumps without animation to the real page of that address. Every event is passed on to the
 * listener given in setPageChangeListener.
 */
public class CustomPageChangeListener implements ViewPager.OnPageChangeListener {
    private final CustomViewPager viewPager;
    private final ForecastPagerAdapter adapter;
    /**
     * The list is kept, not copied: its size is read at every settle, so later changes to it
     * count.
     */
    private final ArrayList<Address> addresses;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public CustomPageChangeListener(CustomViewPager viewPager, ForecastPagerAdapter adapter, ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only once a swipe has settled, so the move never cuts into the settle animation. With
        // one address or none the pager is left where it is.
        if (state == ViewPager.SCROLL_STATE_IDLE && addresses.size() > 1) {
            int current = viewPager.getCurrentItem();
            // Real pages are 1..size, so the real page of an address index is index + 1.
            int realPage = adapter.getRealPosition(current) + 1;
            if (realPage != current) {
                // No animation, so the copy page is swapped for its real page in place. With 3
                // addresses, page 4 (copy of address 0) moves to page 1, and page 0 (copy of
                // address 2) moves to page 3.
                viewPager.setCurrentItem(realPage, false);
            }
        }
        // Passed on after the jump, so the outer listener hears IDLE with the pager already on the
        // real page.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
