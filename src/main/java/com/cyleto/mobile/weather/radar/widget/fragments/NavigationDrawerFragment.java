/*
 * Runs the app's navigation drawer: it inflates the drawer layout and routes row clicks to
 * sharing, rating, radar, widgets, unit and language settings, or to a selected position reported
 * to the host activity. It also keeps five toggles in step with stored preferences. Toggle states
 * are read in initViews, onResume, the unlock broadcast and the event bus, and the per-toggle
 * handlers write them back and start or stop the matching alarms, services and overlays. The
 * suppressToggleEvents flag is raised around each programmatic change of the lock toggle so its
 * handler does not treat that change as a user action. setupDrawer wires the drawer layout and
 * toolbar into static fields that all instances share.
 */
package com.cyleto.mobile.weather.radar.widget.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.AppConfig;
import com.cyleto.mobile.weather.radar.widget.MainActivity;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.ActionLauncher;
import com.cyleto.mobile.weather.radar.widget.format.AppLinks;
import com.cyleto.mobile.weather.radar.widget.format.LocaleContextHelper;
import com.cyleto.mobile.weather.radar.widget.format.AlarmScheduler;
import com.cyleto.mobile.weather.radar.widget.format.NotificationPermissionChecker;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.job.OngoingNotificationJob;
import com.cyleto.mobile.weather.radar.widget.models.Event;
import com.cyleto.mobile.weather.radar.widget.network.HttpFetcher;
import com.cyleto.mobile.weather.radar.widget.network.UrlBuilder;
import com.cyleto.mobile.weather.radar.widget.news.NewsOverlayHelper;
import com.cyleto.mobile.weather.radar.widget.service.LockScreenService;
import com.cyleto.mobile.weather.radar.widget.weather.listener.LockScreenListener;
import com.cyleto.mobile.weather.radar.widget.widget_guide.AppWidgetsGuideActivity;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements LockScreenListener so the activity can push lock changes made elsewhere into the lock
 * toggle. As View.OnClickListener it handles every drawer row registered in initViews.
 */
