/*
 * Supplies WeatherHomeFragment pages to a ViewPager over a list of addresses. When there are two
 * or more addresses, it adds a copy at each end so the pager can wrap around: page 0 shows the
 * last address, page count+1 shows the first, and page p shows address p-1. Fragments are cached
 * per page position in a SparseArray that getItem fills. The refresh, update, bind and resume
 * methods act only on cached fragments and skip empty slots. A page bound before its fragment
 * exists is remembered and bound in finishUpdate once that fragment has a view.
 */
package com.cyleto.mobile.weather.radar.widget.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.cyleto.mobile.weather.radar.widget.fragments.WeatherHomeFragment;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.utility.DebugLog;

import java.util.ArrayList;

/**
 * Provide data to ViewPager
 */

public class ForecastPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Address> addresses = new ArrayList<>();

    /**
     * Keys are pager positions. initSlots fills every position with null, so size() equals the
     * page count and the keys run from 0 to count-1 with no gaps; setAdFree and resumeNextFragment
     * rely on this.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();

    private boolean loopEnabled = true;

    // A page selected before the pager made its fragment (as on the first layout); shown once it has one.
    private int pendingPosition = -1;


    public ForecastPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;
        if (this.addresses == null) {
            this.addresses = new ArrayList<>();
        }
        initSlots();
    }

    private void initSlots() {
        fragments.clear();
        int addressCount = addresses.size();

        // For example, 3 addresses give 5 slots, 1 address gives 1 slot, and 0 addresses give
        // none.
        int count = addresses.size() > 1 ? addressCount + 2 : addressCount;

        // Empty slot for every page, including the two loop pages
        for (int i = 0; i < count; i++) {
            fragments.put(i, null);
        }
    }

    // Fragment for the given pager position; a new one when the stored one fails the check
    @Override
    public Fragment getItem(int position) {
        int index = getRealPosition(position);

        if (fragments.get(position) == null) {
            // The boolean argument is false only for position 1, the first real address when the
            // pages loop.
            fragments.put(position, WeatherHomeFragment.newInstance(addresses.get(index), position != 1));
        }
        // If the cached fragment is already added, a fresh instance is returned but not cached, so
        // the slot keeps the earlier fragment.
        return fragments.get(position).isAdded()
                ? WeatherHomeFragment.newInstance(addresses.get(index), position != 1)
                : fragments.get(position);
    }

    /**
     * Get real position, without loop
     *
     * @param position position array in loop
     */
    public int getRealPosition(int position) {
        // With 3 addresses, position 0 maps to 2, position 4 maps to 0, and position 2 maps to 1.
        // With a single address, position 0 maps to 0, its only page.
        int count = addresses.size();
        int index;
        if (position == 0) {
            index = count - 1;
        } else if (position == count + 1) {
            index = 0;
        } else {
            index = position - 1;
        }
        return index;
    }

    // Page count, with two extra pages for looping when there is more than one address
    @Override
    public int getCount() {
        int addressCount = addresses.size();
        return addressCount > 1 ? addressCount + 2 : addressCount;
    }

    public void refreshFragmentAt(int position) {
        int addressesSize = addresses.size();
        // The two end copies are skipped only when looping. With 3 addresses, positions 0 and 4
        // are skipped.
        boolean inRange = addressesSize < 2 || position != 0 && position != addressesSize + 1;

        if (fragments.get(position) != null && inRange) {
            WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(position);
            fragment.updateAdLayout();
        }
    }

    public void setAdFree(boolean adFree) {
        if (fragments != null) {
            // get(j) works as an index here only because the keys are the consecutive positions 0
            // to size-1.
            for (int j = 0; j < fragments.size(); j++) {
                WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(j);

                if (fragment != null) {
                    fragment.setAdFree(adFree);
                }
            }
        }
    }

    /**
     * Update view with position
     *
     * @param position position of view
     */
    public void updateFragmentAt(int position) {
        int index;
        int count = addresses.size();
        boolean inRange;
        if (position == 0) {
            index = count - 1;
            // With a single address there is no loop, and page 0 is the real page.
            inRange = count < 2;
        } else if (position == count + 1) {
            index = 0;
            inRange = false;
        } else {
            index = position - 1;
            inRange = true;
        }


        if (fragments.get(position) != null && inRange) {
            WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(position);
            fragment.showAddress(addresses.get(index), index == 0);
            fragment.updateAdLayout();
        }
    }

    public void bindFragmentAt(int position) {
        DebugLog.loge("position: " + position);
        int count = addresses.size();
        int index;
        if (position == 0) {
            index = count - 1;
        } else if (position == count + 1) {
            index = 0;
        } else {
            index = position - 1;
        }

        // Remembers the position only when it has no fragment yet; otherwise it clears any pending
        // position.
        pendingPosition = fragments.get(position) == null ? position : -1;
        if (fragments.get(position) != null) {
            WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(position);
            fragment.showAddress(addresses.get(index), index == 0);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // Once the pending page has a fragment with a view, it is bound here; bindFragmentAt then
        // resets pendingPosition, so this happens only once.
        if (pendingPosition >= 0 && fragments.get(pendingPosition) != null && fragments.get(pendingPosition).getView() != null) {
            bindFragmentAt(pendingPosition);
        }
    }

    public void resumeNextFragment(int position) {
        try {
            int nextPos = position + 1;
            // The last slot has no next page, so it does nothing. For example, with 5 slots,
            // position 4 is ignored.
            if (nextPos < fragments.size()) {
                if (fragments.get(nextPos) != null) {
                    WeatherHomeFragment nextFragment = (WeatherHomeFragment) fragments.get(nextPos);
                    nextFragment.scrollToTopAndRefresh();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumeFragmentAt(int position) {
        try {
            if (fragments.get(position) != null) {
                WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(position);
                // Exceptions from the fragment are printed and swallowed, so the caller never sees
                // a failure.
                fragment.loadRadarIfNeeded();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAddressCount() {
        // The constructor never leaves addresses null, but this still returns 0 for a null list.
        return addresses == null ? 0 : addresses.size();
    }

}
