/*
 * Builds and places mobile ads through the Google Mobile Ads SDK. Every creator that gets a
 * context picks a unit ID, swapping in a test ID while AppConfig.useTestAds is set, then sets the
 * size and listener, hides the view and starts loading with createAdRequest before returning. A
 * view is never shown by the creators themselves: showAdInGroup puts it into a container, and
 * loadAd chains creation, placement and a listener that reveals the banner. The only shared state
 * is the AppConfig flags, which are read on every call.
 */
package com.cyleto.mobile.weather.radar.widget.format;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.AppConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Only static helpers and no fields, so a change to an AppConfig flag takes effect on the next
 * request or view built.
 */
public class AdLoader {

    /**
     * Only in test-ads mode is the hashed device ID added to the request. Otherwise the builder
     * gets nothing extra.
     */
    public static AdRequest createAdRequest(Context context) {

        AdRequest.Builder builder = new AdRequest.Builder();

        if (AppConfig.useTestAds) {
            // Registers the current device as a test device, using the MD5 form of its ANDROID_ID
            // from getHashedAndroidId.
            builder.addTestDevice(getHashedAndroidId(context));
        }

        return builder.build();
    }

    /**
     * Puts adView into adParent when ad views are enabled and the view exists, and collapses the
     * container otherwise. Any exception from the view calls is swallowed, so a failure leaves the
     * container in whatever state it had reached.
     */
    public static void showAdInGroup(ViewGroup adParent, AdView adView) {
        try {

            if (AppConfig.adViewsEnabled && adView != null) {

                // A view can have only one parent, so it must leave any other parent before
                // addView. Clearing that old parent removes all of its children, not just the ad.
                if (adView.getParent() != null) {
                    // Already in this container: returning keeps it there, since the
                    // removeAllViews below would detach it.
                    if (adView.getParent() == adParent)
                        return;

                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                adParent.setVisibility(View.VISIBLE);
                // Emptied first so that, afterwards, the container holds only this ad.
                adParent.removeAllViews();
                adParent.addView(adView);
            } else {
                // Covers both disabled ads and a null view, so no empty slot is left in the
                // layout.
                adParent.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Loads a banner for adUnitId into adParent; the banner shows once an ad arrives.
     */
    public static void loadAd(ViewGroup adParent, String adUnitId) {
        if (adParent == null)
            return;
        // One-element holder so the listener, which is built before the view exists, can reach the
        // view once it is assigned.
        AdView[] banner = new AdView[1];
        banner[0] = createBannerAdWithId(adParent.getContext(), adUnitId, new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner starts GONE, so until this runs the container is visible but shows no
                // ad.
                banner[0].setVisibility(View.VISIBLE);
            }
        });
        showAdInGroup(adParent, banner[0]);
    }

    /**
     * Built on the application context with AdSize.BANNER. The view starts GONE, and making it visible
     * is left to the caller.
     */
    public static AdView createBannerAd(Context context, AdListener listener) {
        if (context == null)
            return null;

        AdView adView = new AdView(context.getApplicationContext());
        adView.setAdSize(AdSize.BANNER);

        // Test-ads mode swaps in the test unit ID.
        if (AppConfig.useTestAds)
            adView.setAdUnitId(context.getResources().getString(R.string.banner_test_id));
        else
            adView.setAdUnitId(context.getResources().getString(R.string.banner_ads));

        // Set even when listener is null, unlike the ID-taking creators, which skip a null
        // listener.
        adView.setAdListener(listener);
        adView.setVisibility(View.GONE);
        // Loading starts before the view is returned, so listener callbacks can arrive after the
        // caller has received it.
        adView.loadAd(AdLoader.createAdRequest(context));

        return adView;
    }

    /**
     * Unlike createBannerAd, this builds the view on the given context and uses AdSize.MEDIUM_RECTANGLE. In
     * test-ads mode adUnitId is ignored.
     */
    public static AdView createBannerAdWithId(Context context, String adUnitId, AdListener listener) {

        if (context == null)
            return null;

        AdView adView = null;
        // Defaults to the caller's ID and is replaced only in test-ads mode.
        String adId = adUnitId;

        if (AppConfig.useTestAds)
            adId = context.getString(R.string.banner_test_id);

        adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adId);

        if (listener != null)
            adView.setAdListener(listener);

        adView.setVisibility(View.GONE);
        adView.loadAd(AdLoader.createAdRequest(context));

        return adView;
    }

    /**
     * Same as createBannerAdWithId, except it uses the application context and AdSize.BANNER.
     */
    public static AdView createBannerAdForAppContext(Context context, String adUnitId, AdListener listener) {

        if (context == null)
            return null;

        AdView adView = null;

        String adId = adUnitId;
        if (AppConfig.useTestAds)
            adId = context.getString(R.string.banner_test_id);

        adView = new AdView(context.getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adId);

        if (listener != null)
            adView.setAdListener(listener);

        adView.setVisibility(View.GONE);
        adView.loadAd(AdLoader.createAdRequest(context));

        return adView;
    }

    /**
     * Returns null when adUnitId is null, even in test-ads mode where the ID would be replaced.
     */
    public static AdView createLargeBannerAd(Context context, String adUnitId, AdListener listener) {

        if (context == null)
            return null;

        if (adUnitId == null)
            return null;

        AdView adView = null;

        String adId = adUnitId;
        if (AppConfig.useTestAds)
            adId = context.getString(R.string.banner_test_id);

        adView = new AdView(context);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(adId);

        if (listener != null)
            adView.setAdListener(listener);

        adView.setVisibility(View.GONE);
        adView.loadAd(AdLoader.createAdRequest(context));

        return adView;
    }

    /**
     * Returns an interstitial that is already loading. Its unit ID is read from resources instead
     * of being passed in, and no listener is attached. The result is null only when context is
     * null.
     */
    public static InterstitialAd createInterstitialAd(Context context) {

        if (context == null)
            return null;

        String adId = context.getString(R.string.interstitial_gift);
        if (AppConfig.useTestAds)
            adId = context.getString(R.string.interstitial_test_id);

        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(adId);
        ad.loadAd(AdLoader.createAdRequest(context));

        return ad;

    }

    /**
     * Like createInterstitialAd, but it takes the unit ID and an optional listener. context is not
     * checked for null here.
     */
    public static InterstitialAd createInterstitialAdWithId(Context context, String adId, AdListener listener) {

        String unitId = adId;
        if (AppConfig.useTestAds)
            unitId = context.getString(R.string.interstitial_test_id);

        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(unitId);

        if (listener != null)
            ad.setAdListener(listener);

        ad.loadAd(AdLoader.createAdRequest(context));
        return ad;

    }

    /**
     * Returns the device's ANDROID_ID as an MD5 digest in uppercase hex: 16 bytes give 32
     * characters. It returns "" if the MD5 algorithm is not available.
     */
    public static String getHashedAndroidId(Context context) {

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset.
            digest.update(androidId.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex code
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // The mask turns a signed byte into 0..255: byte -1 becomes 255 and then "ff", and
                // byte 10 becomes "a".
                String hex = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads to two digits, so "a" becomes "0a" and every byte takes exactly two
                // characters.
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            // For example "0aff…" becomes "0AFF…".
            return hexString.toString().toUpperCase();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
