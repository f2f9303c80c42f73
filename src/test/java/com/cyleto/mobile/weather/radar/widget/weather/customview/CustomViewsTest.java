/*
 * Tests two custom views in isolation with Robolectric. UnlockBar is laid out by hand at 400 by 50
 * pixels and dragged twice from x=25, and only the drag that ends near the right edge may fire its
 * listener. A CustomViewPager over three addresses is wired to a CirclePageIndicator that forwards
 * to CustomPageChangeListener. Settling on either copy page must move it to the matching real
 * page.
 */
package com.cyleto.mobile.weather.radar.widget.weather.customview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.cyleto.mobile.weather.radar.widget.adapters.ForecastPagerAdapter;
import com.cyleto.mobile.weather.radar.widget.custom.CustomViewPager;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.weather.indicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules of the lock screen's unlock slider and of the home pager's looping pages. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    @Test
    public void unlockBarUnlocksOnlyWhenSlidToTheEnd() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout parent = new FrameLayout(activity);
        UnlockBar bar = new UnlockBar(activity, null);
        parent.addView(bar);
        // No layout pass runs in this test, so the explicit bounds give the bar its 400-pixel
        // width, against which the touch x positions are judged.
        bar.layout(0, 0, 400, 50);
        int[] unlocks = {0};
        // A one-element array lets the lambda increment a counter while the captured variable
        // stays effectively final.
        bar.setOnUnlockListener(() -> unlocks[0]++);

        // Each pass is one down, move, up gesture from x=25; 200 stops halfway along the 400-pixel
        // bar and 390 nearly reaches its end, so only the second should unlock, giving a count of
        // 1.
        for (float reach : new float[]{200, 390}) {
            long t = SystemClock.uptimeMillis();
            bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 25, 25, 0));
            bar.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, reach, 25, 0));
            bar.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, reach, 25, 0));
        }
        assertEquals(1, unlocks[0]);
    }

    @Test
    public void homePagerJumpsFromTheCopyPagesToTheRealOnes() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ArrayList<Address> addresses = new ArrayList<>(Arrays.asList(new Address("Paris", false),
                new Address("Tokyo", false), new Address("Sydney", false)));
        CustomViewPager pager = new CustomViewPager(activity);
        ForecastPagerAdapter adapter = new ForecastPagerAdapter(activity.getSupportFragmentManager(), addresses);
        pager.setAdapter(adapter);
        // Wired as MainActivity wires them: the pager tells the indicator, which tells the looping listener.
        CirclePageIndicator indicator = new CirclePageIndicator(activity, null);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new CustomPageChangeListener(pager, adapter, addresses));

        // Page 0 copies the last address, page 4 the first; pages 1..3 are real.
        for (int[] settle : new int[][]{{0, 3}, {4, 1}, {2, 2}}) {
            // Passing false jumps without smooth scrolling; each pair is the page landed on and
            // the page expected after settling, so 0 goes to 3, 4 goes to 1, and real page 2
            // stays.
            pager.setCurrentItem(settle[0], false);
            // No real drag happens, so the idle state is reported to the indicator by hand, and it
            // is the indicator that passes it to the looping listener.
            indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            assertEquals(settle[1], pager.getCurrentItem());
        }
    }
}
