/*
 * Shows a weather map page for a saved address in a WebView, with a drop menu for overlay layers,
 * next and previous address buttons, a navigation drawer and a banner ad. A LocationPresenter
 * built from the ADDRESS_ID extra is attached as this view. The first Address passed to
 * onAddressSelected loads the full map page; later ones only re-centre it through loadRadar, which
 * runs JavaScript on the loaded page. The WebViewClient hides the WebView behind a progress panel
 * while a page loads and cancels a 90-second timeout when it finishes; after the first finish it
 * re-centres the map twice more on a delay. Leaving by back, the forecast button or the home and
 * forecast menu items goes through finishWithResult, which returns the address text and a
 * list-changed flag.
 */
package com.cyleto.mobile.weather.radar.widget.activities.radar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.AppConfig;
import com.cyleto.mobile.weather.radar.widget.activities.MyLocationActivity;
import com.cyleto.mobile.weather.radar.widget.activities.radar.menu.DropMenuView;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.AdLoader;
import com.cyleto.mobile.weather.radar.widget.format.DateFormats.MenuActionType;
import com.cyleto.mobile.weather.radar.widget.format.FragmentNavigator;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.layers.RadarOverlays;
import com.cyleto.mobile.weather.radar.widget.layers.RadarOverlays.RadarOverlayType;
import com.cyleto.mobile.weather.radar.widget.fragments.NavigationMenuRadar;
import com.cyleto.mobile.weather.radar.widget.holder.BaseActivity;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.radar.RadarType;
import com.cyleto.mobile.weather.radar.widget.weather.AdConstants;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity implements RadarView {

    /**
     * These fields are assigned by ButterKnife.bind in onCreate through RadarActivity_ViewBinding
     * and set back to null by its unbind, which is why several callbacks below check for null.
     */
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;
    @BindView(R.id.drawer_layout_radar)
    DrawerLayout drawerLayoutRadar;
    @BindView(R.id.iv_previous_radar)
    ImageView ivPreviousRadar;
    @BindView(R.id.iv_next_radar)
    ImageView ivNextRadar;

    /**
     * Same object as this, assigned in onCreate; null before that.
     */
    private Context context;
    private LocationPresenter presenter;

    /**
     * Created on first use by startProgressTimeout or onPageFinished, so it stays null until a
     * page has started or finished loading; it carries the timeout and the first delayed
     * re-centring.
     */
    private Handler handler;
    /**
     * Starts as the optional ADDRESS_ID extra and is given to the presenter's constructor; it
     * stays null if no extra arrives and no address is selected.
     */
    private String addressId;
    private boolean dropMenuOpen = false;
    /**
     * False until the first onPageFinished; while false, every onAddressSelected loads the full
     * page again, so two addresses arriving before the first finish start two page loads.
     */
    private boolean mapLoaded = false;
    private boolean hideRate = false;
    /**
     * Set when the location screen reports a changed list and never reset here, so every later
     * result carries the flag.
     */
    private boolean addressListChanged = false;
    /**
     * Map centre used by the page URL, by reload and by the delayed passes; both values are 0.0
     * until an address arrives or loadRadar is called.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Overlay currently applied to the map; onCreate replaces this default with the stored
     * preference, and drop-menu choices change it through onRadarTypeSelected.
     */
    private String radarType = RadarOverlays.defaultLayer;

    // Gives up on a page that has not finished loading in time
    Runnable progressTimeoutTask =
            () -> {
                // Posted on handler 90 seconds after each page start and removed by
                // onPageFinished; if it runs, it stops the load and hides the progress panel.
                if (webViewRadar != null) {
                    webViewRadar.stopLoading();

                    rlProgress.setVisibility(View.GONE);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);

        context = this;
        // The stored overlay replaces the field default before any map page is built from
        // radarType.
        radarType = PreferenceHelper.getRadarType(context);

        // Must run before the presenter is created, because its constructor takes addressId.
        readIntentExtras();

        presenter = new LocationPresenter(context, addressId);
        presenter.attachView(this);
        // attachView comes before restoreSelection, so the presenter already holds this view while
        // it restores.
        presenter.restoreSelection();

        loadAds();

        tvTypeRadar.setText(RadarOverlays.getLayerLabel(context, radarType));

        // hideRate from the intent goes to the navigation menu; setListener registers this
        // activity, which implements NavigationMenuRadar.NavigationListener through RadarView.
        NavigationMenuRadar fragment = NavigationMenuRadar.newInstance(hideRate);
        FragmentNavigator.replaceFragment(fragment, false, "TAG_NAVIGATION_MENU", getSupportFragmentManager(), R.id.fr_navigation_menu_radar);
        fragment.setListener(this);
    }

    /**
     * Both extras are optional; without them addressId stays null and hideRate stays false.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ADDRESS_ID")) {
                addressId = getIntent().getStringExtra("ADDRESS_ID");
            }
            if (bundle.containsKey("HIDE_RATE")) {
                hideRate = bundle.getBoolean("HIDE_RATE");
            }
        }
    }

    @OnClick(R.id.btn_menu_radar)
    void onMenuClicked() {
        drawerLayoutRadar.openDrawer(GravityCompat.START);
    }

    @OnClick(R.id.tv_address_radar)
    void onOpenMyLocation() {
        Intent intent = new Intent(context, MyLocationActivity.class);
        // Request code 110 is the one onActivityResult checks for the location screen's result.
        startActivityForResult(intent, 110);
    }

    @OnClick(R.id.iv_next_radar)
    void onNextAddress() {
        // When offline, this handler and the two below show a toast and change nothing; online,
        // this one asks the presenter for the next address.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        presenter.nextAddress();
    }

    @OnClick(R.id.iv_previous_radar)
    void onPreviousAddress() {
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        presenter.previousAddress();
    }

    @OnClick(R.id.fab_weather_forecast)
    void onShowWeatherForecast() {
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        finishWithResult();
    }

    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        // Re-centres at the stored coordinates and reapplies radarType without reloading the page,
        // then closes the drop menu whether or not it was open.
        loadRadar(latitude, longitude);
        dropMenuOpen = false;
        hideDropMenu();
    }

    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        // Both icons toggle, since showDropMenu and hideDropMenu keep only one of them visible.
        toggleDropMenu();
    }

    /**
     * Closes the menu, sets the label from the choice and applies the overlay to the loaded page;
     * the value stays in radarType, so later loadRadar calls reapply it.
     */
    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        dropMenuOpen = false;
        tvTypeRadar.setText(radarType.title);
        hideDropMenu();

        this.radarType = radarType.type;
        RadarOverlays.changeLayer(context, webViewRadar, radarType.type);
    }

    /**
     * Each of the four overridden hooks below reads the stored type rather than radarType and
     * calls changeMetric only for its own overlays: temperature on load start, wind, clouds or
     * waves on load finish, pressure on reconnect, and rain or snow on disconnect.
     */
    @Override
    public void onLoadStarted() {
        super.onLoadStarted();

        String type = PreferenceHelper.getRadarType(context);
        if (type.equals(RadarOverlayType.TEMPERATURE.toString())) {
            RadarOverlays.changeMetric(context, webViewRadar, RadarOverlayType.TEMPERATURE.toString());
        }
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();

        String type = PreferenceHelper.getRadarType(context);
        if (type.equals(RadarOverlayType.WIND.toString())
                || type.equals(RadarOverlayType.CLOUDS.toString())
                || type.equals(RadarOverlayType.WAVES.toString())) {
            RadarOverlays.changeMetric(context, webViewRadar, PreferenceHelper.getRadarType(context));
        }
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();

        String type = PreferenceHelper.getRadarType(context);
        if (type.equals(RadarOverlayType.PRESSURE.toString())) {
            RadarOverlays.changeMetric(context, webViewRadar, RadarOverlayType.PRESSURE.toString());
        }
    }

    @Override
    public void onNetworkDisconnected() {
        super.onNetworkDisconnected();

        String type = PreferenceHelper.getRadarType(context);
        if (type.equals(RadarOverlayType.RAIN_SNOW.toString())) {
            RadarOverlays.changeMetric(context, webViewRadar, RadarOverlayType.RAIN_SNOW.toString());
        }
    }

    @Override
    public void onAddressSelected(Address address) {
        // addressId holds the formatted address text, not a separate id; it is what
        // finishWithResult returns as ADDRESS_NAME.
        addressId = address.getFormatted_address();
        tvAddressRadar.setText(address.getFormatted_address());
        // The label follows the stored type, not the radarType field.
        String type = PreferenceHelper.getRadarType(context);
        tvTypeRadar.setText(RadarOverlays.getLayerLabel(context, type));

        latitude = address.getGeometry().getLocation().getLat();
        longitude = address.getGeometry().getLocation().getLng();

        // The full page load puts the coordinates in its query string; later addresses reuse the
        // loaded page and only re-centre it.
        if (!mapLoaded) {
            loadWindyMap();
        } else {
            loadRadar(latitude, longitude);
        }
    }

    public void loadRadar(double latitude, double longitude) {
        try {
            this.latitude = latitude;
            this.longitude = longitude;
            String strEval = "javascript:";
            // Doubles are joined with Java's default formatting, so 21.03 and 105.85 give
            // W.maps.setView([21.03,105.85]), and a value below 0.001 such as 0.0001 appears as
            // 1.0E-4, which JavaScript also reads as a number.
            strEval += "W.maps.setView([" + latitude + "," + longitude + "])";
            webViewRadar.loadUrl(strEval);

            // The current overlay is reapplied after every re-centre; any exception is only
            // printed.
            RadarOverlays.changeLayer(context, webViewRadar, radarType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setNavigationButtonsVisible(boolean visible) {
        if (visible) {
            ivNextRadar.setVisibility(View.VISIBLE);
            ivPreviousRadar.setVisibility(View.VISIBLE);
        } else {
            ivNextRadar.setVisibility(View.GONE);
            ivPreviousRadar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(MenuActionType menuAction) {
        // The drawer closes before anything else, even when the action is null.
        if (drawerLayoutRadar.isDrawerOpen(GravityCompat.START)) {
            drawerLayoutRadar.closeDrawer(GravityCompat.START);
        }

        if (menuAction == null) {
            return;
        }
        // HOME returns the presenter's first address in place of the shown one. WEATHER_FORECAST
        // returns the shown one, and MANAGER_LOCATION opens the location screen with request code
        // 110.
        if (menuAction == MenuActionType.HOME) {
            addressId = presenter.getFirstAddress();
            finishWithResult();
        } else if (menuAction == MenuActionType.MANAGER_LOCATION) {
            Intent intent = new Intent(context, MyLocationActivity.class);
            startActivityForResult(intent, 110);
        } else if (menuAction == MenuActionType.WEATHER_FORECAST) {
            finishWithResult();
        }
    }

    /**
     * Finishes with RESULT_OK and hands the current address, plus a flag if the list changed, back
     * to the caller.
     */
    public void finishWithResult() {
        Intent returnIntent = new Intent();
        // addressId is null here if no extra arrived and no address was ever selected.
        returnIntent.putExtra("ADDRESS_NAME", addressId);
        // The extra's value equals its key; only its presence matters, and onActivityResult here
        // also tests it with hasExtra.
        if (addressListChanged) {
            returnIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
        }
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadWindyMap() {
        // JavaScript is needed both by the page and by the javascript: URLs that loadRadar sends.
        webViewRadar.getSettings().setJavaScriptEnabled(true);

        // Uses the coordinates that onAddressSelected just set and the overlay name RadarOverlays
        // derives from radarType.
        webViewRadar.loadUrl("https://embed.windy.com/embed2.html?lat=" + latitude + "&lng=" + longitude + "&overlay=" + RadarOverlays.toOverlayName(radarType));
        // Fully transparent, so the layout behind shows until the page draws.
        webViewRadar.setBackgroundColor(Color.argb(0, 0, 0, 0));
        webViewRadar.getSettings().setGeolocationEnabled(true);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);

        try {
            // A failure here is only printed, and the clients below are still attached.
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webViewRadar.setWebChromeClient(
                new WebChromeClient() {
                    @Override
                    @SuppressLint("DefaultLocale")
                    public void onProgressChanged(WebView view, int progress) {
                        try {
                            // The format %d%% turns a progress of 45 into "45%"; errors, such as a
                            // null tvProgress after unbinding, are ignored.
                            tvProgress.setText(String.format("%d%%", progress));
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public boolean onJsTimeout() {
                        // On a JavaScript timeout the WebView is hidden and a no-network toast is
                        // shown; the base class result is returned unchanged.
                        if (webViewRadar != null) {
                            webViewRadar.setVisibility(View.GONE);
                            UtilsLib.showToast(getActivityContext(), R.string.network_not_found);
                        }
                        return super.onJsTimeout();
                    }
                });

        webViewRadar.setWebViewClient(
                new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Every page start, including a reload, hides the WebView behind the
                        // progress panel and restarts the 90-second timeout.
                        webViewRadar.setVisibility(View.INVISIBLE);
                        rlProgress.setVisibility(View.VISIBLE);
                        startProgressTimeout();
                        DebugLog.loge("\n" + url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        DebugLog.loge("\n" + url);
                        try {
                            // Creates the handler if a finish arrives without a start; postDelayed
                            // below relies on it.
                            if (handler == null) {
                                handler = new Handler();
                            }
                            handler.removeCallbacks(progressTimeoutTask);
                        } catch (Exception ignored) {
                        }

                        // Skipped once the bindings are cleared, when rlProgress is null.
                        if (rlProgress != null) {
                            rlProgress.setVisibility(View.GONE);
                            webViewRadar.setVisibility(View.VISIBLE);
                        }

                        // After the first load, give the map time to settle before centering it
                        if (!mapLoaded) {
                            mapLoaded = true;
                            // Only the first finish schedules this. retryWithTemperature runs at
                            // 2500 ms and posts reloadRadar 1500 ms later, so the map is centred
                            // about 2.5 s and about 4 s after the page first loads.
                            handler.postDelayed(() -> retryWithTemperature(), 2500);
                        }
                    }

                    private void retryWithTemperature() {
                        // rlProgress is null only after the bindings are cleared, so both passes
                        // are skipped then.
                        if (rlProgress != null) {
                            // Sets the temperature overlay's unit unless that is already the
                            // selected type; loadRadar then sets the radarType overlay again.
                            if (!radarType.equalsIgnoreCase(RadarOverlayType.TEMPERATURE.toString())) {
                                RadarOverlays.changeMetric(context, webViewRadar, RadarOverlayType.TEMPERATURE.toString());
                            }
                            loadRadar(latitude, longitude);

                            // This is a new local Handler rather than the field, so the field's
                            // removeCallbacksAndMessages in onDestroy does not remove this post.
                            Handler handler = new Handler();
                            handler.postDelayed(() -> reloadRadar(), 1500);
                        }
                    }

                    private void reloadRadar() {
                        // Second re-centre at the same coordinates, with the overlay reapplied by
                        // loadRadar.
                        loadRadar(latitude, longitude);
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        super.onReceivedSslError(view, handler, error);
                        // Each certificate error cancels the request rather than proceeding.
                        handler.cancel();
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        // Load and HTTP errors are only logged; the progress panel is cleared by
                        // onPageFinished or by the timeout.
                        super.onReceivedError(view, request, error);
                        DebugLog.loge("");
                    }

                    @Override
                    public void onReceivedHttpError(
                            WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                        DebugLog.loge("");
                    }
                });
    }

    private void toggleDropMenu() {
        // Only opening is blocked offline; closing always works, since the network check runs only
        // while dropMenuOpen is false.
        if (!dropMenuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }

        dropMenuOpen = !dropMenuOpen;
        if (dropMenuOpen) {
            showDropMenu();
        } else {
            hideDropMenu();
        }
    }

    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);

        if (frDropMenuRadar != null) {
            // A fresh DropMenuView, given this activity, is added on each open; hideDropMenu
            // removes all children, so views do not pile up.
            DropMenuView dropMenuView = new DropMenuView(getActivityContext(), this);
            frDropMenuRadar.addView(dropMenuView);
        }
    }

    private void hideDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    private void startProgressTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing before posting keeps at most one timeout pending, so a new page start restarts
        // the 90000 ms window instead of adding a second timer.
        handler.removeCallbacks(progressTimeoutTask);
        handler.postDelayed(progressTimeoutTask, 90000);
    }

    public void loadAds() {
        // Ads load only when enabled in AppConfig and the device is online at this call; nothing
        // retries later.
        if (!AppConfig.adsEnabled) {
            return;
        }
        if (!UtilsLib.isNetworkConnect(context)) {
            return;
        }

        // The banner lives in the static AdConstants.bannerView, and the listener shows or hides
        // whatever that field holds when the callback fires.
        AdConstants.bannerView =
                AdLoader.createBannerAd(
                        getActivityContext(),
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                if (AdConstants.bannerView != null) {
                                    AdConstants.bannerView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                if (AdConstants.bannerView != null) {
                                    AdConstants.bannerView.setVisibility(View.VISIBLE);
                                }
                            }
                        });

        // The banner is placed in llAdsRadar at once; the listener sets its visibility when
        // loading ends.
        AdLoader.showAdInGroup(llAdsRadar, AdConstants.bannerView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for request 110 is handled here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 110) {
                // A changed list re-selects the current addressId and refreshes widgets through
                // WeatherUtils; when KEY_FORMATTED_ADDRESS is also present, that address is
                // selected afterwards.
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    addressListChanged = true;
                    presenter.selectAddress(addressId);
                    WeatherUtils.refreshWidgets(this);
                }
                if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                    String formattedAddress = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                    presenter.selectAddress(formattedAddress);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press before anything else.
        if (drawerLayoutRadar.isDrawerOpen(GravityCompat.START)) {
            drawerLayoutRadar.closeDrawer(GravityCompat.START);
        } else {
            // Pops fragments first and leaves through finishWithResult only when the back stack is
            // empty, so the caller always gets a result.
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackCount > 0) {
                super.onBackPressed();
            } else {
                finishWithResult();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The calls are guarded, because presenter or the WebView may be missing if onCreate
        // failed part way, and the handler until a page has started.
        try {
            // All four calls share one try, so an exception from one skips the rest;
            // removeCallbacksAndMessages(null) drops the timeout and the first delayed pass.
            presenter.detachView();
            webViewRadar.stopLoading();
            webViewRadar.destroy();
            handler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
}
