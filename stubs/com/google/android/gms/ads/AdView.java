// Stand-in for Google Play services ads (com.google.android.gms.ads.AdView): a banner view. No ad is
// ever served: loadAd answers the listener with onAdFailedToLoad(ERROR_CODE_NO_FILL) and the view
// stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        // Play services throws here without size and unit ID.
        AdRequest.answerNoFill(adListener);
    }
}
