/*
 * Runs the home screen: a splash overlay, a toolbar with a navigation drawer, and a ViewPager of
 * forecast pages built from stored addresses, with an advertisement entry always kept last.
 * onCreate registers five broadcast receivers and an EventBus subscriber, builds the views, tries
 * to load the open-app interstitial and starts a countdown; when it ends or the ad is ready,
 * onSplashFinished leads into startLocationFlow, either at once or from the interstitial's
 * onAdClosed. Current-location results arrive through onWeatherSuccess, onWeatherError and
 * locationReceiver, which refill addressList and refresh the pager. Back navigation pops
 * fragments, closes the drawer, or passes through rate, exit-ad and exit-dialog steps before
 * finishing. onDestroy undoes the registrations made in onCreate.
 */
package com.cyleto.mobile.weather.radar.widget;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.cyleto.mobile.lib.BaseLib;
import com.cyleto.mobile.lib.LibInitializer;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.activities.BaseActivity;
import com.cyleto.mobile.weather.radar.widget.adapters.ForecastPagerAdapter;
import com.cyleto.mobile.weather.radar.widget.activities.MyLocationActivity;
import com.cyleto.mobile.weather.radar.widget.activities.radar.RadarActivity;
import com.cyleto.mobile.weather.radar.widget.video.VideoBackgroundPlayer;
import com.cyleto.mobile.weather.radar.widget.custom.CustomViewPager;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.database.Preference;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.ActionLauncher;
import com.cyleto.mobile.weather.radar.widget.format.AdLoader;
import com.cyleto.mobile.weather.radar.widget.format.AlarmScheduler;
import com.cyleto.mobile.weather.radar.widget.format.AppLinks;
import com.cyleto.mobile.weather.radar.widget.format.LocaleContextHelper;
import com.cyleto.mobile.weather.radar.widget.format.PlaceStorage;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.format.WidgetBackgrounds;
import com.cyleto.mobile.weather.radar.widget.fragments.DailyForecastFragment;
import com.cyleto.mobile.weather.radar.widget.fragments.HourlyForecastFragment;
import com.cyleto.mobile.weather.radar.widget.fragments.HourlyListFragment;
import com.cyleto.mobile.weather.radar.widget.fragments.NavigationDrawerFragment;
import com.cyleto.mobile.weather.radar.widget.models.Event;
import com.cyleto.mobile.weather.radar.widget.models.FamousCity;
import com.cyleto.mobile.weather.radar.widget.models.LiveBackgroundRes;
import com.cyleto.mobile.weather.radar.widget.models.LocationNetwork;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.location.Geometry;
import com.cyleto.mobile.weather.radar.widget.models.location.Location;
import com.cyleto.mobile.weather.radar.widget.network.LocationFetcher;
import com.cyleto.mobile.weather.radar.widget.network.RequestType;
import com.cyleto.mobile.weather.radar.widget.news.NewsOverlayHelper;
import com.cyleto.mobile.weather.radar.widget.service.LocationService;
import com.cyleto.mobile.weather.radar.widget.service.OngoingNotificationService;
import com.cyleto.mobile.weather.radar.widget.service.LockScreenService;
import com.cyleto.mobile.weather.radar.widget.weather.AdConstants;
import com.cyleto.mobile.weather.radar.widget.weather.customview.CustomPageChangeListener;
import com.cyleto.mobile.weather.radar.widget.weather.indicator.CirclePageIndicator;
import com.cyleto.mobile.weather.radar.widget.weather.listener.LockScreenListener;
import com.cyleto.mobile.weather.radar.widget.weather.listener.ViewClickListener;
import com.cyleto.mobile.weather.radar.widget.widget_guide.AppWidgetSettingActivity;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The drawer fragment reports menu taps through onNavigationItemSelected, and lock toggles reach
 * the activity through onLockStateChanged, because initViews registers this activity as the
 * drawer's lock listener.
 */
