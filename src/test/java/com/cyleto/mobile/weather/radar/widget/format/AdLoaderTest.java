/*
 * Runs AdLoader's banner, interstitial and slot loaders on a bare activity and drains the main
 * looper. It then checks that the listener shared by the first two heard exactly two no-fill
 * failures and that nothing was shown or loaded.
 */
package com.cyleto.mobile.weather.radar.widget.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Ad loads started by AdLoader end with "no ad" at the listener the caller gave, and the banner stays hidden. */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    @Test
    public void adLoadsReportFailureToTheCallersListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> events = new ArrayList<>();
        AdListener listener = new AdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                events.add("failed " + errorCode);
            }
        };
        AdView banner = AdLoader.createBannerAdWithId(activity, "banner", listener);
        InterstitialAd interstitial = AdLoader.createInterstitialAdWithId(activity, "interstitial", listener);
        FrameLayout slot = new FrameLayout(activity);
        // This call takes no listener, so it adds no event; the slot's first child, which the last
        // assertion reads, is the view it placed there.
        AdLoader.loadAd(slot, "page");
        // Load results arrive through the main looper, so the looper is drained before the event
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();

        String failed = "failed " + AdRequest.ERROR_CODE_NO_FILL;
        // Exactly two entries, one from the banner and one from the interstitial; any onAdLoaded
        // call, or any extra callback, breaks the string match.
        assertEquals("[" + failed + ", " + failed + "]", events.toString());
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(interstitial.isLoaded());
        assertEquals(View.GONE, slot.getChildAt(0).getVisibility());
    }
}