public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener, LockScreenListener {

    /**
     * These are static, so a setupDrawer call on any instance replaces them. closeDrawer and
     * selectPosition test drawerLayout for null because they can run before setupDrawer.
     */
    public static View drawerPanel;
    public static DrawerLayout drawerLayout;
    private static android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    private NotificationPermissionChecker notificationChecker;
    /**
     * Called without a null check by the lock toggle handler and by the turn-off dialog, so it
     * must be set through setLockScreenListener before the user can toggle the lock.
     */
    private LockScreenListener lockScreenListener;
    private NavigationDrawerCallbacks callbacks;
    private LinearLayout llRate;
    /**
     * Mirrors the navigation_drawer_learned preference. It flips to true the first time the drawer
     * opens and is written back only at that moment.
     */
    private boolean drawerLearned;
    /**
     * Defaults to 1, the position the Home row selects. It is saved to the instance state bundle
     * and restored from it.
     */
    private int selectedPosition = 1;
    private View rootView;
    /**
     * Starts true, so the ongoing toggle's handler ignores changes during the first second after
     * initViews, including the reload in onResume. enableListeners clears it.
     */
    private boolean ignoreOngoingToggle = true;
    private MainActivity mainActivity;
    // set while the lock toggle is changed from code, so its listener skips that change
    private boolean suppressToggleEvents = false;

    private ToggleButton lockScreenToggle;
    private ToggleButton alarmToggle;
    private ToggleButton ongoingToggle;
    private ToggleButton newsToggle;
    private ToggleButton darkBackgroundToggle;
    private View fullVersionView;
    /**
     * Set by ButterKnife in onCreateView and released in onDestroyView, after which the bound rows
     * are no longer valid.
     */
    Unbinder unbinder;

    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;

    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;

    public void setLockScreenListener(LockScreenListener lockScreenListener) {
        this.lockScreenListener = lockScreenListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so the toggles exist. The raised flag makes the lock
        // handler drop a reload that flips the lock toggle instead of opening the confirm dialog
        // or starting the service.
        suppressToggleEvents = true;
        // The daily flag is stored as the string "true" or "false". parseBoolean turns null or any
        // other text into false.
        alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        newsToggle.setChecked(NewsOverlayHelper.isNewsEnabled(getContext()));
        darkBackgroundToggle.setChecked(
                SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)
        );
        // Cleared here because setChecked fires the listener only when the state actually changes.
        // If the lock toggle already matched its stored value, the handler never consumed the
        // flag.
        suppressToggleEvents = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationChecker = new NotificationPermissionChecker(getContext());
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean
                ("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            // Restores the selected position saved in onSaveInstanceState under the same key.
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }

        // The cast requires the host to be MainActivity. The receiver and the EventBus
        // registration made here are both undone in onDestroy, so they last for the fragment's
        // life rather than its view's.
        mainActivity = (MainActivity) getActivity();
        mainActivity.registerReceiver(unlockReceiver, new IntentFilter(
                "com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.weather.unlock"));
        setHasOptionsMenu(true);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same activity instance the receiver was registered on in onCreate.
        mainActivity.unregisterReceiver(unlockReceiver);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs when the unlock broadcast arrives and reloads both toggles from their stored values,
     * with the flag set so the lock handler skips the change.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            suppressToggleEvents = true;
            lockScreenToggle.setChecked(PreferenceHelper
                    .getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper
                    .getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
            suppressToggleEvents = false;
        }
    };

    /**
     * Delivered on the main thread. newsToggle is null until initViews runs, so an event that
     * arrives before the view is built is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED && newsToggle != null) {
            newsToggle.setChecked(NewsOverlayHelper.isNewsEnabled(getContext()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer,
                container, false);
        unbinder = ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        initViews();
        // Makes this fragment the activity's lock listener, so onLockStateChanged updates the
        // toggle when the lock is changed outside the drawer.
        mainActivity.setLockScreenListener(this);
        return rootView;
    }

    @SuppressLint("ObsoleteSdkInt")
    public void initViews() {

        TextView tvVersion = rootView.findViewById(R.id.tv_version);
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            // The label is the app_version string, a space, then the package versionName. Any
            // lookup failure leaves the text view as it was laid out.
            String version = getResources().getString(R.string.app_version) + " " + pInfo.versionName;
            tvVersion.setText(version);
        } catch (Exception ignored) {
        }

        LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout llSetting = rootView.findViewById(R.id.llHome);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llReportProblem = rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout llFullVersion = rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWeatherWidgets = rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llUnitSettings = rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout ll_languages_settings = rootView.findViewById(R.id.ll_languages_settings);
        llRate = rootView.findViewById(R.id.llRate);
        // The dark background row and the auto start row start hidden. showAutoStartManager can
        // reveal the auto start row later.
        rootView.findViewById(R.id.rl_dark_background).setVisibility(View.GONE);
        rlAutoStartManager.setVisibility(View.GONE);
        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        alarmToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        newsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = rootView.findViewById(R.id.tg_dark_background);

        // The radar row is hidden below API 21 (Lollipop).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            llWeatherRadar.setVisibility(View.GONE);
        }
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llSetting.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llWeatherWidgets.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        ll_languages_settings.setOnClickListener(this);
        rootView.findViewById(R.id.iv_auto_start_description).setOnClickListener(this);
        boolean notifAllowed = notificationChecker.isNotificationAllowed();
        // Without notification permission the alarm toggle cannot be tapped.
        if (notifAllowed) {
            alarmToggle.setClickable(true);
            ongoingToggle.setChecked(true);
        } else {
            alarmToggle.setClickable(false);
            ongoingToggle.setChecked(false);
        }
        // Initial states are set before any listener is attached below, so none of these calls
        // reaches a handler.
        alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingToggle.setChecked(
                PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        lockScreenToggle.setOnCheckedChangeListener(this::onLockToggled);
        alarmToggle.setOnCheckedChangeListener(this::onAlarmToggled);
        ongoingToggle.setOnCheckedChangeListener(this::onOngoingToggled);
        newsToggle.setOnCheckedChangeListener(this::onNewsToggled);
        darkBackgroundToggle.setOnCheckedChangeListener(this::onDarkBackgroundToggled);
        hideFullVersionIfPro();
        // Clears ignoreOngoingToggle one second later. Until then the ongoing toggle's handler
        // returns at once.
        new Handler().postDelayed(this::enableListeners, 1000);
    }

    /**
     * Handles every change of the lock toggle. A raised suppressToggleEvents is consumed once and
     * cleared, so a single programmatic change is ignored. Turning off asks for confirmation
     * before anything is stopped. Turning on needs overlay permission; with it, the flag is
     * stored, the listener is told with source LOCK_SETTINGS and the lock screen service starts.
     * Every non-suppressed path ends by letting the activity recheck the auto start row.
     */
    private void onLockToggled(CompoundButton buttonView, boolean isChecked) {
        if (suppressToggleEvents) {
            suppressToggleEvents = false;
            return;
        }
        if (!isChecked) {
            confirmLockOff();
        } else {
            if (RuntimePermissions.checkOverlayPermission(getActivity())) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                lockScreenListener.onLockStateChanged(true, "LOCK_SETTINGS");
                startLockScreen();
            } else {
                // Without permission nothing is stored. The flag is raised so the next change to
                // the lock toggle is skipped rather than acted on while the permission request is
                // shown.
                suppressToggleEvents = true;
                WeatherUtils.requestOverlayPermission(getActivity());
            }
        }
        ((MainActivity) getContext()).checkAutoStartManager();
    }

    /**
     * Schedules or cancels the daily notifications and stores the choice as the string "true" or
     * "false", the form the parseBoolean reads expect. Without notification permission only a
     * toast is shown and nothing is stored, so the toggle can differ from the preference until the
     * next reload.
     */
    private void onAlarmToggled(CompoundButton buttonView, boolean isChecked) {
        if (notificationChecker.isNotificationAllowed()) {
            if (isChecked) {
                AlarmScheduler.scheduleDailyNotifications(getContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
            } else {
                AlarmScheduler.cancelDailyNotifications(getContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
            }
            ((MainActivity) getContext()).checkAutoStartManager();
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Ignored during the first second after initViews. Turning on schedules the periodic job only
     * when WeatherUtils reports the ongoing notification as not yet enabled; the notification is
     * then started and the flag stored as a boolean, unlike the daily flag's string form.
     */
    private void onOngoingToggled(CompoundButton buttonView, boolean isChecked) {
        if (ignoreOngoingToggle) {
            return;
        }
        if (notificationChecker.isNotificationAllowed()) {
            if (isChecked) {
                if (!WeatherUtils.isOngoingNotificationEnabled(getContext())) {
                    OngoingNotificationJob.scheduleOngoing();
                }
                AlarmScheduler.startOngoingNotification(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
            } else {
                AlarmScheduler.resetNotifications(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
            }
            ((MainActivity) getContext()).checkAutoStartManager();
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Turning on when news is off stores it enabled, asks the activity for the news permission
     * dialog, and starts the overlay only if overlay permission is already granted. Turning off
     * when news is on either disables it directly or asks for confirmation. Changes that already
     * match the stored state do nothing, which stops the setChecked calls below from looping back
     * here.
     */
    private void onNewsToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!NewsOverlayHelper.isNewsEnabled(getContext())) {
                NewsOverlayHelper.setNewsEnabled(getContext(), true);
                ((MainActivity) getContext()).showNewsPermissionDialog(false);
                if (RuntimePermissions.checkOverlayPermission(getContext())) NewsOverlayHelper.start(getContext());
            }
        } else if (NewsOverlayHelper.isNewsEnabled(getContext())) {
            // The activity's openAppSettings field marks an off change that needs no confirmation.
            // It is consumed here by resetting it to false.
            if (((MainActivity) getContext()).openAppSettings) {
                NewsOverlayHelper.setNewsEnabled(getContext(), false);
                newsToggle.setChecked(false);
                ((MainActivity) getContext()).openAppSettings = false;
            } else {
                confirmNewsOff();
            }
        }
    }

    /**
     * Both branches post the same DARK_BACKGROUND_ENABLE event, so subscribers must read
     * KEY_DARK_BACKGROUND_ENABLE, which is stored before the post, to learn the new value.
     */
    private void onDarkBackgroundToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
            org.greenrobot.eventbus.EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
            org.greenrobot.eventbus.EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        // Widgets are redrawn after each change of this setting.
        WeatherUtils.refreshWidgets(getContext());
    }

    private void enableListeners() {
        ignoreOngoingToggle = false;
    }

    public void showAutoStartManager() {
        // The null check covers calls made before onCreateView binds the row or after
        // onDestroyView unbinds it.
        if (rlAutoStartManager != null) {
            rlAutoStartManager.setVisibility(View.VISIBLE);
        }
    }

    public void hideAutoStartManagerIfUnused() {

        // The row is hidden only when none of the four background features is on: ongoing
        // notification, lock screen, news overlay or daily notification. If any of them is on, the
        // row keeps its current visibility.
        if (WeatherUtils.isOngoingNotificationEnabled(getContext()) || PreferenceHelper.isLockScreenEnable(getContext()) || NewsOverlayHelper.isNewsEnabled(getContext()) || WeatherUtils.isDailyNotificationEnabled(getContext())) {
            DebugLog.loge("RETURN when has at less one background running function have enabled");
            return;
        } else {
            if (rlAutoStartManager != null) {
                rlAutoStartManager.setVisibility(View.GONE);
            }
        }
    }

    public void setRateHidden(boolean isPro) {
        // llRate is null until initViews runs, so a call before then changes nothing.
        if (llRate != null) {
            if (isPro) {
                llRate.setVisibility(View.GONE);
            } else {
                llRate.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Puts the toggle back to on first, so choosing keep leaves it unchanged. The listener call
     * this triggers sees news still enabled and does nothing. Only the negative turn off button
     * disables news; the positive keep button just closes the dialog.
     */
    public void confirmNewsOff() {
        newsToggle.setChecked(true);
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, action) -> onNewsOffConfirmed(dialog, action))
                .positiveText(R.string.txt_keep)
                .build()
                .show();
    }

    /**
     * News is disabled before the toggle is unchecked, so the listener's off branch finds it
     * already off and does not open the dialog again.
     */
    private void onNewsOffConfirmed(MaterialDialog dialog, DialogAction action) {
        NewsOverlayHelper.setNewsEnabled(getContext(), false);
        newsToggle.setChecked(false);
    }

    public void hideFullVersionIfPro() {
        // fullVersionView is assigned in initViews, so this must not run before it.
        if (AppConfig.isProVersion) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    private void startLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), LockScreenService.class);
        getActivity().startService(intent);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Turn off stops the service, stores
     * false, informs the listener and rechecks the auto start row. Keep raises the flag and
     * rechecks the toggle; the handler then consumes the flag and returns, so nothing is
     * restarted.
     */
    private void confirmLockOff() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
        alertbox.setMessage(R.string.txt_off_lock_screen);
        alertbox.setPositiveButton(getContext().getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().stopService(new Intent(getActivity(), LockScreenService.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                lockScreenListener.onLockStateChanged(false, "LOCK_SETTINGS");
                ((MainActivity) getContext()).checkAutoStartManager();
            }
        });
        alertbox.setNegativeButton(getContext().getString(R.string.txt_keep), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                suppressToggleEvents = true;
                lockScreenToggle.setChecked(true);
            }
        });
        alertbox.setCancelable(false);
        alertbox.show();
    }

    /**
     * Removes any fragment already shown under the dialog tag and adds the transaction to the back
     * stack. After 500 ms it shows the unit dialog with that transaction, and DialogFragment.show
     * commits it.
     */
    private void showUnitSettings() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        new Handler().postDelayed(() -> showUnitDialog(transaction), 500);
    }

    private static void showUnitDialog(FragmentTransaction transaction) {
        UnitSettingsDialogFragment newFragment = UnitSettingsDialogFragment.newInstance();
        newFragment.show(transaction, "dialog");
    }

    /**
     * Builds the list in this order: Auto, English, the language for countryCode when it is
     * supported and is not English, then every other supported language sorted by its native
     * display name. An array entry of the form a-b becomes a Locale with language a and country b.
     * currentLanguage starts as the Auto label and becomes the native name of the stored language
     * when that language is in the array.
     */
    private void showLanguageDialog(String countryCode) {
        String supportedLanguages[] = getContext().getResources().getStringArray(R.array.key_language_support);
        List<String> languageSupportList = new ArrayList<>();
        boolean gotit = false;
        String currentLanguage = getContext().getString(R.string.lbl_auto);
        String countryLanguage = WeatherUtils.resolveLanguageCode(getContext(), countryCode);
        for (String item : supportedLanguages) {
            Locale locale;
            String[] parts = item.split("-");
            if (parts.length > 1) {
                locale = new Locale(parts[0], parts[1]);
            } else {
                locale = new Locale(item);
            }
            if (item.equalsIgnoreCase(LocaleContextHelper.getLanguage(getContext())))
                currentLanguage = locale.getDisplayName(locale);
            // English is left out of the sorted part because it is inserted at a fixed place
            // below.
            if (!item.equalsIgnoreCase("en")) {
                if (item.equalsIgnoreCase(countryLanguage)) gotit = true;
                languageSupportList.add(WeatherUtils.capitalize(locale.getDisplayName(locale)));
            }
        }
        Collections.sort(languageSupportList);
        // The country's language is put on top only if it was found in the supported array, so it
        // then appears both there and in its sorted place.
        if (!countryLanguage.equalsIgnoreCase("en") && gotit) { //not add when choosed EN or don't have the language
            languageSupportList.add(0, WeatherUtils.capitalize(Locale.forLanguageTag(countryLanguage).getDisplayName(Locale.forLanguageTag(countryLanguage))));
        }
        // Each insert at index 0 pushes earlier ones down, so English ends at index 1 and Auto at
        // index 0, the index onLanguageSelected treats as auto.
        languageSupportList.add(0, WeatherUtils.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        languageSupportList.add(0, WeatherUtils.capitalize(getContext().getString(R.string.lbl_auto)));
        int i = 0;
        // The match ignores case because list entries are capitalized and currentLanguage is not.
        // Example: with three entries and no match the loop leaves i at 3, which is reset to 0 so
        // Auto is preselected.
        for (i = 0; i < languageSupportList.size(); i++) {
            if (languageSupportList.get(i).equalsIgnoreCase(currentLanguage)) {
                break;
            }
        }
        if (i >= languageSupportList.size()) {
            i = 0;
        }
        LocaleContextHelper.getLanguage(getContext());
        // A final copy of i, so the positive-button lambda can compare against the preselected
        // index.
        int preselectedIndex = i;
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language)
                .items(languageSupportList)
                .itemsCallbackSingleChoice(i, (dialog, itemView, which, text) -> acceptLanguageItem(dialog, itemView, which, text))
                .positiveText(R.string.Done)
                .onPositive((dialog, action) -> onLanguageSelected(preselectedIndex, languageSupportList, supportedLanguages, dialog, action))
                .show();

    }

    /**
     * Returning true lets the tapped item become the selection. The choice is read only when Done
     * is pressed.
     */
    private static boolean acceptLanguageItem(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        return true;
    }

    /**
     * Does nothing if the selection still equals the preselected index. Index 0 stores auto. Any
     * other selection is mapped back to an array entry by comparing its name with each entry's
     * native display name, ignoring case, and the first match is stored. Either store is followed
     * by the restart dialog; with no match nothing is stored.
     */
    private void onLanguageSelected(int preselectedIndex, List<String> languageSupportList, String[] supportedLanguages, MaterialDialog dialog, DialogAction action) {
        if (dialog.getSelectedIndex() != preselectedIndex) {
            if (dialog.getSelectedIndex() == 0) {
                LocaleContextHelper.setLanguage(getContext(), "auto");
                showRestartDialog();
                return;
            }
            String selectedName = languageSupportList.get(dialog.getSelectedIndex());
            for (String lang : supportedLanguages) {
                Locale locale;
                String[] parts = lang.split("-");
                if (parts.length > 1) {
                    locale = new Locale(parts[0], parts[1]);
                } else {
                    locale = new Locale(lang);
                }
                if (selectedName.equalsIgnoreCase(locale.getDisplayName(locale))) {
                    LocaleContextHelper.setLanguage(getContext(), lang);
                    showRestartDialog();
                    return;
                }
            }
        }
    }

    /**
     * Shows a notice that cannot be dismissed. After 3000 ms dismissAndRestart closes it and
     * relaunches the app.
     */
    private void showRestartDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
        new Handler().postDelayed(() -> dismissAndRestart(dialog), 3000);
    }

    /**
     * If its toggle is on, the ongoing notification is started again, and widgets are redrawn
     * before the relaunch. MainActivity then starts with NEW_TASK and CLEAR_TASK, which replaces
     * the existing task.
     */
    private void dismissAndRestart(MaterialDialog dialog) {
        dialog.dismiss();
        if (ongoingToggle.isChecked()) {
            AlarmScheduler.startOngoingNotification(getContext());
        }
        WeatherUtils.refreshWidgets(getContext());
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(intent);
    }

    @SuppressLint("CheckResult")
    void openLanguageSettings() {
        // concat subscribes to the IP lookup only after the SIM lookup completes. first stops at
        // the first non-empty code, so a SIM code means no network request. If both complete with
        // nothing usable, first emits "US". Work runs on the io scheduler and results arrive on
        // the main thread, where an error also falls back to "US".
        Observable.concat(
                getCountryFromSim(),
                getCountryByIp()
        ).filter(countryCode -> countryCode != null && !TextUtils.isEmpty(countryCode)).first("US").subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(countryCode -> onCountryResolved(countryCode), error -> onCountryError(error));
    }

    private void onCountryResolved(String countryCode) {
        showLanguageDialog(countryCode);
    }

    private void onCountryError(Throwable error) {
        showLanguageDialog("US");
    }

    public Observable<String> getCountryByIp() {
        return Observable.create((ObservableOnSubscribe<String>) emitter -> resolveCountryByIp(emitter));
    }

    private void resolveCountryByIp(ObservableEmitter emitter) {
        try {
            // A code cached under KEY_COUNTRY_CODE_BY_IP is emitted without a network call. Only a
            // fresh download is lowercased.
            String countryCodeValue = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
            if (!countryCodeValue.isEmpty()) {
                emitter.onNext(countryCodeValue);
            } else {
                try {
                    // This blocking download runs on the io scheduler chosen in
                    // openLanguageSettings.
                    String result = new HttpFetcher().downloadUrl(UrlBuilder.getCountryCodeUrl());
                    if (result != null && !result.isEmpty()) {
                        SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", result);
                    }
                    // A null result throws here and the inner catch swallows it. The observable
                    // then completes with no value, and first can fall back to "US".
                    emitter.onNext(result.toLowerCase());
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            // An empty string is dropped by the filter in openLanguageSettings.
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    private Observable<String> getCountryFromSim() {

        return Observable.create((ObservableOnSubscribe<String>) emitter -> resolveCountryFromSim(emitter));
    }

    /**
     * Tries the SIM country first, then the network country, accepting only two-character codes,
     * and skips the network lookup on CDMA phones. Any failure emits an empty string. It may also
     * complete without emitting anything, which is when concat moves on to the IP lookup.
     */
    private void resolveCountryFromSim(ObservableEmitter emitter) {
        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                emitter.onNext(simCountry.toLowerCase(Locale.US));
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    emitter.onNext(networkCountry.toLowerCase(Locale.US));
                }
            }
        } catch (Exception e) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerPanel);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Every row except the auto start info icon closes the drawer before acting.
        switch (v.getId()) {
            case R.id.llHome:
                selectPosition(1, true);
                closeDrawer();
                break;
            case R.id.llShare:
                closeDrawer();
                AppLinks.shareApp(getActivity());
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                AppLinks.sendFeedbackEmail(getContext());
                break;
            case R.id.llRate:
                closeDrawer();
                AppLinks.rateApp(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                AppLinks.openMoreApps(getContext());
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                AppLinks.openStoreListing(getContext());
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadarForCurrent();
                }
                break;
            case R.id.llLocation:
                closeDrawer();
                // Locks the drawer closed against swipe gestures before switching to position 0.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectPosition(0, true);
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettings();
                break;
            case R.id.ll_languages_settings:
                closeDrawer();
                openLanguageSettings();
                break;
            case R.id.iv_auto_start_description:
                showAutoStartDialog();
                break;
        }
    }

    private void showAutoStartDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build()
                .show();
    }

    /**
     * Stores the panel and layout in the static fields. It then attaches a drawer toggle that
     * rebuilds the options menu on each open and close, but only while this fragment is added, so
     * a detached fragment never touches getActivity().
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerPanel = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Skipped when isAdded() is false.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                // Only the first open writes the preference; later opens skip the write.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity()).edit().putBoolean
                            ("navigation_drawer_learned", true).apply();
                }

                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Posted so it runs after the layout pass: the hamburger indicator is turned off and the
        // toggle is synced with the drawer's current state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rethrows with a clearer message when the host does not implement
        // NavigationDrawerCallbacks, so a wrong host fails at attach time.
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at each menu item. drawerToggle is static and
        // set only in setupDrawer, which must have run before any item is chosen.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Records the position, optionally closes the drawer, then reports the position to the host.
     */
    public void selectPosition(int position, boolean closeNavigationDrawer) {
        selectedPosition = position;
        if (drawerLayout != null && closeNavigationDrawer) {
            drawerLayout.closeDrawer(drawerPanel);
        }
        // callbacks is null after onDetach(), so a selection made then is stored but not reported.
        if (callbacks != null) {
            callbacks.onNavigationItemSelected(position);
        }
    }

    /**
     * Holds the source passed with the last lock change. It is written only in onLockStateChanged.
     */
    private String lockSource;

    @Override
    public void onLockStateChanged(boolean enabled, String source) {
        // The flag keeps the lock handler from reacting to this update. If setChecked changes the
        // state, the handler consumes the flag; if not, the next line clears it.
        suppressToggleEvents = true;
        lockScreenToggle.setChecked(enabled);
        suppressToggleEvents = false;
        lockSource = source;
    }

    public interface NavigationDrawerCallbacks {
        void onNavigationItemSelected(int position);
    }

    @Override
    public void onWindUnitChanged() {
        super.onWindUnitChanged();
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
    }


    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife bindings, so the bound auto start rows must not be used after
        // this.
        unbinder.unbind();
    }

    @OnClick(R.id.ll_auto_start_manager)
    public void onViewClicked() {
        // Throws if getContext() is null here.
        ActionLauncher.showAutoStartDialog(getContext(), ((MainActivity) Objects.requireNonNull(getContext())).autoStartListener);
    }
}
