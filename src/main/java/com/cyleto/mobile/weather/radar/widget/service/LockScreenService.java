/*
 * Shows a full-screen weather overlay above other apps while the lock-screen preference is on, as
 * a started service. onCreate checks that preference, inflates the overlay, secures overlay
 * permission (which also attaches the windows), then reads stored weather on an io thread. That
 * result decides among showing stored data, resolving the location by IP, or fetching from the
 * network. Fetch answers come back through the WeatherListener and Volley callbacks and are parsed
 * off the main thread before display. currentAddress and weatherEntity are shared between the
 * io-thread loaders and main-thread callbacks, and onDestroy removes the windows and releases
 * audio focus.
 */
package com.cyleto.mobile.weather.radar.widget.service;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.BaseApplication;
import com.cyleto.mobile.weather.radar.widget.MainActivity;
import com.cyleto.mobile.weather.radar.widget.adapters.LockScreenPagerAdapter;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.network.LocationFetcher;
import com.cyleto.mobile.weather.radar.widget.network.RequestType;
import com.cyleto.mobile.weather.radar.widget.network.WeatherFetcher;
import com.cyleto.mobile.weather.radar.widget.network.WeatherListener;
import com.cyleto.mobile.weather.radar.widget.format.ActionLauncher;
import com.cyleto.mobile.weather.radar.widget.format.AppLinks;
import com.cyleto.mobile.weather.radar.widget.format.LocaleContextHelper;
import com.cyleto.mobile.weather.radar.widget.format.NotificationPermissionChecker;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.format.WidgetBackgrounds;
import com.cyleto.mobile.weather.radar.widget.models.Event;
import com.cyleto.mobile.weather.radar.widget.models.LocationNetwork;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.location.Geometry;
import com.cyleto.mobile.weather.radar.widget.models.location.Location;
import com.cyleto.mobile.weather.radar.widget.receiver.BootUpReceiver;
import com.google.gson.Gson;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.ForecastChangeListener;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.LockScreenActionListener;
import com.cyleto.mobile.weather.radar.widget.weather.indicator.CirclePageIndicatorLockScreen;
import com.cyleto.mobile.weather.radar.widget.weather.kenburnsview.KenBurnsView;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * One object serves as listener for the pager adapter (passed to it three times), the weather and
 * location fetchers, Volley errors and the lock-screen views, so every callback works on the same
 * fields.
 */
public class LockScreenService extends Service implements Response.ErrorListener, LockScreenPagerAdapter.LockScreenCallback, WeatherListener, ForecastChangeListener, LockScreenActionListener {

    private KenBurnsView backgroundImage;
    private ViewPager viewPager;
    private CirclePageIndicatorLockScreen pageIndicator;
    private LinearLayout loadingLayout;
    private ImageView darkBackgroundView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Context context;
    private WindowManager windowManager;
    private View lockScreenView;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    /**
     * Starts as an empty Address. It is replaced by the first stored address in loadWeatherData,
     * by the stored current address after an IP lookup, or by an EventBus update, and can become
     * null when those lookups return null.
     */
    private Address currentAddress = new Address();
    /**
     * Only loadWeatherData assigns this field, so in the error handlers null means no stored
     * weather was found at startup; fetched results are passed to showWeather without being stored
     * here.
     */
    private WeatherEntity weatherEntity;
    private LockScreenPagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageListener;
    private SwipeLayout swipeLayout;

    private NotificationPermissionChecker lockScreenHelper;

    /**
     * SharedPreference key whose value is set to 1 once the overlay settings screen has been
     * opened.
     */
    private final String overlayPermissionFlag = "FLAG_GRANT_OVERLAY_PERMISSION";


    @Override
    protected void attachBaseContext(Context base) {
        // getString calls and inflated layouts resolve resources through the context returned by
        // LocaleContextHelper.applyLocale.
        super.attachBaseContext(LocaleContextHelper.applyLocale(base));
    }