public class MainActivity extends BaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationDrawerFragment.NavigationDrawerCallbacks,
        LockScreenListener {

    /**
     * The minimum splash time in milliseconds. startSplashTimer adds 5000 ms unless Config.TEST is
     * set, so a normal countdown lasts 2000 + 5000 = 7000 ms, and the splash view itself is hidden
     * once 2000 ms have passed.
     */
    private static int splashDelayMillis = 2000;
    /**
     * onCreate assigns the running activity here so that other classes can reach it;
     * navigationDrawerFragment below is shared the same way.
     */
    public static MainActivity instance;
    private Toolbar toolbar;
    private ImageView homeBackground;
    private RelativeLayout optionHomeLayout;
    private ImageView giftIcon;
    private ImageView lockIcon;
    private TextView lockHomeText;
    private LinearLayout locationLayout;
    private LinearLayout lockHomeLayout;
    /**
     * True when Java assertions are disabled for this class. The null checks in initViews throw
     * AssertionError only when assertions are enabled and a view is missing.
     */
    private static final boolean assertionsDisabled = !MainActivity.class.desiredAssertionStatus();
    private MaterialDialog newsPermissionDialog;
    /**
     * Loaded from KEY_FIRT_SETTINGS in onCreate. While it is true and GPS is off,
     * startLocationFlow shows the GPS settings dialog once, then clears both this field and the
     * stored flag.
     */
    private boolean firstSettings = false;
    private ProgressDialog progressDialog;
    /**
     * The data behind the forecast pages, with the advertisement entry always moved to the end by
     * ensureAdItemLast. Most paths clear and refill this same list in place. reloadAddresses
     * instead swaps in a new list and rebuilds the adapter around it.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    /**
     * Set by the location button and cleared on cancel or permission denial. When the next address
     * list has at least two entries, the pager jumps to item 1.
     */
    private boolean autoSelectCurrent = false;
    /**
     * Set in onStop and cleared in onResume. onSplashFinished shows the interstitial only while
     * this is false.
     */
    public volatile boolean stopped = false;
    public volatile boolean active = true;
    public volatile boolean adShown = false;
    /**
     * Set when the splash shows the interstitial, so that onAdClosed knows it must hide the
     * progress view and continue with startLocationFlow.
     */
    private volatile boolean loadingAdPending = false;
    /**
     * Set by onExitRequested before it shows the interstitial, so that onAdOpened opens the exit
     * dialog.
     */
    private volatile boolean exitAdPending = false;
    private CustomViewPager viewPager;
    private int backgroundColorRes;
    private String title;
    private LockScreenListener lockScreenListener;
    /**
     * Counts returns from a fragment to the home pages. showInterstitialIfReady shows the ad when
     * the count is 0 or a multiple of 3.
     */
    private int interstitialShowCount = 0;
    private InterstitialAd interstitialAd;
    /**
     * Each banner type tries the primary ad unit and then at most two retry units. Its counter
     * returns to 0 after a successful load or after the second retry also fails.
     */
    private int bannerPageAdRetryCount = 0;
    private int bannerAdRetryCount = 0;
    private int bannerExitAdRetryCount = 0;
    private int interstitialRetryCount = 0;
    private AlertDialog noNetworkDialog;
    public static NavigationDrawerFragment navigationDrawerFragment;
    private boolean lockScreenOn;
    private boolean currentLocationEnabled;
    private LocationFetcher locationDetector;
    private CountDownTimer splashCountDownTimer;
    private boolean hasWidget;
    private String widgetLocation;
    /**
     * Runs exitCheckRunnable. The runnable sets this field to null once the activity finishes.
     */
    private Handler exitHandler = new Handler();
    private VideoBackgroundPlayer videoPlayer;
    private MaterialDialog proVersionDialog;
    /**
     * Stays 0 until updateBackgroundByKey picks a video for a non-default key. updateBackground
     * and openNavigationDrawer replay whatever value it holds.
     */
    private int videoBackgroundRes = 0;
    /**
     * The last live-background key that was applied. updateBackgroundByKey compares against it so
     * that the same key does not restart the video.
     */
    private String currentBackgroundKey = null;
    private ConnectivityManager connectivityManager;
    private int giftAdRetryCount = 0;
    private CustomPageChangeListener pageChangeListener;
    private ViewPager.OnPageChangeListener backgroundPageListener;
    private CirclePageIndicator pageIndicator;
    private ForecastPagerAdapter pagerAdapter;
    private AlertDialog exitDialog;
    private RelativeLayout videoLayout;
    private ImageView locationIcon;
    private View splashView;
    private LinearLayout titleToolbarLayout;
    private TextView titleText;
    /**
     * Set by onNetworkError. When true, handleBackNavigation skips the rate dialog, and
     * openRadarForCurrent passes the value on to RadarActivity.
     */
    public boolean hideRate = false;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    @BindView(R.id.iv_warning_auto_start_manager)
    AppCompatImageView ivWarningAutoStartManager;
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    /**
     * Set when the launch intent carries OPEN_APP_SETTINGS. It makes the drawer open 200 ms later
     * and stops the pro-version prompt from being scheduled.
     */
    public boolean openAppSettings = false;
    /**
     * These three fragment fields are set from outside this class. They are set to null whenever
     * handleBackNavigation pops the back stack, and refreshFragments updates the dark background
     * only on those that are non-null.
     */
    public HourlyListFragment hourlyFragment;
    public DailyForecastFragment dailyFragment;
    public HourlyForecastFragment dayHourlyFragment;

    /**
     * onLockClick, showTurnOffLockDialog and the 1102 result branch all call this listener without
     * checking it, so it has to be set before any of them runs.
     */
    public void setLockScreenListener(LockScreenListener lockScreenListener) {
        this.lockScreenListener = lockScreenListener;
    }

    /**
     * Returns the activity that onCreate last stored in instance.
     */
    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the fragment manager restores nothing
        // from saved state, so the whole screen is rebuilt from stored preferences and the
        // database.
        super.onCreate(null);
        this.setContentView(R.layout.activity_home);
        // Binds the @BindView fields. It must come before initViews and checkAutoStartManager,
        // which use ivWarningAutoStartManager, mProgressLoading and ivDarkBackground.
        ButterKnife.bind(this);
        // Publishes the current resource locale's language code to the shared library before any
        // of its dialogs are built.
        BaseLib.languageCode = LocaleContextHelper.getLocale(this.getResources()).getLanguage();
        BaseApplication.IS_MAIN_ACTIVITY = true;
        UtilsLib.preventCrashError(this);
        // Created before initViews because loadAddressesOnCreate can call requestCurrentLocation,
        // which asks this detector whether a lookup is already running.
        this.locationDetector = new LocationFetcher(this);
        this.firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        // All five receivers registered here are unregistered in onDestroy. Registering a receiver
        // again without unregistering it first would leave the registrations unbalanced.
        this.registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        this.registerReceiver(this.localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        this.registerReceiver(this.locationReceiver, new IntentFilter("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsBROADCAST_LOCATION_SERVICE_ACTION"));
        this.registerReceiver(this.unlockReceiver, new IntentFilter("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.weather.unlock"));
        this.registerReceiver(this.timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Assigned only after the receivers are registered and before the views are built.
        instance = this;
        // Used only by openWifiSettings to read the active network.
        this.connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        // Builds the pager and finds splashView. startSplashTimer needs both, so it must run
        // afterwards.
        this.initViews();
        this.checkAutoStartManager();
        (new Thread(() -> this.loadOpenAppAd())).run();
        // loadOpenAppAd has already executed on this thread, because the thread object's run() is
        // called rather than start(). interstitialAd is therefore assigned, or still null, when
        // the countdown first checks it.
        this.startSplashTimer();
        this.openWidgetSettingsIfRequested();
        // Seeds the famous-cities table on a background thread, so onCreate does not wait for it.
        this.loadFamousCities();
        (new Handler()).postDelayed(() -> this.onDelayedStartup(), 2000L);
        // SDK initialisation and the banner loads were just posted for two seconds after creation.
        // This cleanup follows one second later, three seconds after creation.
        this.scheduleDataCleanup();
        // Subscribes onMessageEvent, which is delivered on the main thread. onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        // When there is no network at launch, onNetworkError hides the rate prompts and turns the
        // pager adapter ad-free.
        if (!UtilsLib.isNetworkConnect(this)) {
            this.onNetworkError();
        }
    }

    /**
     * Starts the open-app interstitial load. The retry chain inside loadInterstitialAd takes over
     * if the load fails.
     */
    private void loadOpenAppAd() {
        String adsId = this.getString(R.string.interstitial_open_app);
        this.loadInterstitialAd(adsId);
    }

    /**
     * Runs two seconds after onCreate. It initialises the library and then starts the three banner
     * loads.
     */
    private void onDelayedStartup() {
        this.initSdk();
        this.loadAllAds();
    }

    /**
     * Handles four app-wide events on the main thread; any other Event value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event message) {
        if (message == Event.DARK_BACKGROUND_ENABLE) {
            this.updateDarkBackground();
        } else if (message == Event.RECREATE_APP) {
            this.recreate();
        } else if (message == Event.OPEN_NAV_MENU) {
            this.openNavigationDrawer();
        } else if (message == Event.CHECK_AUTO_START_MANAGER) {
            this.checkAutoStartManager();
        }
    }

    /**
     * Decides whether to warn about the system auto-start manager. The warning matters only while
     * the ongoing notification, daily notification, news overlay or lock screen is enabled. In
     * that case it shows the toolbar icon when the device has such a manager, or otherwise lets
     * the drawer show its entry. When none of these features is on, both hints are hidden.
     */
    public void checkAutoStartManager() {
        if (WeatherUtils.isOngoingNotificationEnabled(this.getActivityContext()) || WeatherUtils.isDailyNotificationEnabled(this.getActivityContext()) || NewsOverlayHelper.isNewsEnabled(this.getActivityContext()) || PreferenceHelper.isLockScreenEnable(this.getActivityContext())) {
            // If the warning icon is already visible, nothing is changed.
            if (this.ivWarningAutoStartManager == null || this.ivWarningAutoStartManager.getVisibility() != View.VISIBLE) {
                // ActionLauncher decides whether the user still needs to be asked; if not, both
                // the toolbar icon and the drawer entry are hidden.
                if (ActionLauncher.shouldShowEnableAutoStart(this.getActivityContext())) {
                    DebugLog.loge("shouldShowEnableAutoStart");
                    if (ActionLauncher.hasAutoStartManager(this.getActivityContext())) {
                        this.ivWarningAutoStartManager.setVisibility(View.VISIBLE);
                    } else if (navigationDrawerFragment != null) {
                        navigationDrawerFragment.showAutoStartManager();
                    }
                } else {
                    this.ivWarningAutoStartManager.setVisibility(View.GONE);
                    if (navigationDrawerFragment != null) {
                        navigationDrawerFragment.hideAutoStartManagerIfUnused();
                    }
                }
            }
        } else {
            DebugLog.loge("RETURN when do not any background running function have enabled");
            if (this.ivWarningAutoStartManager != null) {
                this.ivWarningAutoStartManager.setVisibility(View.GONE);
            }
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.hideAutoStartManagerIfUnused();
            }
        }
    }

    /**
     * Runs once per launch, after the splash ends. The location part runs only with a network
     * connection. The lock-service sync, settings extra, pro prompt and news dialog that follow
     * always run.
     */
    private void startLocationFlow() {
        if (UtilsLib.isNetworkConnect(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(this.getActivityContext())) {
                // The GPS dialog is shown only on the first run with GPS off; later launches start
                // the location service directly.
                if (!this.isGpsEnabled() && this.firstSettings) {
                    this.firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, this.getActivityContext());
                    this.showGpsSettingsDialog();
                } else {
                    this.startLocationService();
                }
            } else {
                // The permission answer comes back through onRequestPermissionsResult.
                RuntimePermissions.requestLocationPermission(this.getActivityContext());
            }
        }
        // Starts or stops the lock screen service so that it matches the stored KEY_LOCK_SCREEN
        // value.
        this.updateLockScreenService();
        this.checkAppSettingsExtra();
        this.scheduleProVersionPrompt();
        this.showNewsPermissionDialog(true);
    }

    /**
     * Ends the splash in one of two ways. With a loaded ad and the activity not stopped, it shows
     * the interstitial and leaves the progress view up until onAdClosed continues. Otherwise it
     * runs startLocationFlow at once. Either way the splash view goes away.
     */
    private void onSplashFinished() {
        // While the progress view stays visible behind the ad, handleBackNavigation ignores back
        // presses.
        if (!this.stopped && this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.loadingAdPending = true;
            this.interstitialAd.show();
        } else {
            this.startLocationFlow();
            this.mProgressLoading.setVisibility(View.GONE);
        }
        this.splashView.setVisibility(View.GONE);
    }

    // Keeps the splash screen up until the open-app interstitial is ready or the timer runs out.
    private void startSplashTimer() {
        // Both views stay visible until onTick or onFinish calls onSplashFinished.
        this.splashView.setVisibility(View.VISIBLE);
        this.mProgressLoading.setVisibility(View.VISIBLE);
        // For example, without Config.TEST the countdown runs for 2000 + 5000 = 7000 ms and ticks
        // every 100 ms.
        long duration = splashDelayMillis + (Config.TEST ? 0L : 5000L);
        this.splashCountDownTimer = new CountDownTimer(duration, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The countdown ends early when there is no ad object at all (ads off, offline, or
                // the retries are used up), or when the ad has loaded and the app is not paused.
                if (MainActivity.this.interstitialAd == null || MainActivity.this.interstitialAd != null && MainActivity.this.interstitialAd.isLoaded() && !BaseApplication.isPaused()) {
                    MainActivity.this.splashCountDownTimer.cancel();
                    MainActivity.this.onSplashFinished();
                } else if (duration - millisUntilFinished >= splashDelayMillis) {
                    MainActivity.this.splashView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                // If the ad is still loading when time runs out, onSplashFinished finds it not
                // loaded and continues straight to startLocationFlow.
                MainActivity.this.onSplashFinished();
            }
        };
        this.splashCountDownTimer.start();
    }

    /**
     * Opens the widget settings screen when the launch intent asks for it.
     */
    public void openWidgetSettingsIfRequested() {
        if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("OPEN_WIDGET_SETTINGS")) {
            Intent intent = new Intent(this.getActivityContext(), AppWidgetSettingActivity.class);
            this.startActivity(intent);
            this.getIntent().getExtras().remove("OPEN_WIDGET_SETTINGS");
        }
    }

    /**
     * Called from startLocationFlow before scheduleProVersionPrompt, so the openAppSettings flag
     * is already set when that method checks it.
     */
    public void checkAppSettingsExtra() {
        if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            this.openAppSettings = true;
        }
        (new Handler()).postDelayed(() -> this.openSettingsIfRequested(), 200L);
    }

    private void openSettingsIfRequested() {
        if (this.openAppSettings) {
            this.openNavigationDrawer();
        }
    }

    /**
     * Shows the interstitial at most once per exit request and only if no interstitial has been
     * shown yet. exitAdPending makes onAdOpened open the exit dialog; when no ad is available, the
     * dialog opens directly.
     */
    public void onExitRequested() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded() && !this.adShown) {
            this.exitAdPending = true;
            this.interstitialAd.show();
        } else {
            this.showExitDialog();
        }
    }

    /**
     * Counts how often the overlay permission prompt has been cancelled. The count is stored under
     * a preference key so that it survives restarts.
     */
    private void incrementOverlayCancelCount() {
        int count = SharedPreference.getInt(this, "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        SharedPreference.setInt(this, "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsCOUNT_CANCEL_OVERLAY_PERMISSION", count + 1);
    }

    /**
     * Two cancels are enough; for example, a stored count of 2 returns true.
     */
    private boolean isOverlayPromptCancelledTwice() {
        int count = SharedPreference.getInt(this, "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmapsCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        return count >= 2;
    }

    /**
     * Prompts for overlay permission while the news feature is on and the permission is missing.
     * It never opens a second copy of the dialog. When prompt is true and the user has cancelled
     * twice, it turns the news feature off instead of asking again.
     */
    public void showNewsPermissionDialog(boolean prompt) {
        if (NewsOverlayHelper.isNewsEnabled(this.getActivityContext()) && !RuntimePermissions.checkOverlayPermission(this)) {
            if (this.newsPermissionDialog == null || !this.newsPermissionDialog.isShowing()) {
                // The counter is raised only by the cancel button, so granting or ignoring the
                // dialog does not count toward the two cancels.
                if (this.isOverlayPromptCancelledTwice() && prompt) {
                    NewsOverlayHelper.setNewsEnabled(this.getActivityContext(), false);
                } else {
                    this.newsPermissionDialog =
                            (new MaterialDialog.Builder(this.getActivityContext())).title(R.string.lbl_today_weather_news).content(R.string.lbl_description_today_weather_news_permission).negativeText(R.string.button_cancel).onNegative((dialog, which) -> this.onNewsPermissionDeclined(dialog, which)).positiveText(R.string.lbl_grant).onPositive((dialog, which) -> this.onNewsPermissionAccepted(dialog, which)).build();
                    this.newsPermissionDialog.show();
                }
            }
        }
    }

    private void onNewsPermissionDeclined(MaterialDialog dialog, DialogAction which) {
        this.incrementOverlayCancelCount();
    }

    private void onNewsPermissionAccepted(MaterialDialog dialog, DialogAction which) {
        RuntimePermissions.requestOverlayPermission(this);
    }

    /**
     * Replaces interstitialAd with a new ad for the given unit id, but only when ads are enabled
     * and the device is online. The listener chains the open-app retries and hands control back to
     * the splash and exit flows.
     */
    private void loadInterstitialAd(final String adsId) {
        if (Config.SHOW_ADS && UtilsLib.isNetworkConnect(this.getActivityContext())) {
            this.interstitialAd = AdLoader.createInterstitialAdWithId(this.getActivityContext(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // With retries disabled, a single failure clears the field, and the next
                    // splash tick then finishes immediately.
                    if (!WeatherUtils.isAdsRetryEnabled()) {
                        MainActivity.this.interstitialAd = null;
                    } else {
                        DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadInterstitialOPA: " + MainActivity.this.interstitialRetryCount + "\n---");
                        // Failure 1 loads retry unit 1 and failure 2 loads retry unit 2. A third
                        // failure clears the ad and resets the counter to 0.
                        if (MainActivity.this.interstitialRetryCount < 2) {
                            ++MainActivity.this.interstitialRetryCount;
                            if (MainActivity.this.interstitialRetryCount == 1) {
                                MainActivity.this.loadInterstitialAd(MainActivity.this.getString(R.string.interstitial_open_app_retry_1));
                            } else if (MainActivity.this.interstitialRetryCount == 2) {
                                MainActivity.this.loadInterstitialAd(MainActivity.this.getString(R.string.interstitial_open_app_retry_2));
                            }
                        } else {
                            MainActivity.this.interstitialAd = null;
                            MainActivity.this.interstitialRetryCount = 0;
                        }
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Only an ad opened from onExitRequested triggers the exit dialog.
                    if (MainActivity.this.exitAdPending) {
                        MainActivity.this.exitAdPending = false;
                        MainActivity.this.showExitDialog();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Only the splash ad resumes startup when it closes; ads shown from
                    // showInterstitialIfReady close without side effects.
                    if (MainActivity.this.loadingAdPending) {
                        MainActivity.this.loadingAdPending = false;
                        MainActivity.this.mProgressLoading.setVisibility(View.GONE);
                        MainActivity.this.startLocationFlow();
                    }
                }
            });
        }
    }

    /**
     * Removes old hourly weather rows three seconds after launch, keeping that work out of the
     * creation path.
     */
    private void scheduleDataCleanup() {
        (new Handler()).postDelayed(() -> this.clearOldHourlyWeather(), 3000L);
    }

    private void clearOldHourlyWeather() {
        ApplicationModules.getInstance().clearOldDataOfHourlyWeather(this.getActivityContext());
    }

    /**
     * The prompt is counted 500 ms after startLocationFlow, except in test builds or when the
     * launch came from the settings shortcut.
     */
    private void scheduleProVersionPrompt() {
        if (!Config.TEST && !this.openAppSettings) {
            (new Handler()).postDelayed(() -> this.countProVersionPrompt(), 500L);
        }
    }

    /**
     * Counts launches until the user accepts or declines the pro version.
     */
    private void countProVersionPrompt() {
        boolean isDisable = SharedPreference.getBoolean(this.getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", false);
        if (!isDisable) {
            int count = SharedPreference.getInt(this.getActivityContext(), "GET_PRO_APP_VERSION", 0) + 1;
            SharedPreference.setInt(this.getActivityContext(), "GET_PRO_APP_VERSION", count);
            // The check is count > 0 and either count == 3 or count % 5 == 0. For example,
            // launches 1 and 2 show nothing and launch 3 shows the dialog. The count then jumps to
            // 5, so the next dialogs appear at stored counts 10, 15 and so on.
            if (count > 0 && (count == 3 || count % 5 == 0)) {
                // Jumping from 3 to 5 keeps the third launch from being followed by another dialog
                // two launches later at count 5.
                if (count == 3) {
                    SharedPreference.setInt(this.getActivityContext(), "GET_PRO_APP_VERSION", 5);
                }

                this.showProVersionDialog();
            }
        }
    }

    /**
     * The dialog is built and shown only while proVersionDialog is null, and the field is never
     * cleared. It therefore appears at most once per activity instance. "Later" only closes it, so
     * the counting goes on.
     */
    public void showProVersionDialog() {
        // show() is wrapped because it can throw if the window is no longer valid; the exception
        // is only printed.
        if (this.proVersionDialog == null) {
            this.proVersionDialog =
                    (new MaterialDialog.Builder(this)).content(R.string.lbl_get_pro_version_title).negativeText(this.getString(R.string.lbl_later)).positiveText(this.getString(R.string.lbl_ok)).onPositive((dialog, which) -> this.onProVersionAccepted(dialog, which)).neutralText(this.getString(R.string.lbl_no_thanks)).onNeutral((dialog, which) -> this.onProVersionDeclined(dialog, which)).build();

            try {
                this.proVersionDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void onProVersionAccepted(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(this.getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        AppLinks.openStoreListing(this.getActivityContext());
    }

    private void onProVersionDeclined(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(this.getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }

    /**
     * Always starts LocationService and returns true. When GPS is on but the location mode is not
     * high accuracy, it first shows the low-accuracy dialog, and the service starts anyway.
     */
    public boolean startLocationService() {
        if (!this.isLocationModeEnabled() && this.isGpsEnabled()) {
            this.showLowAccuracyDialog();
        }

        Intent intent = new Intent(this, LocationService.class);
        this.startService(intent);
        return true;
    }

    /**
     * On KitKat and later the answer comes from LOCATION_MODE. If that setting is missing, mode
     * stays 0 and the method returns false.
     */
    public boolean isLocationModeEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode = 0;

            try {
                mode = Settings.Secure.getInt(this.getActivityContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            // Only high accuracy mode (3) counts as enabled.
            return mode != Settings.Secure.LOCATION_MODE_OFF && mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            // Before KitKat, any non-empty list of allowed providers counts as enabled.
            return !TextUtils.isEmpty(Settings.Secure.getString(this.getActivityContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        }
    }

    /**
     * The dialog cannot be cancelled. Cancel clears the auto-select and the progress dialog, and
     * Settings opens the location settings with request code 116.
     */
    private void showLowAccuracyDialog() {
        (new MaterialDialog.Builder(this.getActivityContext())).content(R.string.lbl_alert_gps_low_accuracy_mode).cancelable(false).negativeText(R.string.button_cancel).onNegative((dialog, which) -> this.onLowAccuracyDismissed(dialog, which)).positiveText(R.string.settings).onPositive((dialog, which) -> this.onLowAccuracySettings(dialog, which)).build().show();
    }

    /**
     * Cancelling drops the pending jump to the current-location page and removes any loading
     * dialog.
     */
    private void onLowAccuracyDismissed(MaterialDialog dialog, DialogAction which) {
        this.autoSelectCurrent = false;
        this.dismissProgress();
    }

    private void onLowAccuracySettings(MaterialDialog dialog, DialogAction which) {
        this.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
    }

    /**
     * Updates the current pager page and tells any detail fragments still attached to re-read the
     * dark-background setting.
     */
    private void refreshFragments() {
        if (this.pagerAdapter != null && this.viewPager != null) {
            this.pagerAdapter.updateFragmentAt(this.viewPager.getCurrentItem());
        }

        if (this.dailyFragment != null) {
            this.dailyFragment.updateDarkBackground();
        }

        if (this.hourlyFragment != null) {
            this.hourlyFragment.updateDarkBackground();
        }

        if (this.dayHourlyFragment != null) {
            this.dayHourlyFragment.updateDarkBackground();
        }

    }

    /**
     * videoPlayer exists only if live background was enabled when initViews ran. The same check
     * guards its use here and in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // If the setting was switched on after creation, videoPlayer is null at this call.
        if (WeatherUtils.isLiveBackgroundEnabled()) {
            this.videoPlayer.resume();
        }

        this.stopped = false;
        BaseApplication.resume();
        this.updateLockIcon();
        this.refreshFragments();
        // Lets the visible forecast page refresh its data when the activity comes back to the
        // front.
        if (this.pagerAdapter != null) {
            this.pagerAdapter.resumeFragmentAt(this.viewPager.getCurrentItem());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.pause();
        if (WeatherUtils.isLiveBackgroundEnabled()) {
            this.videoPlayer.pause();
        }

    }

    /**
     * stopped is set before super.onStop, so a splash tick or onSplashFinished that arrives later
     * will not show the interstitial over another app.
     */
    @Override
    protected void onStop() {
        this.stopped = true;
        WeatherUtils.updateDisplayState(this, false);
        super.onStop();
    }

    /**
     * active is set to false first so that late network callbacks can see that the activity is
     * going away. onWeatherSuccess and onWeatherError check this flag.
     */
    @Override
    protected void onDestroy() {
        this.active = false;
        this.unregisterReceiver(this.locationReceiver);
        this.unregisterReceiver(this.localeReceiver);
        this.unregisterReceiver(this.connectivityReceiver);
        this.unregisterReceiver(this.unlockReceiver);
        this.unregisterReceiver(this.timeTickReceiver);
        // Cancels the countdown so that onTick and onFinish cannot run on a destroyed activity.
        this.splashCountDownTimer.cancel();
        EventBus.getDefault().unregister(this);
        BaseApplication.IS_MAIN_ACTIVITY = false;
        super.onDestroy();
    }

    /**
     * localeReceiver sets recreateNeeded. If it is set, the activity starts a fresh copy of itself
     * in a cleared task and finishes, so the new locale applies everywhere.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (this.recreateNeeded) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
            this.finish();
        }

    }

    /**
     * Runs two seconds after creation from onDelayedStartup. Each run() executes on the calling
     * thread, so the three banner loads are started one after another.
     */
    private void loadAllAds() {
        if (Config.SHOW_ADS) {
            (new Thread(() -> this.loadTopBanner())).run();
            (new Thread(() -> this.loadPageBanner())).run();
            (new Thread(() -> this.loadExitBanner())).run();
        }

    }

    private void loadTopBanner() {
        String adsId = this.getActivityContext().getResources().getString(R.string.banner_ads);
        this.loadTopBannerAd(adsId);
    }

    private void loadPageBanner() {
        String adsId = this.getString(R.string.banner_medium_ads_page);
        this.loadPageBannerAd(adsId);
    }

    private void loadExitBanner() {
        String adsId = this.getString(R.string.banner_medium_exit_dialog);
        this.loadExitDialogAd(adsId);
    }

    /**
     * Stores the banner in the shared AdConstants.bannerAdView slot. A failure hides the banner
     * and removes it from its parent before a retry replaces the slot. Without that removal the
     * detached view would stay in the old container.
     */
    private void loadTopBannerAd(final String adsId) {
        AdConstants.bannerAdView = AdLoader.createBannerAdWithId(this.getActivityContext(), adsId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The slot is checked for null because this callback can fire while the assignment
                // that creates the view is still being made.
                if (AdConstants.bannerAdView != null) {
                    AdConstants.bannerAdView.setVisibility(View.GONE);
                }

                if (WeatherUtils.isAdsRetryEnabled()) {
                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAds: " + MainActivity.this.bannerAdRetryCount + "\n---");
                    if (MainActivity.this.bannerAdRetryCount < 2) {
                        if (AdConstants.bannerAdView != null && AdConstants.bannerAdView.getParent() != null) {
                            ((ViewGroup) AdConstants.bannerAdView.getParent()).removeView(AdConstants.bannerAdView);
                        }

                        ++MainActivity.this.bannerAdRetryCount;
                        if (MainActivity.this.bannerAdRetryCount == 1) {
                            MainActivity.this.loadTopBannerAd(MainActivity.this.getString(R.string.banner_ads_retry_1));
                        } else if (MainActivity.this.bannerAdRetryCount == 2) {
                            MainActivity.this.loadTopBannerAd(MainActivity.this.getString(R.string.banner_ads_retry_2));
                        }
                    } else {
                        MainActivity.this.bannerAdRetryCount = 0;
                    }

                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A successful load resets the retry chain and refreshes the current page so that
                // it can show the banner.
                MainActivity.this.bannerAdRetryCount = 0;
                AdConstants.bannerAdView.setVisibility(View.VISIBLE);
                MainActivity.this.refreshFragments();
            }
        });
    }

    /**
     * Loads the larger page banner into AdConstants.pageBannerAdView. Its retry chain is the same
     * as the top banner's: primary unit, retry 1, retry 2, then the counter resets.
     */
    private void loadPageBannerAd(final String adsId) {
        AdConstants.pageBannerAdView = AdLoader.createLargeBannerAd(this.getActivityContext(), adsId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdConstants.pageBannerAdView.setVisibility(View.GONE);
                if (WeatherUtils.isAdsRetryEnabled()) {
                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAdsPage: " + MainActivity.this.bannerPageAdRetryCount + "\n---");
                    if (MainActivity.this.bannerPageAdRetryCount < 2) {
                        if (AdConstants.pageBannerAdView != null && AdConstants.pageBannerAdView.getParent() != null) {
                            ((ViewGroup) AdConstants.pageBannerAdView.getParent()).removeView(AdConstants.pageBannerAdView);
                        }

                        ++MainActivity.this.bannerPageAdRetryCount;
                        if (MainActivity.this.bannerPageAdRetryCount == 1) {
                            MainActivity.this.loadPageBannerAd(MainActivity.this.getString(R.string.banner_medium_ads_page_retry_1));
                        } else if (MainActivity.this.bannerPageAdRetryCount == 2) {
                            MainActivity.this.loadPageBannerAd(MainActivity.this.getString(R.string.banner_medium_ads_page_retry_2));
                        }
                    } else {
                        MainActivity.this.bannerPageAdRetryCount = 0;
                    }

                }

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                MainActivity.this.bannerPageAdRetryCount = 0;
                AdConstants.pageBannerAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads the banner that showExitDialog later places inside the exit dialog. Its retry chain
     * matches the other banners, and the whole method does nothing when Config.SHOW_ADS is off.
     */
    private void loadExitDialogAd(final String adsId) {
        if (Config.SHOW_ADS) {
            AdConstants.exitDialogAdView = AdLoader.createLargeBannerAd(this, adsId, new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (AdConstants.exitDialogAdView != null) {
                        AdConstants.exitDialogAdView.setVisibility(View.VISIBLE);
                    }

                    MainActivity.this.bannerExitAdRetryCount = 0;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (AdConstants.exitDialogAdView != null) {
                        AdConstants.exitDialogAdView.setVisibility(View.GONE);
                    }

                    if (WeatherUtils.isAdsRetryEnabled()) {
                        DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerDialogQuitApp: " + MainActivity.this.bannerExitAdRetryCount + "\n---");
                        if (MainActivity.this.bannerExitAdRetryCount < 2) {
                            if (AdConstants.exitDialogAdView != null && AdConstants.exitDialogAdView.getParent() != null) {
                                ((ViewGroup) AdConstants.exitDialogAdView.getParent()).removeView(AdConstants.exitDialogAdView);
                            }

                            ++MainActivity.this.bannerExitAdRetryCount;
                            if (MainActivity.this.bannerExitAdRetryCount == 1) {
                                MainActivity.this.loadExitDialogAd(MainActivity.this.getString(R.string.banner_medium_exit_dialog_retry_1));
                            } else if (MainActivity.this.bannerExitAdRetryCount == 2) {
                                MainActivity.this.loadExitDialogAd(MainActivity.this.getString(R.string.banner_medium_exit_dialog_retry_2));
                            }
                        } else {
                            MainActivity.this.bannerExitAdRetryCount = 0;
                        }
                    }

                }
            });
        }

    }

    /**
     * The gift icon stays hidden until AdConstants.giftInterstitial reports a load. In this class
     * the load starts only from a gift tap on which no ad was ready, so the first tap loads and a
     * later tap shows.
     */
    private void loadGiftAd() {
        this.giftIcon.setVisibility(View.GONE);
        // When ads are off or the device is offline, nothing is loaded and the icon stays hidden.
        if (Config.SHOW_ADS && UtilsLib.isNetworkConnect(this)) {
            AdConstants.giftInterstitial = AdLoader.createInterstitialAd(this.getActivityContext());
            AdConstants.giftInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    MainActivity.this.giftIcon.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    MainActivity.this.giftIcon.setVisibility(View.GONE);
                    MainActivity.this.giftAdRetryCount = 0;
                    // Closing the gift ad queues the next one straight away and resets the failure
                    // count.
                    AdConstants.giftInterstitial.loadAd(AdLoader.createAdRequest(MainActivity.this.getActivityContext()));
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    MainActivity.this.giftIcon.setVisibility(View.GONE);
                    // After the first failure it makes up to three more attempts with a new
                    // request. For example, counts 0, 1 and 2 retry; at count 3 the counter resets
                    // and loading stops until the next tap.
                    if (MainActivity.this.giftAdRetryCount < 3) {
                        AdConstants.giftInterstitial.loadAd(AdLoader.createAdRequest(MainActivity.this.getActivityContext()));
                        ++MainActivity.this.giftAdRetryCount;
                    } else {
                        MainActivity.this.giftAdRetryCount = 0;
                    }

                }
            });
        }

    }

    /**
     * Reports only whether the GPS provider is enabled; the network provider is not checked.
     */
    public boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * This dialog cannot be dismissed without a choice. Settings opens the location settings with
     * code 116, and the result branch for 116 checks GPS again.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                MainActivity.this.startActivityForResult(gpsOptionsIntent, 116);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A cancel after the location button falls back to the network lookup with a
                // loading dialog. Otherwise LocationService starts without GPS.
                if (MainActivity.this.autoSelectCurrent) {
                    MainActivity.this.requestCurrentLocation(true);
                } else {
                    Intent intent = new Intent(MainActivity.this, LocationService.class);
                    MainActivity.this.startService(intent);
                }

                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * For code 1004, a granted permission leads to the GPS dialog or the service. A denial clears
     * auto-select and falls back to the network lookup. For code 1010, a denial gives a toast only
     * when Android still allows a rationale for READ_PHONE_STATE.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1004:
                // An empty grantResults array, which an interrupted request can return, is treated
                // as a denial.
                boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    if (!this.isGpsEnabled()) {
                        this.showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, this.getActivityContext());
                    } else {
                        this.startLocationService();
                    }
                } else {
                    this.autoSelectCurrent = false;
                    this.requestCurrentLocation(true);
                }
                break;
            case 1010:
                // shouldShowRequestPermissionRationale returns false after "don't ask again", so
                // no toast is shown in that case.
                if ((grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    UtilsLib.showToast(this, this.getString(R.string.lbl_alert_phone_state_permission_denied));
                }
        }

    }

    /**
     * Returns true only when there is no connected network and Wi-Fi settings are opened with code
     * 115. The 115 result branch then re-checks the connection and location.
     */
    public boolean openWifiSettings() {
        NetworkInfo activeNetwork = this.connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            this.startActivityForResult(settingsIntent, 115);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps LockScreenService in line with the stored KEY_LOCK_SCREEN flag each time startup
     * reaches this step.
     */
    private void updateLockScreenService() {
        boolean lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this);
        if (lockScreenOn) {
            this.startLockService();
        } else {
            this.stopLockService();
        }

    }

    private void startLockService() {
        Intent intent = new Intent(this, LockScreenService.class);
        this.startService(intent);
    }

    private void stopLockService() {
        Intent intent = new Intent(this, LockScreenService.class);
        this.stopService(intent);
    }

    /**
     * Initialises the shared library. Any exception is printed and ignored, so a failure here does
     * not stop startup.
     */
    private void initSdk() {
        try {
            LibInitializer.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a non-cancellable progress dialog.
     */
    private void showLoadingDialog(String message) {
        try {
            // Any earlier progress dialog is dismissed first, so at most one is tracked in
            // progressDialog and dismissProgress can always close it.
            this.dismissProgress();
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage(message);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills addressList before the pager is built. When current location is on and the device is
     * online but no current address with geometry is stored, it starts the network lookup. When
     * offline it shows the no-network dialog, and when online with current location off it does
     * nothing more.
     */
    private void loadAddressesOnCreate() {
        this.addressList.clear();
        this.addressList.addAll(ApplicationModules.getAddressList(this.getActivityContext()));
        this.ensureAdItemLast(this.addressList);
        this.currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Both branches call isNetworkConnect separately, so a change between the two calls is
        // possible.
        if (UtilsLib.isNetworkConnect(this) && this.currentLocationEnabled) {
            Address locationAddress = ApplicationModules.getCurrentAddress(this.getActivityContext());
            if (locationAddress == null || locationAddress.getGeometry() == null) {
                this.requestCurrentLocation(true);
            }
        } else if (!UtilsLib.isNetworkConnect(this)) {
            this.showNoNetworkDialog();
        }

    }

    /**
     * Starts the network location lookup, optionally behind a loading dialog.
     */
    private void requestCurrentLocation(boolean loading) {
        // Does nothing while a lookup is running, without network, or when current location is
        // switched off. The loading dialog is never shown in these cases.
        if (!this.locationDetector.isLocating()) {
            if (UtilsLib.isNetworkConnect(this) && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
                DebugLog.loge("requestLocationIP");
                if (loading) {
                    this.showLoadingDialog(this.getString(R.string.alert_detecting_data));
                }

                this.locationDetector.getAddressFromNetwork(this.getActivityContext());
            }

        }
    }

    /**
     * Each call builds a new dialog and overwrites noNetworkDialog. The connectivity receiver and
     * the 115 result branch dismiss only the one stored last.
     */
    private void showNoNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.openWifiSettings();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        // Stored so that a later connection can close it automatically.
        this.noNetworkDialog = builder.create();
        this.noNetworkDialog.show();
    }

    /**
     * Builds a new adapter and page listeners around the current addressList every time it is
     * called. It also sets the title from the first entry and selects item 1 when there are at
     * least two entries. Any exception ends the setup without a message.
     */
    private void setupViewPager() {
        try {
            // The adapter and CustomPageChangeListener receive the list object itself, so in-place
            // refills followed by notifyDataSetChanged reach them without a rebuild.
            this.pagerAdapter = new ForecastPagerAdapter(this.getSupportFragmentManager(), this.addressList);
            this.viewPager.setAdapter(this.pagerAdapter);
            this.pageIndicator.setViewPager(this.viewPager);
            float density = this.getResources().getDisplayMetrics().density;
            // The radius is 5 dp converted to pixels; for example, a density of 2.0 gives 10 px.
            this.pageIndicator.setRadius(5.0F * density);
            this.pageChangeListener = new CustomPageChangeListener(this.viewPager, this.pagerAdapter, this.addressList);
            this.pageChangeListener.setPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (MainActivity.this.pagerAdapter != null) {
                        MainActivity.this.pagerAdapter.bindFragmentAt(position);
                    }

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            this.pageIndicator.setOnPageChangeListener(this.pageChangeListener);
            // Item 1 is the same position that selectAddressByName uses for list index 0.
            if (this.addressList.size() >= 2) {
                this.viewPager.setCurrentItem(1);
            }

            // get(0) is always valid because ensureAdItemLast leaves at least the advertisement
            // entry in the list.
            this.setTitleText(this.addressList.get(0).getFormatted_address());
            // A list holding only the advertisement entry still gets its single page refreshed.
            if (this.addressList.size() == 1) {
                this.pagerAdapter.refreshFragmentAt(0);
            }

            // The old background listener is removed first, so repeated setups do not stack
            // several listeners on the same pager.
            this.viewPager.removeOnPageChangeListener(this.backgroundPageListener);
            this.viewPager.addOnPageChangeListener(this.backgroundPageListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    int color = android.support.v4.content.ContextCompat.getColor(MainActivity.this, R.color.color_bg_partly_cloudy_day);
                    MainActivity.this.homeBackground.setBackgroundColor(color);
                    MainActivity.this.videoLayout.clearAnimation();
                    MainActivity.this.videoLayout.setVisibility(View.GONE);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Compares names case-insensitively and stops at the first match. List index i maps to pager
     * item i + 1, so a match at index 0 selects item 1. A null name matches nothing, because
     * equalsIgnoreCase(null) returns false.
     */
    private void selectAddressByName(String locationName) {
        if (this.viewPager != null) {
            for (int i = 0; i < this.addressList.size(); ++i) {
                Address address = this.addressList.get(i);
                // A null formatted address in any entry before the match would throw here.
                if (address.getFormatted_address().equalsIgnoreCase(locationName)) {
                    this.viewPager.setCurrentItem(i + 1);
                    break;
                }
            }

        }
    }

    /**
     * Unlike the in-place refills, this replaces addressList with a new list, so setupViewPager
     * must rebuild the adapter to use it. The widget's location is then selected again.
     */
    public void reloadAddresses() {
        ArrayList<Address> addressList = new ArrayList<>(ApplicationModules.getAddressList(this.getActivityContext()));
        this.ensureAdItemLast(addressList);
        // The old adapter still refers to the previous list until setupViewPager replaces it on
        // the next line.
        this.addressList = addressList;
        this.setupViewPager();
        if (this.hasWidget) {
            this.selectAddressByName(this.widgetLocation);
        }

    }

    /**
     * Builds the screen in a fixed order: addresses first, then the pager, then the toolbar,
     * background, drawer and click handlers. The pager must exist before the drawer listener and
     * the location handlers refer to it.
     */
    private void initViews() {
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // This runs before the pager is created, so it must not touch viewPager. The only calls it
        // makes are the loading dialog and the lookup.
        this.loadAddressesOnCreate();
        this.widgetLocation = this.getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        this.hasWidget = this.getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        this.viewPager = this.findViewById(R.id.pager);
        this.pageIndicator = this.findViewById(R.id.indicatorHome);
        this.titleText = this.findViewById(R.id.tvTitle);
        // setupViewPager uses the titleText found just above. The widget's selection is retried
        // one second later, because the pages may not be laid out yet.
        this.setupViewPager();
        (new Handler()).postDelayed(() -> this.selectWidgetAddress(), 1000L);
        this.splashView = this.findViewById(R.id.rl_splash);
        this.locationLayout = this.findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = this.findViewById(R.id.drawer_layout);
        View navigationDrawerView = this.findViewById(R.id.navigation_drawer);
        this.optionHomeLayout = this.findViewById(R.id.rl_option_home);
        this.titleToolbarLayout = this.findViewById(R.id.llTitleToolbar);
        this.homeBackground = this.findViewById(R.id.ivHome);
        this.locationIcon = this.findViewById(R.id.ivLocation);
        this.giftIcon = this.findViewById(R.id.iv_gift_home);
        this.lockIcon = this.findViewById(R.id.iv_lock_home);
        this.lockHomeLayout = this.findViewById(R.id.ll_lock_home);
        this.lockHomeText = this.findViewById(R.id.tv_lock_home);
        this.toolbar = this.findViewById(R.id.toolbar);
        if (!assertionsDisabled && this.toolbar == null) {
            throw new AssertionError();
        } else {
            this.toolbar.setNavigationIcon(R.drawable.ic_menu);
            this.titleText = this.toolbar.findViewById(R.id.tvTitle);
            // This replaces the visible title that setupViewPager just set. The title field keeps
            // the first address's name, and back navigation restores it.
            this.titleText.setText(this.getString(R.string.txt_advertisement));
            this.titleText.setSelected(true);
            this.giftIcon.setVisibility(View.GONE);
            this.videoLayout = this.findViewById(R.id.rll_video);
            // The live video is set up only if the setting is on at this moment. Otherwise
            // videoPlayer stays null and a static image is loaded.
            if (WeatherUtils.isLiveBackgroundEnabled()) {
                VideoView videoView = this.findViewById(R.id.videoViewHome);
                this.videoLayout = this.findViewById(R.id.rll_video);

                this.videoPlayer = new VideoBackgroundPlayer(videoView, this.getPackageName());
                this.videoPlayer.resume();
                int defaultBackground = android.support.v4.content.ContextCompat.getColor(this, R.color.color_bg_partly_cloudy_day);
                this.homeBackground.setBackgroundColor(defaultBackground);
                this.videoLayout.setBackgroundColor(defaultBackground);
                this.videoLayout.setVisibility(View.VISIBLE);
            } else {
                WeatherUtils.loadBackground(this, R.drawable.bg1, this.homeBackground);
            }
            // The warning icon starts hidden; checkAutoStartManager, called right after initViews
            // in onCreate, decides whether to show it.
            this.ivWarningAutoStartManager.setVisibility(View.GONE);
            navigationDrawerFragment = (NavigationDrawerFragment) this.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            navigationDrawerFragment.setLockScreenListener(this);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            if (!assertionsDisabled && navigationDrawerView == null) {
                throw new AssertionError();
            } else {
                // The drawer takes 80 percent of the screen width; for example, 1080 px gives 864
                // px.
                navigationDrawerView.getLayoutParams().width = width * 8 / 10;
                if (isCurrentLocation) {
                    this.locationIcon.setVisibility(View.VISIBLE);
                } else {
                    this.locationIcon.setVisibility(View.GONE);
                }

                this.splashView.setVisibility(View.VISIBLE);
                navigationDrawerFragment.setupDrawer(R.id.navigation_drawer, drawerLayout, this.toolbar);
                this.setSupportActionBar(this.toolbar);
                if (!assertionsDisabled && this.getSupportActionBar() == null) {
                    throw new AssertionError();
                } else {
                    this.getSupportActionBar().setDisplayShowTitleEnabled(false);
                    this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    // The pager is made non-clickable while the drawer is open and clickable again
                    // when it closes.
                    drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                        @Override
                        public void onDrawerStateChanged(int state) {
                        }

                        @Override
                        public void onDrawerSlide(View drawerView, float slideOffset) {
                        }

                        @Override
                        public void onDrawerOpened(View drawerView) {
                            MainActivity.this.viewPager.setClickable(false);
                        }

                        @Override
                        public void onDrawerClosed(View drawerView) {
                            MainActivity.this.viewPager.setClickable(true);
                        }
                    });
                    this.toolbar.setNavigationOnClickListener((view) -> this.onToolbarNavClick(view));
                    this.titleToolbarLayout.setOnClickListener(new ViewClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            // Tapping the title is ignored while the drawer is open. When online,
                            // it opens the location list with code 110 and locks the drawer closed
                            // until back navigation unlocks it.
                            if (!NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                                if (UtilsLib.isNetworkConnect(MainActivity.this)) {
                                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                                    MainActivity.this.startActivityForResult(intent, 110);
                                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                } else {
                                    MainActivity.this.showNoNetworkDialog();
                                }
                            }

                        }
                    });

                    if (!assertionsDisabled && this.locationLayout == null) {
                        throw new AssertionError();
                    } else {
                        // The click handlers are attached last, after every view they use has been
                        // found.
                        this.locationIcon.setOnClickListener((view) -> this.onLocationButtonClick(view));
                        this.giftIcon.setOnClickListener((view) -> this.onGiftClick(view));
                        this.lockHomeLayout.setOnClickListener((view) -> this.onLockClick(view));
                        this.updateLockIcon();
                        this.updateDarkBackground();
                    }
                }
            }
        }
    }

    /**
     * Runs one second after setup and re-selects the page for the location that the widget named.
     */
    private void selectWidgetAddress() {
        if (this.hasWidget) {
            this.selectAddressByName(this.widgetLocation);
        }

    }

    private void onToolbarNavClick(View view) {
        this.openNavigationDrawer();
    }

    /**
     * Clears the widget selection so that the current location wins, and marks the next address
     * list to jump to item 1. GPS on shows a loading dialog and starts the service, GPS off shows
     * the GPS dialog, a missing permission asks for it, and offline shows the no-network dialog.
     */
    private void onLocationButtonClick(View view) {
        // Without this, a widget launch would pull the pager back to the widget's location after
        // the current location arrives.
        this.hasWidget = false;
        this.autoSelectCurrent = true;
        if (UtilsLib.isNetworkConnect(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(this.getActivityContext())) {
                if (this.isGpsEnabled()) {
                    this.showLoadingDialog(this.getString(R.string.alert_detecting_data));
                    this.startLocationService();
                } else {
                    this.showGpsSettingsDialog();
                }
            } else {
                RuntimePermissions.requestLocationPermission(this.getActivityContext());
            }
        } else {
            this.showNoNetworkDialog();
        }

    }

    /**
     * When offline, the tap only opens Wi-Fi settings; no ad is loaded.
     */
    private void onGiftClick(View view) {
        if (UtilsLib.isNetworkConnect(this.getActivityContext())) {
            this.showGiftAdIfLoaded();
        } else {
            this.openWifiSettings();
        }

    }

    /**
     * Toggles the lock screen. Turning it on needs overlay permission: with permission it saves
     * the flag, updates the icon and listener, starts the service and re-checks auto-start.
     * Without permission it only asks for it. Turning it off always goes through a confirmation
     * dialog.
     */
    private void onLockClick(View view) {
        this.lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this.getActivityContext());
        // Resets the shared lock-screen shown flag before the state changes.
        AdConstants.lockScreenShown = false;
        if (!this.lockScreenOn) {
            if (RuntimePermissions.checkOverlayPermission(this)) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, this.getActivityContext());
                this.lockIcon.setImageResource(R.drawable.ic_lock_home);
                this.lockScreenListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(this.getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                this.startLockService();
                this.checkAutoStartManager();
            } else {
                // The preference stays off here; the 1102 result branch finishes turning it on
                // once the permission is present.
                WeatherUtils.requestOverlayPermission(this);
            }
        } else {
            this.showTurnOffLockDialog();
        }
    }

    /**
     * Shows or hides the dimming layer according to KEY_DARK_BACKGROUND_ENABLE, which defaults to
     * off.
     */
    public void updateDarkBackground() {
        boolean state = SharedPreference.getBoolean(this.getActivityContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!state) {
            this.ivDarkBackground.setVisibility(View.GONE);
        } else {
            this.ivDarkBackground.setVisibility(View.VISIBLE);
        }

    }

    public TextView getLockTextView() {
        return this.lockHomeText;
    }

    /**
     * The auto-start dialog reports its button through autoStartListener, which hides both
     * warnings.
     */
    @OnClick(R.id.iv_warning_auto_start_manager)
    void showDialogAutoStartManager() {
        ActionLauncher.showAutoStartDialog(this.getActivityContext(), this.autoStartListener);
    }

    /**
     * The up arrow goes through the same path as the back key before the default handling runs.
     */
    @Override
    public boolean onSupportNavigateUp() {
        this.handleBackNavigation();
        return super.onSupportNavigateUp();
    }

    /**
     * Asks before turning the lock screen off. "Turn off" clears the flag, swaps the icon,
     * notifies the listener, stops the service and re-checks auto-start. "Keep" changes nothing.
     */
    private void showTurnOffLockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(this.getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, MainActivity.this.getActivityContext());
                MainActivity.this.lockIcon.setImageResource(R.drawable.ic_unlock_home);
                MainActivity.this.lockScreenListener.onLockStateChanged(false, "LOCK_HOME");
                MainActivity.this.stopLockService();
                MainActivity.this.checkAutoStartManager();
            }
        });
        builder.setNegativeButton(this.getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Re-reads KEY_LOCK_SCREEN so that the icon matches changes made elsewhere while the activity
     * was in the background.
     */
    private void updateLockIcon() {
        this.lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this.getActivityContext());
        if (this.lockScreenOn) {
            this.lockIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            this.lockIcon.setImageResource(R.drawable.ic_unlock_home);
        }

    }

    /**
     * Sets the clickable state of both toolbar areas together.
     */
    public void setToolbarClickable(boolean clickable) {
        this.locationLayout.setClickable(clickable);
        this.titleToolbarLayout.setClickable(clickable);
    }

    public void setNavigationIcon(Drawable drawable) {
        this.toolbar.setNavigationIcon(drawable);
    }

    /**
     * Sets the text, restarts the three-second marquee delay and remembers the title so that back
     * navigation can restore it.
     */
    public void setTitleText(String title) {
        this.titleText.setText(title);
        this.startMarquee();
        this.title = title;
    }

    /**
     * Switches the title to an endless scrolling marquee.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            MainActivity.this.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 makes the marquee scroll indefinitely.
            MainActivity.this.titleText.setMarqueeRepeatLimit(-1);
            MainActivity.this.titleText.setSingleLine(true);
            MainActivity.this.titleText.setFocusable(true);
        }
    };
    Handler handler;

    // Shows the title ellipsized first and switches to a marquee after a delay.
    public void startMarquee() {
        this.titleText.setEllipsize(TextUtils.TruncateAt.END);
        this.titleText.setSingleLine(true);
        this.titleText.setFocusable(true);
        if (this.handler == null) {
            this.handler = new Handler();
        }

        // Removing the pending runnable first means that each title change restarts the full
        // three-second delay, instead of starting the marquee early.
        this.handler.removeCallbacks(this.marqueeRunnable);
        this.handler.postDelayed(this.marqueeRunnable, 3000L);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackgroundResourceAndHide(int bgRes) {
        // Shows a full-screen background and hides the home widgets. handleBackNavigation and
        // openNavigationDrawer make the pager and the options row visible again.
        this.homeBackground.setBackgroundResource(bgRes);
        this.locationIcon.setVisibility(View.GONE);
        this.viewPager.setVisibility(View.GONE);
        this.optionHomeLayout.setVisibility(View.GONE);
    }

    /**
     * Restores the home background. For a search screen it uses the fixed search image. Without
     * live background it uses the stored resource, or bg1 when none is stored. With live
     * background it replays the stored video and colour.
     */
    public void updateBackground(boolean isSearchLocation) {
        if (!isSearchLocation) {
            if (!WeatherUtils.isLiveBackgroundEnabled()) {
                if (this.backgroundColorRes != 0) {
                    this.homeBackground.setBackgroundResource(this.backgroundColorRes);
                } else {
                    this.homeBackground.setBackgroundResource(R.drawable.bg1);
                }
            } else {
                this.videoPlayer.playVideo(this.videoBackgroundRes);
                this.videoLayout.setBackgroundColor(this.backgroundColorRes);
                this.homeBackground.setBackgroundColor(this.backgroundColorRes);
            }
        } else {
            this.homeBackground.setBackgroundResource(R.drawable.bg_search_location);
        }

    }

    /**
     * Applies the weather background for a key. The static path stores and shows the widget image.
     * The live path reuses the running video when the key has not changed, hides the video for
     * DEFAULT_BACKGROUND, and otherwise starts the key's video. A null live model leaves
     * everything as it was.
     */
    public void updateBackgroundByKey(String key) {
        if (!WeatherUtils.isLiveBackgroundEnabled()) {
            this.backgroundColorRes = WidgetBackgrounds.getWidgetBackground(key);
            this.homeBackground.setImageResource(this.backgroundColorRes);
        } else {
            LiveBackgroundRes liveBackgroundModel = WeatherUtils.getLiveBackground(key, this);
            if (liveBackgroundModel != null) {
                // Only a new key restarts the video; repeating the same key only refreshes the
                // colour and makes the video layer visible.
                if (!TextUtils.equals(this.currentBackgroundKey, key)) {
                    this.currentBackgroundKey = key;
                    if (TextUtils.equals(key, "DEFAULT_BACKGROUND")) {
                        this.backgroundColorRes = liveBackgroundModel.getColorBackgroundRes();
                        this.homeBackground.setBackgroundColor(this.backgroundColorRes);
                        this.videoLayout.setBackgroundColor(this.backgroundColorRes);
                        this.videoLayout.setVisibility(View.GONE);
                    } else {
                        this.backgroundColorRes = liveBackgroundModel.getColorBackgroundRes();
                        this.homeBackground.setBackgroundColor(this.backgroundColorRes);
                        this.videoLayout.setBackgroundColor(this.backgroundColorRes);
                        this.videoLayout.setVisibility(View.VISIBLE);
                        this.videoBackgroundRes = liveBackgroundModel.getVideoBackgroundRes();
                        this.videoPlayer.playVideo(this.videoBackgroundRes);
                    }
                } else {
                    this.videoLayout.setVisibility(View.VISIBLE);
                    this.backgroundColorRes = liveBackgroundModel.getColorBackgroundRes();
                    this.homeBackground.setBackgroundColor(this.backgroundColorRes);
                    this.videoLayout.setBackgroundColor(this.backgroundColorRes);
                }
            }

        }
    }

    /**
     * Each request code is checked separately, so several branches could run for one result. 115
     * follows the Wi-Fi settings, 110 the location list, 116 the location settings, 1102 the
     * overlay permission and 888 the radar screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Whatever the result code, after Wi-Fi settings it re-checks network and location before
        // deciding how to refresh.
        if (requestCode == 115) {
            Address locationAddress = ApplicationModules.getCurrentAddress(this);
            if (UtilsLib.isNetworkConnect(this)) {
                if (this.noNetworkDialog != null && this.noNetworkDialog.isShowing()) {
                    this.noNetworkDialog.dismiss();
                }

                if (RuntimePermissions.checkAccessLocationPermission(this.getActivityContext()) && isCurrentLocation && !this.isGpsEnabled() && this.firstSettings) {
                    this.showGpsSettingsDialog();
                }

                // A page refresh is enough when a usable current address is stored or current
                // location is off. Otherwise it uses the service when a provider and the
                // permission are available, and the network lookup when they are not.
                if (locationAddress != null && locationAddress.getGeometry() != null || !isCurrentLocation) {
                    if (this.pagerAdapter != null) {
                        this.pagerAdapter.updateFragmentAt(this.viewPager.getCurrentItem());
                    }
                } else if (WeatherUtils.isLocationProviderEnabled(this.getActivityContext()) && RuntimePermissions.checkAccessLocationPermission(this.getActivityContext())) {
                    this.startLocationService();
                } else {
                    this.requestCurrentLocation(true);
                }
            } else {
                this.showNoNetworkDialog();
            }
        }

        // For code 110, the RESULT_OK branch reads data directly, so the location list must return
        // an intent with that result.
        if (resultCode == RESULT_OK && requestCode == 110) {
            this.updateLocationButton();
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                this.reloadAddressesFromDb();
                this.setupViewPager();
                WeatherUtils.refreshWidgets(this.getActivityContext());
            }

            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                String addressName = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                this.selectAddressByName(addressName);
            }
        }

        // After the location settings screen, GPS on starts the service behind a loading dialog,
        // and GPS off falls back to the network lookup.
        if (requestCode == 116) {
            if (this.isGpsEnabled()) {
                this.showLoadingDialog(this.getString(R.string.alert_detecting_data));
                this.startLocationService();
            } else {
                this.requestCurrentLocation(true);
            }
        }

        // With the permission still missing, the listener is told that the lock is off. With the
        // permission granted, the lock screen is turned on exactly as in onLockClick. In both
        // cases the icon is re-read from preferences.
        if (requestCode == 1102) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                this.lockScreenListener.onLockStateChanged(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, this.getActivityContext());
                this.lockIcon.setImageResource(R.drawable.ic_lock_home);
                this.lockScreenListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(this.getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                this.startLockService();
                this.checkAutoStartManager();
            }

            this.updateLockIcon();
        }

        // The radar screen's result applies only when it returns an address name; the pages are
        // rebuilt if it changed the list, and then that address is selected.
        if (resultCode == RESULT_OK && requestCode == 888 && data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                this.reloadAddressesFromDb();
                this.setupViewPager();
                WeatherUtils.refreshWidgets(this.getActivityContext());
            }

            this.selectAddressByName(data.getExtras().getString("ADDRESS_NAME"));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refills addressList in place from the database. If the first entry is the current address
     * without geometry, it starts a network lookup. It also shows or hides the location icon
     * according to KEY_CURRENT_LOCATION.
     */
    private void reloadAddressesFromDb() {
        this.addressList.clear();
        this.addressList.addAll(ApplicationModules.getAddressList(this.getActivityContext()));
        this.ensureAdItemLast(this.addressList);
        if (!this.addressList.isEmpty() && this.addressList.get(0).isCurrentAddress && this.addressList.get(0).getGeometry() == null) {
            this.requestCurrentLocation(true);
        }

        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this.getActivityContext());
        if (isCurrentLocation) {
            this.locationIcon.setVisibility(View.VISIBLE);
        } else {
            this.locationIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Closes and forgets the progress dialog. Any exception from dismissing is printed, so callers
     * can use it at any point in the lifecycle.
     */
    private void dismissProgress() {
        try {
            if (this.progressDialog != null) {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }

                this.progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fallback used when the location lookup fails: it rebuilds the pages from the list saved
     * by Preference instead of the database. A null list leaves only the advertisement entry.
     */
    private void reloadAddressesFallback() {
        try {
            this.dismissProgress();
            this.addressList.clear();
            if (Preference.getAddressList(this) != null) {
                this.addressList.addAll(Preference.getAddressList(this));
            }

            this.ensureAdItemLast(this.addressList);
            this.setupViewPager();
        } catch (Exception e) {
        }

    }

    /**
     * Any Volley error switches to offline mode and drops the loading dialog.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        this.onNetworkError();
        this.dismissProgress();
    }

    /**
     * Only CURRENT_LOCATION_IP errors are handled, and only while the activity is alive. If no
     * saved address with geometry exists under KEY_OBJECT_ADDRESS, the pages fall back to the
     * Preference list and the error message is shown.
     */
    @Override
    public void onWeatherError(RequestType requestType, int errorCode, String errorMes) {
        super.onWeatherError(requestType, errorCode, errorMes);
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            if (!this.active) {
                return;
            }

            this.onNetworkError();
            this.dismissProgress();
            Address locationAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", (new com.google.gson.reflect.TypeToken<Address>() {
            }.getType()), this.getActivityContext());
            if (locationAddress == null || locationAddress.getGeometry() == null) {
                this.reloadAddressesFallback();
                UtilsLib.showToast(this, errorMes);
            }
        }

    }

    /**
     * Handles a successful CURRENT_LOCATION_IP response. It parses the body, updates or creates
     * the current address, saves it, refreshes the notification, rebuilds the pages and loads
     * local cities for the country. Any failure, including a body without "country_code", takes
     * the offline path.
     */
    @Override
    public void onWeatherSuccess(RequestType requestType, String json, String requestTag) {
        super.onWeatherSuccess(requestType, json, requestTag);

        try {
            // Both a non-matching request type and an inactive activity go to onNetworkError in
            // the else branch.
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && this.active && json.contains("country_code")) {
                this.locationIcon.setVisibility(View.VISIBLE);
                LocationNetwork info = this.parseLocationNetwork(json);
                if (info == null) {
                    // Thrown so that the outer catch dismisses the dialog and reports a network
                    // error.
                    throw new IllegalArgumentException("Malformed location: " + json);
                }
                Address locationAddress = ApplicationModules.getCurrentAddress(this.getActivityContext());
                if (locationAddress == null) {
                    locationAddress = new Address();
                    locationAddress.isCurrentAddress = true;
                }

                try {
                    // The name is city and country joined by a comma; for example, Oslo and Norway
                    // give "Oslo,Norway".
                    locationAddress.setFormatted_address(info.getCity() + "," + info.getCountry());
                    Geometry geometry = new Geometry(new Location(info.getLatitude(), info.getLongitude()));
                    locationAddress.setGeometry(geometry);
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                } catch (Exception e) {
                    // If building the address fails part way, a generic "current location" label
                    // is used only when no name exists yet.
                    if (locationAddress.getFormatted_address() == null || locationAddress.getFormatted_address().isEmpty()) {
                        locationAddress.setFormatted_address(this.getString(R.string.txt_current_location));
                    }
                }

                // getCurrentAddress is checked before the save below, so the ongoing notification
                // starts only when no current address was stored before.
                if (WeatherUtils.isOngoingNotificationEnabled(this) && ApplicationModules.getCurrentAddress(this) == null) {
                    AlarmScheduler.startOngoingNotification(this);
                }

                PreferenceHelper.saveObjectSPR(locationAddress, "KEY_OBJECT_ADDRESS", this.getActivityContext());
                if (WeatherUtils.isOngoingNotificationEnabled(this.getActivityContext()) && (!WeatherUtils.isNullOrEmpty(this.addressList) || this.addressList.get(0).isAdView())) {
                    Intent intent = new Intent();
                    OngoingNotificationService.start(this.getActivityContext(), intent);
                }

                // The list is refilled in place, so an existing adapter sees the change through
                // notifyDataSetChanged.
                this.addressList.clear();
                this.addressList.addAll(ApplicationModules.getAddressList(this.getActivityContext()));
                this.ensureAdItemLast(this.addressList);
                this.dismissProgress();
                if (this.pagerAdapter == null) {
                    this.setupViewPager();
                } else {
                    this.pagerAdapter.notifyDataSetChanged();
                }

                // autoSelectCurrent is cleared here, so the jump to item 1 happens only once for
                // each location-button tap.
                if (this.viewPager != null && this.addressList.size() >= 2 && this.autoSelectCurrent) {
                    this.autoSelectCurrent = false;
                    this.viewPager.setCurrentItem(1);
                }

                // viewPager is used here without a null check, so a null pager throws and is
                // caught below as a network error.
                if (this.viewPager.getCurrentItem() == 1) {
                    this.pagerAdapter.updateFragmentAt(1);
                }

                if (this.hasWidget) {
                    this.selectAddressByName(this.widgetLocation);
                }

                PlaceStorage.loadLocalCities(this, info.country_code);
            } else {
                this.onNetworkError();
            }
        } catch (Exception e) {
            this.dismissProgress();
            this.onNetworkError();
        }

    }

    /**
     * Parses in two steps, first into a JsonObject and then into LocationNetwork. Any malformed
     * input returns null, and the caller reports that as a network error.
     */
    private LocationNetwork parseLocationNetwork(String json) {
        try {
            com.google.gson.Gson gsonInstance = new com.google.gson.Gson();
            com.google.gson.JsonObject jsonObject = gsonInstance.fromJson(json, com.google.gson.JsonObject.class);
            return gsonInstance.fromJson(jsonObject, (new com.google.gson.reflect.TypeToken<LocationNetwork>() {
            }.getType()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces whatever is in fragment_container and optionally adds the change to the back stack,
     * so that back navigation can pop it. Any exception is ignored.
     */
    public void showFragment(Fragment fragment, boolean addToBackstack) {
        try {
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            if (addToBackstack) {
                fragmentTransaction.addToBackStack(null);
            }

            fragmentTransaction.commit();
        } catch (Exception e) {
        }

    }

    // Shows the interstitial on the first and every third return from a fragment.
    private void showInterstitialIfReady() {
        // The counter increases on every return, shown or not; for example, counts 0, 3 and 6 are
        // eligible. adShown then stops onExitRequested from showing a second interstitial.
        if (Config.SHOW_ADS) {
            if ((this.interstitialShowCount == 0 || this.interstitialShowCount % 3 == 0) && this.interstitialAd != null && this.interstitialAd.isLoaded()) {
                this.interstitialAd.show();
                this.adShown = true;
            }

            ++this.interstitialShowCount;
        }
    }

    /**
     * synchronized keeps two callers from running the back logic at the same time.
     */
    @Override
    public synchronized void finishOnce() {
        this.handleBackNavigation();
    }

    /**
     * Handles back in priority order. Back is ignored while the progress view covers the screen.
     * Otherwise it pops a fragment and restores the home UI, or closes an open drawer, or walks
     * through the exit steps. Every handled path then refreshes the current fragments.
     */
    public void handleBackNavigation() {
        try {
            if (this.mProgressLoading != null && this.mProgressLoading.getVisibility() == View.VISIBLE) {
                return;
            }

            if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // popBackStack is asynchronous, so the fragment is still attached when the home UI
                // below is restored.
                this.getSupportFragmentManager().popBackStack();

                try {
                    this.dailyFragment = null;
                    this.hourlyFragment = null;
                    this.dayHourlyFragment = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.viewPager.setVisibility(View.VISIBLE);
                this.optionHomeLayout.setVisibility(View.VISIBLE);
                WeatherUtils.updateDisplayState(this, false);
                this.showInterstitialIfReady();
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(0);
                this.updateBackground(false);
                this.setTitleText(this.title);
                this.setNavigationIcon(this.getResources().getDrawable(R.drawable.ic_menu));
                this.updateLocationButton();
                this.optionHomeLayout.setVisibility(View.VISIBLE);
                this.setLocationEnabled(false);
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerPanel);
            } else {
                // The exit path is taken when hideRate is set or showRateDialog declines to show.
                // If the rate dialog is shown, exitCheckRunnable waits for the library to allow
                // exit.
                boolean rateDialogSkipped = this.hideRate || !BaseLib.showRateDialog(this, 1, AdConstants.rateDialogConfig, this.getString(com.utility.R.string.app_name));
                if (rateDialogSkipped) {
                    SharedPreferences pref = this.getSharedPreferences("com.cyleto.mobile.weatherforecast.EXIT_APP_PREF", MODE_PRIVATE);
                    // The exit dialog's "never show again" checkbox sets EXIT_APP_SEL; once it is
                    // set, back finishes the activity directly.
                    boolean isExitNow = pref.getBoolean("EXIT_APP_SEL", false);
                    if (!isExitNow) {
                        this.onExitRequested();
                    } else {
                        this.finish();
                    }
                } else {
                    this.postExitCheck();
                }
            }

            this.refreshFragments();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Polls until the library allows exiting, then finishes the activity.
    private Runnable exitCheckRunnable = new Runnable() {
        // The check repeats every 100 ms until BaseLib allows exit. The flag is reset before
        // finishing, so a later check in another activity is not pre-approved.
        @Override
        public void run() {
            if (BaseLib.isExitAllowed()) {
                BaseLib.setExitAllowed(false);
                MainActivity.this.exitHandler.removeCallbacks(MainActivity.this.exitCheckRunnable);
                MainActivity.this.exitCheckRunnable = null;
                MainActivity.this.exitHandler = null;
                MainActivity.this.finish();
            } else {
                MainActivity.this.exitHandler.postDelayed(this, 100L);
            }

        }
    };

    /**
     * Starts the exit polling 100 ms after the rate dialog appears.
     */
    private void postExitCheck() {
        this.exitHandler.postDelayed(this.exitCheckRunnable, 100L);
    }

    /**
     * Enables the title area. The location icon is enabled and shown only while
     * KEY_CURRENT_LOCATION is set, and hidden otherwise.
     */
    private void updateLocationButton() {
        this.titleToolbarLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            this.locationIcon.setEnabled(true);
            this.locationIcon.setVisibility(View.VISIBLE);
        } else {
            this.locationIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a new exit dialog each time and moves the shared exit banner into it. Any exception
     * is logged and no dialog appears.
     */
    private void showExitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.msg_exit_app);
            View view = this.getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
            RelativeLayout container = view.findViewById(R.id.ll_ads_container_exit);
            AdLoader.showAdInGroup(container, AdConstants.exitDialogAdView);
            CheckBox neverShowCheckBox = view.findViewById(R.id.cb_never_show_again);
            neverShowCheckBox.setOnCheckedChangeListener((checkBox, isChecked) -> this.saveExitPreference(checkBox, isChecked));
            builder.setView(view);
            builder.setPositiveButton(R.string.btn_yes, (dialog, which) -> this.onExitConfirmed(dialog, which));
            builder.setNegativeButton(R.string.btn_no, (dialog, which) -> onExitCancelled(dialog, which));
            this.exitDialog = builder.create();
            this.exitDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Saves the checkbox state at every toggle, so the choice persists even if the dialog is then
     * dismissed with "No".
     */
    private void saveExitPreference(CompoundButton checkBox, boolean isChecked) {
        SharedPreferences pref = this.getSharedPreferences("com.cyleto.mobile.weatherforecast.EXIT_APP_PREF", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("EXIT_APP_SEL", isChecked);
        editor.apply();
    }

    /**
     * The finish is delayed by 150 ms after the dialog is dismissed.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        this.exitDialog.dismiss();
        this.finishAfterDelay();
    }

    /**
     * Static, because cancelling uses only the dialog passed in.
     */
    private static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Shows the gift interstitial if one is ready; otherwise starts loading one and hides the gift
     * icon until it loads.
     */
    public void showGiftAdIfLoaded() {
        if (AdConstants.giftInterstitial != null && AdConstants.giftInterstitial.isLoaded()) {
            AdConstants.giftInterstitial.show();
        } else {
            this.loadGiftAd();
        }

    }

    private void finishAfterDelay() {
        (new Handler()).postDelayed(() -> this.finishActivity(), 150L);
    }

    private void finishActivity() {
        this.finish();
    }

    /**
     * Acts as back when fragments are stacked, and otherwise toggles the drawer. Since
     * popBackStack is asynchronous, the count after it still includes the popped entry. A count
     * above 1 therefore means another fragment remains, so the back arrow stays; for example, 2
     * entries before the pop show the back arrow.
     */
    public void openNavigationDrawer() {
        try {
            if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                this.getSupportFragmentManager().popBackStack();
                this.viewPager.setVisibility(View.VISIBLE);
                this.optionHomeLayout.setVisibility(View.VISIBLE);
                if (!WeatherUtils.isLiveBackgroundEnabled()) {
                    // Without live background, the stored resource is restored as the home
                    // background.
                    this.homeBackground.setBackgroundResource(this.backgroundColorRes);
                } else {
                    this.videoPlayer.playVideo(this.videoBackgroundRes);
                    this.homeBackground.setBackgroundColor(this.backgroundColorRes);
                    this.videoLayout.setBackgroundColor(this.backgroundColorRes);
                }

                WeatherUtils.updateDisplayState(this, false);
                if (this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    this.setNavigationIcon(this.getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(0);
                    this.updateBackground(false);
                    this.setNavigationIcon(this.getResources().getDrawable(R.drawable.ic_menu));
                    this.updateLocationButton();
                    this.setTitleText(this.title);
                    this.setLocationEnabled(false);
                    this.optionHomeLayout.setVisibility(View.VISIBLE);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerPanel);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerPanel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Item 0 opens the location list when online and item 1 jumps to the first address page; any
     * other position is ignored.
     */
    @Override
    public void onNavigationItemSelected(int position) {
        switch (position) {
            case 0:
                if (UtilsLib.isNetworkConnect(this)) {
                    Intent intent = new Intent(this, MyLocationActivity.class);
                    this.startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    this.showNoNetworkDialog();
                }
                break;
            case 1:
                this.viewPager.setCurrentItem(1);
                break;
            default:
                return;
        }

    }

    /**
     * Opens the location list with code 110 without checking the network, and keeps the drawer
     * closed while that screen is open.
     */
    public void openMyLocation() {
        Intent intent = new Intent(this, MyLocationActivity.class);
        this.startActivityForResult(intent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * The meaning is inverted: true makes both toolbar areas non-clickable and false makes them
     * clickable. The back paths call it with false.
     */
    public void setLocationEnabled(boolean enabled) {
        if (enabled) {
            this.locationLayout.setClickable(false);
            this.titleToolbarLayout.setClickable(false);
        } else {
            this.locationLayout.setClickable(true);
            this.titleToolbarLayout.setClickable(true);
        }

    }

    // Moves the advertisement entry to the end of the list, adding one if it is missing.
    private void ensureAdItemLast(ArrayList<Address> addressList) {
        // Only the first advertisement entry is moved; any further ones stay where they are. For
        // example, [A, Ad, B] becomes [A, B, Ad], and an empty list becomes [Ad]. A null argument
        // is replaced locally, so the caller's reference gains nothing.
        try {
            Address adAddress = null;
            if (addressList == null) {
                addressList = new ArrayList<>();
            }

            for (int i = 0; i < addressList.size(); ++i) {
                Address address = addressList.get(i);
                if (address.isAdView()) {
                    addressList.remove(i);
                    adAddress = address;
                    break;
                }
            }

            if (adAddress != null) {
                addressList.add(adAddress);
            } else {
                addressList.add(new Address(this.getString(R.string.txt_advertisement), true));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Mirrors the lock state on the home icon when the drawer or another listener reports a
     * change.
     */
    @Override
    public void onLockStateChanged(boolean isLock, String source) {
        if (isLock) {
            this.lockIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            this.lockIcon.setImageResource(R.drawable.ic_unlock_home);
        }

    }

    /**
     * A DETECT_LOCATION extra asks for the network lookup. Any other broadcast means fresh
     * addresses are stored, so the list is refilled from the database and the pages are refreshed.
     * autoSelectCurrent is not cleared here, so each such broadcast jumps to item 1 while it stays
     * set.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("DETECT_LOCATION")) {
                MainActivity.this.requestCurrentLocation(true);
            } else {
                MainActivity.this.dismissProgress();
                List<Address> result = ApplicationModules.getAddressList(context);
                MainActivity.this.addressList.clear();
                MainActivity.this.addressList.addAll(result);
                MainActivity.this.ensureAdItemLast(MainActivity.this.addressList);
                if (MainActivity.this.pagerAdapter == null) {
                    MainActivity.this.setupViewPager();
                } else {
                    MainActivity.this.pagerAdapter.notifyDataSetChanged();
                }

                if (MainActivity.this.viewPager != null && MainActivity.this.addressList.size() >= 2 && MainActivity.this.autoSelectCurrent) {
                    MainActivity.this.viewPager.setCurrentItem(1);
                }

                if (MainActivity.this.viewPager.getCurrentItem() == 1) {
                    MainActivity.this.pagerAdapter.updateFragmentAt(1);
                }

            }
        }
    };
    /**
     * Only sets the flag; onRestoreInstanceState restarts the activity when it sees the flag.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.recreateNeeded = true;
        }
    };
    /**
     * When the connection comes back, it closes the no-network dialog. It then starts a lookup if
     * current location is on without a stored address, or otherwise rebuilds the pages through
     * reloadAddresses. Losing the connection drops the loading dialog and shows a toast.
     * Exceptions are ignored.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNetworkEnabled = false;

            try {
                isNetworkEnabled = UtilsLib.isNetworkConnect(MainActivity.this);
            } catch (Exception e) {
            }

            try {
                if (isNetworkEnabled) {
                    if (MainActivity.this.noNetworkDialog != null && MainActivity.this.noNetworkDialog.isShowing()) {
                        MainActivity.this.noNetworkDialog.dismiss();
                    }

                    boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    Address locationAddress = ApplicationModules.getCurrentAddress(MainActivity.this.getActivityContext());
                    if (locationAddress == null && isCurrentLocation) {
                        MainActivity.this.requestCurrentLocation(true);
                    } else {
                        MainActivity.this.reloadAddresses();
                    }
                } else {
                    MainActivity.this.dismissProgress();
                    Toast.makeText(MainActivity.this.getActivityContext(), MainActivity.this.getActivityContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }

        }
    };
    /**
     * Reads the stored lock flag after an unlock broadcast and syncs both the home icon and the
     * drawer.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isLock = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
            if (isLock) {
                MainActivity.this.lockIcon.setImageResource(R.drawable.ic_lock_home);
            } else {
                MainActivity.this.lockIcon.setImageResource(R.drawable.ic_unlock_home);
            }

            if (MainActivity.navigationDrawerFragment != null) {
                MainActivity.navigationDrawerFragment.onLockStateChanged(isLock, "LOCK_SCREEN");
            }

        }
    };
    /**
     * ACTION_TIME_TICK arrives once a minute and is forwarded to the shared listener in
     * AdConstants, which must be set before the first tick.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AdConstants.timeTickListener.onTimeTick();
        }
    };
    /**
     * Set by localeReceiver and read by onRestoreInstanceState.
     */
    public volatile boolean recreateNeeded = false;
    /**
     * Any button of the auto-start dialog hides the toolbar warning and lets the drawer hide its
     * entry.
     */
    public MaterialDialog.SingleButtonCallback autoStartListener = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            MainActivity.this.ivWarningAutoStartManager.setVisibility(View.GONE);
            if (MainActivity.navigationDrawerFragment != null) {
                MainActivity.navigationDrawerFragment.hideAutoStartManagerIfUnused();
            }

        }
    };

    /**
     * Runs fetchFamousCities on the io scheduler and observes on the main thread. The emitted
     * value is ignored, and an error only logs its message.
     */
    @SuppressLint("CheckResult")
    public void loadFamousCities() {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> this.fetchFamousCities(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Boolean>) response -> onFamousCitiesReady(response),
                        (io.reactivex.functions.Consumer<Throwable>) throwable -> logError(throwable));
    }

    /**
     * When the famous-cities table is empty or null, it seeds it from the Famous_Cities asset. It
     * emits true on success and the exception on failure.
     */
    private void fetchFamousCities(ObservableEmitter emit) {
        try {
            List<FamousCity> famousCities = ApplicationModules.getInstance().getFamousCities(this);
            if (famousCities == null || famousCities.isEmpty()) {
                PlaceStorage.insertFamousCities(this, WeatherUtils.readAssetJson(this, "Famous_Cities"));
            }
            emit.onNext(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            emit.onError(ex);
        }

        emit.onComplete();
    }

    private static void onFamousCitiesReady(Boolean response) {
    }

    private static void logError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Once set, hideRate is not cleared anywhere in this class. The drawer hides its rate item,
     * and the adapter switches to ad-free pages.
     */
    public void onNetworkError() {
        this.hideRate = true;
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.setRateHidden(true);
        }

        if (this.pagerAdapter != null) {
            this.pagerAdapter.setAdFree(true);
        }
    }

    /**
     * Opens the radar screen for the address on the visible page, after checking the network and
     * that stored addresses exist. When the advertisement page is showing and a real address
     * exists, the first address is used.
     */
    public void openRadarForCurrent() {
        if (!UtilsLib.isNetworkConnect(this)) {
            UtilsLib.showToast(this, this.getString(R.string.network_not_found));
        } else if (WeatherUtils.isNullOrEmpty(ApplicationModules.getAddressList(this))) {
            UtilsLib.showToast(this, R.string.lbl_location_not_found);
        } else {
            if (this.pagerAdapter != null) {
                try {
                    // getRealPosition turns the pager item into an index into addressList.
                    int position = this.pagerAdapter.getRealPosition(this.viewPager.getCurrentItem());
                    Address address = this.addressList.get(position);
                    if (address.isAdView() && this.addressList.size() >= 2) {
                        address = this.addressList.get(0);
                    }

                    // An address without a location gets a Geometry at latitude 0, longitude 0
                    // before its id is computed.
                    if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
                        if (address == null) {
                            address = new Address();
                        }

                        Location location = new Location(0.0D, 0.0D);
                        Geometry geometry = new Geometry(location);
                        address.setGeometry(geometry);
                    }

                    String addressId = ApplicationModules.getAddressId(address);
                    Intent intent = new Intent(this.getActivityContext(), RadarActivity.class);
                    intent.putExtra("ADDRESS_ID", addressId);
                    intent.putExtra("HIDE_RATE", this.hideRate);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    this.startActivityForResult(intent, 888);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }

        }
    }

    /**
     * The empty handler makes the progress and splash overlays consume taps, so touches do not
     * reach the views beneath them while they are shown.
     */
    @OnClick({R.id.progress_loading, R.id.rl_splash})
    void fakeClick() {
    }
}