    @SuppressLint({"InflateParams", "InlinedApi", "CheckResult"})
    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        // Returning here leaves windowManager, lockScreenView and touchCatcherView null; the null
        // checks in onDestroy rely on that.
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            stopSelf();
            return;
        }
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // Listens for screen events from now on, so the lock screen comes back without a reboot.
        BootUpReceiver.registerLockScreenReceiver(this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        lockScreenHelper = new NotificationPermissionChecker(context);
        // Must exist before ensureOverlayPermission, because addOverlayViews adds it as a window.
        touchCatcherView = new View(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // Inflated with no parent; the WindowManager supplies its window when addOverlayViews
        // runs.
        lockScreenView = inflater.inflate(R.layout.view_lock_screen, null);

        // A true result means the windows were already added, so initViews works on an attached
        // view; false means settings were opened or the lock screen was switched off.
        if (ensureOverlayPermission()) {
            initViews();
            requestAudioFocus();
            // loadWeatherData runs on an io thread and its Boolean reaches onWeatherLoaded on the
            // main thread; any error goes to onLoadError, which stops the service.
            Observable.create(this::loadWeatherData)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Object weatherAvailable) -> onWeatherLoaded(weatherAvailable), (Throwable throwable) -> onLoadError(throwable));

        } else {
            stopSelf();
        }

    }

    /**
     * Emits true when stored weather for the first address exists, false when the location must be
     * resolved first or nothing is stored, and an error when there is no address. After onError
     * the onComplete in finally is ignored by the RxJava create emitter.
     */
    private void loadWeatherData(ObservableEmitter<Object> emitter) {
        try {
            List<Address> addresses = ApplicationModules.getAddressList(context);
            if (addresses != null && !addresses.isEmpty()) {
                // Only the first saved address is shown on the lock screen.
                currentAddress = addresses.get(0);
            } else {
                emitter.onError(new NullPointerException(getString(R.string.lbl_location_not_found)));
                return;
            }
            if (currentAddress == null) {
                emitter.onError(new NullPointerException(getString(R.string.lbl_location_not_found)));
                return;
            }
            // A current-location entry that has no coordinates yet cannot be looked up in storage,
            // so false sends onWeatherLoaded to the IP lookup.
            if ((currentAddress.isCurrentAddress) && (currentAddress.getGeometry() == null)) {
                emitter.onNext(false);
                return;
            }

            // Stored weather is keyed by the address id, the same key fetchWeatherFromJson saves
            // under.
            weatherEntity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(currentAddress));
            if (weatherEntity != null) {
                // showWeather reads the label from the entity, so the address text is copied onto
                // it here.
                weatherEntity.setAddressFormatted(currentAddress.getFormatted_address());
                emitter.onNext(true);

            } else {
                emitter.onNext(false);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        } finally {
            emitter.onComplete();
        }
    }

    /**
     * For false, the same test as in loadWeatherData picks the route: a current-location entry
     * without coordinates starts an IP lookup whose answer arrives in onWeatherSuccess; anything
     * else fetches with a null entity, which skips the 15-minute age check.
     */
    private void onWeatherLoaded(Object weatherAvailable) {
        DebugLog.loge("");
        if ((boolean) weatherAvailable) {
            showWeather(weatherEntity);
        } else {
            if ((currentAddress.isCurrentAddress) && (currentAddress.getGeometry() == null)) {
                LocationFetcher locationFetcher = new LocationFetcher(this);
                locationFetcher.getAddressFromNetwork(context);
            } else {
                requestWeatherUpdate(null);
            }
        }
    }

    /**
     * Reached for a missing address or any exception in loadWeatherData; the service ends without
     * showing anything.
     */
    private void onLoadError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        stopSelf();
    }

    /**
     * Default 0 means the settings screen was never opened for this; 1 or more means it was.
     */
    private boolean hasRequestedOverlayPermission() {
        Integer requested = SharedPreference.getInt(context, overlayPermissionFlag, 0);
        return requested >= 1;
    }

    /**
     * Only one trip to the settings screen is made: the first call without permission opens it,
     * records the flag and returns false; a later call without permission turns KEY_LOCK_SCREEN
     * off and sends the unlock broadcast. With permission, or below Android M, the windows are
     * added and true is returned.
     */
    public boolean ensureOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                if (hasRequestedOverlayPermission()) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                    if (!ActionLauncher.hasAutoStartManager(context)) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                    }
                    // Same broadcast action that the tvDoneLock button sends when the lock screen
                    // is turned off.
                    Intent intent = new Intent("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.weather.unlock");
                    sendBroadcast(intent);
                    return false;
                } else {
                    Intent intent =
                            new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                    // context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    SharedPreference.setInt(context, overlayPermissionFlag, 1);
                    return false;
                }


            } else {
                addOverlayViews();
                return true;
            }
        } else {
            addOverlayViews();
            return true;
        }
    }

    /**
     * Adds two windows: a zero-sized touch catcher and the full-screen lock view. An exception
     * from addView is printed and swallowed, so onCreate still goes on to initViews and the audio
     * and data steps.
     */
    public void addOverlayViews() {
        if (RuntimePermissions.checkOverlayPermission(this)) {
            DebugLog.loge("");
            try {

                int LAYOUT_FLAG;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                }

                WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

                //Creating params for the overlay screen
                WindowManager.LayoutParams gestureParams = new WindowManager.LayoutParams(
                        0,
                        0,
                        LAYOUT_FLAG,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);


                assert mWindowManager != null;
                // The touch catcher is added here and removed in onDestroy with lockScreenView.
                mWindowManager.addView(touchCatcherView, gestureParams);
                // Below Android O the main view uses TYPE_SYSTEM_ALERT, while the touch catcher
                // above uses TYPE_SYSTEM_OVERLAY.
                int LAYOUT_FLAG_MAIN;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LAYOUT_FLAG_MAIN = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    LAYOUT_FLAG_MAIN = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }

                // Flags of 0 leave the lock view focusable and touch-modal, so it takes the input
                // over the whole screen.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.FILL_PARENT,
                        WindowManager.LayoutParams.FILL_PARENT,
                        LAYOUT_FLAG_MAIN,
                        0,
                        PixelFormat.TRANSLUCENT);


                mWindowManager.addView(lockScreenView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener is kept in a field so onDestroy can abandon the same focus request; focus is
     * requested for the voice-call stream.
     */
    public void requestAudioFocus() {
        afChangeListener =
                this::onAudioFocusChange;
        audioManager.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Only a transient loss leads to action; a duckable loss is just logged and other changes are
     * ignored.
     */
    private void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // A new single-thread executor is created for each transient loss and ends after
                // its one task.
                ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                // The audio mode is read 100 ms after the loss, on the executor's thread, not
                // inside the focus callback.
                executor.schedule(this::stopIfAudioModeActive, 100, TimeUnit.MILLISECONDS);
                executor.shutdown();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            default:
                break;
        }
    }

    /**
     * Ringtone or in-call mode stops the service so the overlay leaves the screen for the call;
     * any other mode keeps it.
     */
    private void stopIfAudioModeActive() {
        DebugLog.loge("onAudioFocusChange defer mode = " + audioManager.getMode());
        switch (audioManager.getMode()) {
            case AudioManager.MODE_RINGTONE:
            case AudioManager.MODE_IN_CALL:
                stopSelf();
                break;
            default:
                break;
        }
    }

    /**
     * From Android O the service is put in the foreground on every start command before the
     * default result is returned.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * The channel is created on each start; re-creating an existing channel id does not add a
     * second channel, and the fixed id 1338 makes later startForeground calls reuse the same
     * notification.
     */
    private void startForegroundNotification() {
        final String NOTIFICATION_CHANNEL_ID = "weather_lock_screen";
        Notification.Builder builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);

        builder.setOngoing(true)
                .setContentTitle(getString(com.utility.R.string.app_name))
                .setContentText(getString(R.string.txt_lock_screen))
                .setSmallIcon(R.drawable.ic_lock)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setTicker(NOTIFICATION_CHANNEL_ID);

        String channelName = "Lock Screen Service";

        NotificationChannel notificationChannel =
                new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription(channelName);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;
        manager.createNotificationChannel(notificationChannel);
        startForeground(1338, builder.build());
    }


    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @SuppressLint({"ClickableViewAccessibility", "InlinedApi"})
    private void initViews() {

        // Converts dp to pixels: with density 2.0 the 5 dp indicator radius becomes 10 px.
        float scale = getResources().getDisplayMetrics().density;
        swipeLayout = lockScreenView.findViewById(R.id.view_main_lock_screen);
        swipeRefreshLayout = lockScreenView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = lockScreenView.findViewById(R.id.viewpager_lock_screen);
        backgroundImage = lockScreenView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = lockScreenView.findViewById(R.id.indicator_lock);
        darkBackgroundView = lockScreenView.findViewById(R.id.iv_dark_background);
        loadingLayout = lockScreenView.findViewById(R.id.ll_preparing_data);
        loadingLayout.setVisibility(View.VISIBLE);
        pageIndicator.setRadius(5 * scale);

        // Pull-to-refresh starts disabled; the listener is still set so refreshWeather runs if it
        // gets enabled.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(this::refreshWeather);

        // The indicator swallows every touch, so taps on its dots reach neither the pager nor the
        // swipe layout.
        pageIndicator.setOnTouchListener(LockScreenService::consumeTouch);

        enableLeftSwipe();
        updateDarkBackground();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            lockScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
                // Pager opacity falls linearly with drag distance: offset 0 gives 1.0, 150 gives
                // 0.5, 300 gives 0.0, in either direction.
                viewPager.setAlpha((300 - Math.abs(leftOffset)) / 300f);

            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                // A fully opened swipe is the unlock gesture and tears the overlay down.
                unlock();
            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float xVelocity, float yVelocity) {

            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {

            }

            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {

            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {
                // Restores full opacity when the swipe snaps back closed.
                viewPager.setAlpha(1f);
            }
        });
    }

    /**
     * Returning true marks every touch event as handled.
     */
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Passes the stored entity so the 15-minute age check can skip the fetch and just end the
     * spinner.
     */
    private void refreshWeather() {
        requestWeatherUpdate(weatherEntity);
    }

    /**
     * The preference defaults to false, so the dark layer stays hidden unless it was switched on.
     */
    public void updateDarkBackground() {
        Boolean enabled = SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!enabled) {
            darkBackgroundView.setVisibility(View.GONE);
        } else {
            darkBackgroundView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drag from the left edge with img_background as the pulled-out view; every other direction is
     * turned off.
     */
    private void enableLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    /**
     * Mirror of enableLeftSwipe for the right edge, used on the second pager page.
     */
    private void enableRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    @Override
    public void onUnlockBarTouch() {
        if (swipeLayout != null) {
            DebugLog.loge("");
            swipeLayout.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Page 0 unlocks by a left swipe and page 1 by a right swipe; any other page keeps the
     * previous setting.
     */
    private void updateSwipeForPage() {
        if (viewPager.getCurrentItem() == 0) {
            enableLeftSwipe();
        } else if (viewPager.getCurrentItem() == 1) {
            enableRightSwipe();
        }
    }

    /**
     * The parameter hides the field. Without coordinates it returns with no fetch and leaves the
     * spinner as it is. Age check: updated 10 minutes ago gives 600000 ms, under 900000, so no
     * fetch and the spinner stops; 20 minutes gives 1200000 and fetches; null always fetches.
     */
    private void requestWeatherUpdate(WeatherEntity weatherEntity) {
        if (currentAddress == null || currentAddress.getGeometry() == null
                || currentAddress.getGeometry().getLocation() == null) {
            return;
        }
        double mLatitude = currentAddress.getGeometry().getLocation().getLat();
        double mLongitude = currentAddress.getGeometry().getLocation().getLng();

        // Data younger than 15 minutes is not fetched again
        if (weatherEntity == null || (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 15 * 60 * 1000) {
            // The answer comes back through onWeatherSuccess or onWeatherError on this service.
            WeatherFetcher weatherFetcher = new WeatherFetcher(RequestType.WEATHER_REQUEST, this);
            weatherFetcher.getHourlyWeatherData(mLatitude, mLongitude, 0L);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Zero-sized window created in onCreate, added in addOverlayViews and removed in onDestroy.
     */
    private View touchCatcherView;

    /**
     * After either branch the adapter exists, so the onRefresh call below always has a target; a
     * null entity creates an adapter without weather or address once.
     */
    private void showWeather(WeatherEntity weatherEntity) {

        if (weatherEntity != null) {
            loadingLayout.setVisibility(View.GONE);
            // The background picture follows the icon of the current conditions.
            backgroundImage.setImageResource(WidgetBackgrounds.getWidgetBackground(weatherEntity.getCurrently().getIcon()));
            String address = weatherEntity.getAddressFormatted();
            // The adapter is built only once; later results update it through onRefresh, and the
            // constructor's weather and address are not replaced.
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, weatherEntity,
                        address, this, this, this, lockScreenHelper, viewPager);

                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        } else if (pagerAdapter == null) {
            pagerAdapter = new LockScreenPagerAdapter(this, null,
                    null, this, this, this, lockScreenHelper, viewPager);

            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
        }
        pagerAdapter.onRefresh();
        // The page listener of an earlier call is taken off before it is added again.
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSwipeForPage();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.CURRENT_ADDRESS_CHANGED && WeatherUtils.isCurrentLocationEnabled(context)) {
            Address address = ApplicationModules.getCurrentAddress(context);
            if (address != null) {
                currentAddress = address;
                if (pagerAdapter != null) {
                    pagerAdapter.setAddress(currentAddress.getFormatted_address());
                }
            }
        }
    }

    @Override
    public void onViewClick(View view, boolean openLinkOnNotification) {
        switch (view.getId()) {
            case R.id.iv_camera_lock:
                boolean isRunning = WeatherUtils.isPackageRunning(context, "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps");
                // When the app is not running it is started from its launch intent; when it is
                // running, MainActivity is brought up only if the application reports itself
                // paused.
                if (!isRunning) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps");
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);
                    }
                } else {
                    if (BaseApplication.isPaused()) {
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                AppLinks.shareApp(context);
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                AppLinks.rateApp(context);
                break;
            case R.id.tvDoneLock:
                // KEY_LOCK_SCREEN still on leaves the overlay open; off closes it and sends the
                // unlock broadcast.
                Boolean enabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
                if (!enabled) {
                    stopSelf();
                    onDestroy();
                    Intent intent = new Intent("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.weather.unlock");
                    sendBroadcast(intent);
                }
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;


        }
    }

    @Override
    public void onDestroy() {

        DebugLog.loge("LockScreenService destroy");

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // removeView throws for a view that is not attached, so both removals sit in one try; the
        // null checks cover the early stop in onCreate.
        try {
            if (touchCatcherView != null && windowManager != null) {
                windowManager.removeView(touchCatcherView);
            }
            if (lockScreenView != null && windowManager != null) {
                windowManager.removeView(lockScreenView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (afChangeListener != null) {
            audioManager.abandonAudioFocus(afChangeListener);
        }
        if (pagerAdapter != null) {
            pagerAdapter.unregisterTimeReceiver();
        }
        super.onDestroy();
    }


    @SuppressLint("CheckResult")
    @Override
    public void onWeatherSuccess(RequestType requestType, final String data, String requestTag) {
        DebugLog.loge(requestType);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            swipeRefreshLayout.setRefreshing(false);
            Observable.create((ObservableEmitter<Object> emitter) -> this.fetchWeatherFromJson(data, emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onWeatherResult, error -> onWeatherFailure(error));

        } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            // The location has been resolved, so fetch weather for the new address while still
            // using any cached entity.
            // The IP answer is stored as the current address first.
            LocationNetwork place = new Gson().fromJson(data, LocationNetwork.class);
            // City and country are joined by a bare comma, so city Paris and country FR give
            // "Paris,FR".
            currentAddress.setFormatted_address(place.getCity() + "," + place.getCountry());
            currentAddress.setGeometry(new Geometry(new Location(place.getLatitude(), place.getLongitude())));
            PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", context);
            // The field is reloaded from storage after the save; if that returns null,
            // requestWeatherUpdate returns without fetching.
            currentAddress = ApplicationModules.getCurrentAddress(context);
            requestWeatherUpdate(weatherEntity);
        }
    }

    /**
     * A parse exception becomes an error; in RxJava 2 a null passed to onNext is also turned into
     * an error, so an unparsed answer reaches onWeatherFailure.
     */
    private void fetchWeatherFromJson(String response, ObservableEmitter<Object> emitter) {

        try {
            WeatherEntity weather = WeatherUtils.parseWeather(response);
            if (weather != null) {
                // The timestamp set here is what the 15-minute age check in requestWeatherUpdate
                // compares against.
                weather.setUpdatedTime(System.currentTimeMillis());
                if (currentAddress != null) {
                    weather.setAddressFormatted(currentAddress.getFormatted_address());
                    // Saved under the current address id so the next loadWeatherData finds it;
                    // with no address the weather is shown but not saved.
                    ApplicationModules.getInstance()
                            .saveWeatherData(this, ApplicationModules.getAddressId(currentAddress), weather);
                }
            }
            emitter.onNext(weather);

        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }

        emitter.onComplete();
    }

    /**
     * Shows the freshly parsed entity; the weatherEntity field still holds whatever was loaded at
     * startup.
     */
    private void onWeatherResult(Object result) {
        if (result != null) {
            showWeather((WeatherEntity) result);
        } else {
            if (weatherEntity == null) {
                stopSelf();
            }
        }
    }

    /**
     * Only stops when nothing was loaded at startup; otherwise the stored data stays on screen.
     */
    private void onWeatherFailure(Throwable throwable) {
        if (weatherEntity == null) {
            stopSelf();
        }
        DebugLog.loge(throwable.getMessage());
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        swipeRefreshLayout.setRefreshing(false);
        // No weather to show ends the service; otherwise the adapter redraws and
        // keeps the old data.
        if (weatherEntity == null) {
            stopSelf();
        } else if (pagerAdapter != null) {
            pagerAdapter.onRefresh();
        }

    }


    @Override
    public void onWeatherError(RequestType requestType, int errorCode, final String errorMessage) {
        DebugLog.loge(requestType);
        swipeRefreshLayout.setRefreshing(false);
        if (weatherEntity == null) {
            stopSelf();
        } else if (pagerAdapter != null) {
            pagerAdapter.onRefresh();
        }
    }


    @Override
    public void onInteraction() {
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void unlock() {
        stopSelf();
        onDestroy();
    }


}
