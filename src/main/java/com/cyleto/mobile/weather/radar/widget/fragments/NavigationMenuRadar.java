/*
 * Builds the navigation drawer: menu rows that route clicks to a listener or to store, share,
 * feedback, widget-guide and settings screens, plus toggles for lock screen, daily and ongoing
 * notifications, news overlay and dark background. setupViews() binds the views, loads initial
 * toggle states from preferences or a saved Settings object, and only then attaches the toggle
 * listeners. onResume() and an unlock broadcast refresh the toggles from preferences, using the
 * shared programmaticChange flag so that code-driven lock screen changes skip their listener. The
 * language dialog first resolves a country code from the SIM or network, then by IP, and applies
 * the chosen language by relaunching MainActivity.
 */
package com.cyleto.mobile.weather.radar.widget.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.cyleto.mobile.weather.radar.widget.format.AlarmScheduler;
import com.cyleto.mobile.weather.radar.widget.format.AppLinks;
import com.cyleto.mobile.weather.radar.widget.format.DateFormats;
import com.cyleto.mobile.weather.radar.widget.format.LocaleContextHelper;
import com.cyleto.mobile.weather.radar.widget.format.NotificationPermissionChecker;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.job.OngoingNotificationJob;
import com.cyleto.mobile.weather.radar.widget.models.Event;
import com.cyleto.mobile.weather.radar.widget.models.Settings;
import com.cyleto.mobile.weather.radar.widget.network.HttpFetcher;
import com.cyleto.mobile.weather.radar.widget.network.UrlBuilder;
import com.cyleto.mobile.weather.radar.widget.news.NewsOverlayHelper;
import com.cyleto.mobile.weather.radar.widget.service.LockScreenService;
import com.cyleto.mobile.weather.radar.widget.widget_guide.AppWidgetsGuideActivity;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NavigationMenuRadar extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ToggleButton lockScreenToggle;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton newsToggle;
    /**
     * Kept so showOverlayPermissionDialog() can tell whether a permission dialog is already on
     * screen and not stack a second one.
     */
    private MaterialDialog permissionDialog;
    private ToggleButton ongoingNotificationToggle;
    private View fullVersionView;
    private ToggleButton darkBackgroundToggle;
    private NotificationPermissionChecker notificationChecker;
    // Set before the lock screen toggle is changed from code, so that its listener skips once
    private boolean programmaticChange = false;
    /**
     * Read from the arguments in onCreate(), before onCreateView() runs setupViews(), which uses
     * it to hide the rate row.
     */
    private boolean hideRate = false;
    /**
     * May be null; navigateTo() checks for that, so menu clicks still open their screens when no
     * listener is set.
     */
    private NavigationListener listener;
    Unbinder unbinder;
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;

    /**
     * The flag goes into the arguments Bundle rather than a field, so it is restored when the
     * system recreates the fragment from its arguments.
     */
    public static NavigationMenuRadar newInstance(boolean hideRate) {
        Bundle args = new Bundle();
        args.putBoolean("hideRate", hideRate);
        NavigationMenuRadar navigationMenuRadar = new NavigationMenuRadar();
        navigationMenuRadar.setArguments(args);
        return navigationMenuRadar;
    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hideRate = getArguments().getBoolean("hideRate");
        }
        // Created here because setupViews() and the notification toggle handlers all query it, and
        // they only run after onCreate().
        notificationChecker = new NotificationPermissionChecker(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Binding has to come before setupViews(), which reads the bound rlAutoStartManager field.
        unbinder = ButterKnife.bind(this, rootView);
        setupViews();
        // The receiver is registered once per view creation and unregistered in onDestroy(). If
        // registration throws, the exception is swallowed and the menu works without unlock
        // updates.
        try {
            getActivity().registerReceiver(unlockReceiver,
                    new IntentFilter("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.weather.unlock"));
        } catch (Exception ignored) {
        }
        return rootView;
    }

    /**
     * Toggles are refreshed each time the fragment resumes, so a change made in another screen
     * shows up here. The lock screen change is flagged, so this refresh does not run its listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Unlike the lock screen change, these setChecked calls are not flagged. The listeners are
        // attached by now, and a CompoundButton runs its listener only when the state really
        // changes. So a preference that differs from the toggle runs the daily or ongoing handler,
        // which schedules or cancels work.
        dailyNotificationToggle.setChecked(
                Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(
                PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        programmaticChange = true;
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        programmaticChange = false;
        newsToggle.setChecked(NewsOverlayHelper.isNewsEnabled(getActivity()));
        darkBackgroundToggle.setChecked(
                SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE",
                        false));
    }

    public void setupViews() {
        TextView tv_version = rootView.findViewById(R.id.tv_version);
        // If the package lookup fails, the exception is swallowed and the version text keeps
        // whatever the layout sets.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            String versionInfo =
                    getResources().getString(R.string.app_version) + " " + version;
            tv_version.setText(versionInfo);
        } catch (Exception ignored) {
        }
        LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(R.id.llHome);
        LinearLayout llRate = rootView.findViewById(R.id.llRate);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout ll_get_full_version = rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout ll_unit_settings = rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout ll_report_problem = rootView.findViewById(R.id.ll_report_problem);
        LinearLayout ll_weather_widgets = rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout ll_languages_settings =
                rootView.findViewById(R.id.ll_languages_settings);
        View iv_auto_start_description =
                rootView.findViewById(R.id.iv_auto_start_description);
        // The auto-start row starts hidden, so onViewClicked() is only reachable if other code
        // makes it visible again.
        rlAutoStartManager.setVisibility(View.GONE);
        if (hideRate) {
            llRate.setVisibility(View.GONE);
        }


        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        newsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = rootView.findViewById(R.id.tg_dark_background);

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        ll_get_full_version.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        ll_unit_settings.setOnClickListener(this);
        ll_report_problem.setOnClickListener(this);
        ll_weather_widgets.setOnClickListener(this);
        ll_languages_settings.setOnClickListener(this);
        iv_auto_start_description.setOnClickListener(this);

        // The weather radar row and the dark background row are hidden, but the radar row still
        // gets its click listener above, and the dark background toggle still gets its handler
        // below.
        llWeatherRadar.setVisibility(View.GONE);

        rootView.findViewById(R.id.rl_dark_background).setVisibility(View.GONE);


        // The anonymous TypeToken subclass captures Settings as a reflected Type for the
        // Gson-based preference reader. If nothing is stored, a default Settings object is used
        // instead of null.
        Type type = new com.google.gson.reflect.TypeToken<Settings>() {
        }.getType();

        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", type, getActivity());
        if (settings == null) {
            settings = new Settings();
        }

        // KEY_REMEMBER is stored as a string. Boolean.parseBoolean returns true only for "true" in
        // any letter case, so a missing value (null) picks the Settings branch.
        boolean remember =
                Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));

        // Without notification permission the daily toggle cannot be tapped. The branches below
        // then overwrite the checked state of the ongoing toggle.
        if (this.notificationChecker.isNotificationAllowed()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }
        if (remember) {
            dailyNotificationToggle.setChecked(
                    Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
            ongoingNotificationToggle.setChecked(
                    PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        // Listeners are attached only after every initial setChecked call, so loading the stored
        // state does not schedule alarms, start services or open dialogs.
        lockScreenToggle.setOnCheckedChangeListener(this::onLockScreenToggled);
        dailyNotificationToggle.setOnCheckedChangeListener(this::onDailyNotificationToggled);

        ongoingNotificationToggle.setOnCheckedChangeListener(this::onOngoingNotificationToggled);

        newsToggle.setOnCheckedChangeListener(this::onNewsToggled);


        darkBackgroundToggle.setOnCheckedChangeListener(this::onDarkBackgroundToggled);

        updateFullVersionVisibility();
    }

    /**
     * A change set from code, flagged by programmaticChange, is consumed once and ignored. This
     * keeps the "keep" answer and the denied-permission rollback from reopening the dialog or the
     * permission request. The flag is cleared when this listener runs; the resume and unlock
     * refreshes also clear it after their setChecked, which may not change the state.
     */
    private void onLockScreenToggled(CompoundButton buttonView, boolean isChecked) {
        if (programmaticChange) {
            programmaticChange = false;
            return;
        }
        // Turning off goes through a confirmation dialog, and the preference is cleared only when
        // the user confirms. Turning on needs overlay permission. Without it, the result comes
        // back in onActivityResult with request code 1102.
        if (!isChecked) {
            showLockScreenOffDialog();
        } else {
            if (RuntimePermissions.checkOverlayPermission(getActivity())) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                startLockScreenService();
            } else {
                WeatherUtils.requestOverlayPermission(getActivity());
            }
        }
    }

    /**
     * Handle the daily notification being toggled ON or OFF
     *
     * @param buttonView The CompoundButton view whose state has changed.
     * @param isChecked  The new checked state of compoundButton.
     */
    private void onDailyNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        // When notifications are not allowed, only a toast is shown. The toggle keeps its new
        // visual state, but neither the alarm nor KEY_DAILY_NOTIFICATION changes.
        if (this.notificationChecker.isNotificationAllowed()) {
            if (isChecked) {
                AlarmScheduler.scheduleDailyNotifications(getActivity());
                // The value is saved as the string "true" or "false", because readers of this key
                // parse it with Boolean.parseBoolean rather than reading a boolean preference.
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
            } else {
                AlarmScheduler.cancelDailyNotifications(getActivity());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
            }
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handle the ongoing notification being toggled ON or OFF
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    private void onOngoingNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        if (this.notificationChecker.isNotificationAllowed()) {
            if (isChecked) {
                // The ongoing job is scheduled only when WeatherUtils reports the ongoing
                // notification as not yet enabled. startOngoingNotification and the saved
                // preference run on every switch-on.
                if (!WeatherUtils.isOngoingNotificationEnabled(getContext())) {
                    OngoingNotificationJob.scheduleOngoing();
                }
                AlarmScheduler.startOngoingNotification(getActivity());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
            } else {
                AlarmScheduler.resetNotifications(getActivity());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
            }
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }


    private void onNewsToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The enabled flag is set before the permission check because
            // showOverlayPermissionDialog() shows nothing unless news is already enabled. Without
            // the permission, news stays enabled, but the overlay is not started from here.
            if (!NewsOverlayHelper.isNewsEnabled(getActivity())) {
                NewsOverlayHelper.setNewsEnabled(getActivity(), true);
                if (!RuntimePermissions.checkOverlayPermission(getActivity())) {
                    showOverlayPermissionDialog();
                } else {
                    NewsOverlayHelper.start(getActivity());
                }
            }
        } else {
            // The off path only opens a confirmation; the preference is cleared later in
            // onTurnOffNewsConfirmed(). The isNewsEnabled guards on both paths stop the setChecked
            // calls made by the dialog code from looping back into another dialog.
            if (NewsOverlayHelper.isNewsEnabled(getActivity())) {
                showTurnOffNewsDialog();
            }
        }
    }

    private void onDarkBackgroundToggled(CompoundButton buttonView, boolean isChecked) {
        // Both branches save the new value and post the same Event.DARK_BACKGROUND_ENABLE.
        // Subscribers have to read KEY_DARK_BACKGROUND_ENABLE to learn which way it changed.
        if (isChecked) {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        WeatherUtils.refreshWidgets(getContext());

    }

    public void showOverlayPermissionDialog() {
        // All three conditions must hold: news enabled, overlay permission missing, and no
        // permission dialog currently showing. Repeated calls therefore open at most one dialog at
        // a time.
        if (NewsOverlayHelper.isNewsEnabled(getActivity()) && !RuntimePermissions.checkOverlayPermission(
                getActivity()) && (permissionDialog == null || !permissionDialog.isShowing())) {
            permissionDialog = new MaterialDialog.Builder(getActivity()).title(R.string.lbl_today_weather_news)
                    .content(R.string.lbl_description_today_weather_news_permission)
                    .negativeText(R.string.button_cancel)
                    .positiveText(R.string.lbl_grant)
                    .onPositive(this::onOverlayPermissionConfirmed).build();
            permissionDialog.show();
        }
    }

    private void onOverlayPermissionConfirmed(MaterialDialog dialog, DialogAction which) {
        RuntimePermissions.requestOverlayPermission(getActivity());
    }

    public void showTurnOffNewsDialog() {
        // The toggle is switched back on straight away, so it reads on until the user confirms.
        // That setChecked(true) re-enters onNewsToggled with true, which does nothing because news
        // is still enabled. The "keep" button needs no callback because the toggle is already on.
        newsToggle.setChecked(true);
        new MaterialDialog.Builder(getActivity()).title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative(this::onTurnOffNewsConfirmed)
                .positiveText(R.string.txt_keep).build().show();
    }

    private void onTurnOffNewsConfirmed(MaterialDialog dialog, DialogAction which) {
        // Order matters: clearing the enabled flag first means the following setChecked(false)
        // reaches onNewsToggled with news already disabled, so it does not open this dialog again.
        NewsOverlayHelper.setNewsEnabled(getActivity(), false);
        newsToggle.setChecked(false);
    }

    public void updateFullVersionVisibility() {
        // Only hides the full-version row; nothing here shows it again if isProVersion is false.
        if (AppConfig.isProVersion) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    // Start service lock screen
    private void startLockScreenService() {
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), LockScreenService.class);
        getActivity().startService(intent);
    }

    private void showLockScreenOffDialog() {
        // The dialog cannot be cancelled, so the user must pick one button. Turn off stops the
        // service and clears KEY_LOCK_SCREEN. Keep re-checks the toggle, and the flag set just
        // before makes the listener skip, so the dialog does not reopen.
        new MaterialDialog.Builder(getActivity()).cancelable(false)
                .content(R.string.txt_off_lock_screen)
                .positiveText(R.string.txt_turn_off)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getActivity().stopService(new Intent(getActivity(), LockScreenService.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                    }
                }).negativeText(R.string.txt_keep)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        programmaticChange = true;
                        lockScreenToggle.setChecked(true);
                    }
                }).build().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is left to the superclass call above. Denial undoes the toggle
        // with the flag set, so the listener does not turn that setChecked(false) into an
        // off-confirmation dialog.
        if (requestCode == 1102) {
            if (!RuntimePermissions.checkOverlayPermission(getActivity())) {
                UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
                programmaticChange = true;
                lockScreenToggle.setChecked(false);
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                startLockScreenService();
            }
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered,
        // for example when registration in onCreateView() failed. The catch absorbs that.
        try {
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Every row except the auto-start info icon calls navigateTo() first. Rows that open an
        // external screen or a dialog pass null rather than a MenuActionType. llNavigation has no
        // case, so its clicks fall into default and do nothing.
        switch (view.getId()) {
            case R.id.ll_get_full_version:
                navigateTo(null);
                AppLinks.openStoreListing(getActivity());
                break;
            case R.id.llHome:
                navigateTo(DateFormats.MenuActionType.HOME);
                break;
            case R.id.llWeatherRadar:
                navigateTo(DateFormats.MenuActionType.WEATHER_FORECAST);
                break;
            case R.id.llLocation:
                navigateTo(DateFormats.MenuActionType.MANAGER_LOCATION);
                break;
            case R.id.llRate:
                navigateTo(null);
                AppLinks.rateApp(getActivity());
                break;
            case R.id.llShare:
                navigateTo(null);
                AppLinks.shareApp(getActivity());
                break;
            case R.id.llMoreApp:
                navigateTo(null);
                AppLinks.openMoreApps(getActivity());
                break;
            case R.id.ll_unit_settings:
                navigateTo(null);
                openUnitSettings();
                break;
            case R.id.ll_report_problem:
                navigateTo(null);
                AppLinks.sendFeedbackEmail(getContext());
                break;
            case R.id.ll_weather_widgets:
                navigateTo(null);
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_languages_settings:
                navigateTo(null);
                requestLanguageDialog();
                break;
            case R.id.iv_auto_start_description:
                showAutoStartDescription();
                break;
            default:
                break;
        }
    }

    /**
     * Passes type straight through, null included, so NavigationListener implementations must
     * accept null.
     */
    private void navigateTo(DateFormats.MenuActionType type) {
        if (listener != null) {
            listener.onItemSelected(type);
        }
    }

    private void openUnitSettings() {
        // Any existing fragment tagged "dialog" is removed in the same transaction that later
        // shows the new one, so at most one unit settings dialog is attached. addToBackStack lets
        // Back undo the whole transaction.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack("dialog");
        // The transaction is built now but committed 500 ms later by
        // DialogFragment.show(transaction, tag), which adds the dialog and commits. The Handler is
        // created on the calling (main) thread, so the dialog is shown there.
        new Handler().postDelayed(() -> showUnitSettingsDialog(transaction), 500);
    }

    private static void showUnitSettingsDialog(FragmentTransaction transaction) {
        UnitSettingsDialogFragment.newInstance().show(transaction, "dialog");
    }

    private void showLanguageDialog(String countryCode) {
        // Each entry is a language code, optionally with a region after a hyphen. For example
        // "pt-BR" becomes new Locale("pt", "BR"), and "fr" becomes new Locale("fr"). Each is named
        // in its own language through getDisplayName(locale).
        String items[] = getContext().getResources().getStringArray(R.array.key_language_support);
        List<String> lstLanguage = new ArrayList<>();
        boolean isLocalCountryInList = false;
        // Defaults to the "auto" label. It only changes when the current app language matches an
        // array entry, so an unmatched or automatic setting preselects the Auto row.
        String selected =
                getContext().getString(R.string.lbl_auto);
        String localeCountry = WeatherUtils.resolveLanguageCode(getContext(), countryCode);
        for (String item : items) {
            String[] parts = item.split("-");
            Locale locale;
            if (parts.length > 1) {
                locale = new Locale(parts[0], parts[1]);
            } else {
                locale = new Locale(item);
            }
            if (item.equalsIgnoreCase(LocaleContextHelper.getLanguage(getContext()))) {
                selected = locale.getDisplayName(locale);
            }
            if (!item.equalsIgnoreCase("en")) {
                if (item.equalsIgnoreCase(localeCountry)) {
                    isLocalCountryInList = true;
                }
                lstLanguage.add(WeatherUtils.capitalize(locale.getDisplayName(locale)));
            }
        }

        // Final order, traced for items ["en","fr","de"] with localeCountry "fr": after the loop
        // and the sort the list is [Deutsch, Français]. Adding the local language at the front
        // gives [Français, Deutsch, Français]. Then English and Auto go in front: [Auto, English,
        // Français, Deutsch, Français]. The local language therefore appears twice, and Auto is
        // always index 0.
        Collections.sort(lstLanguage);
        if (!localeCountry.equalsIgnoreCase("en") && isLocalCountryInList) {
            lstLanguage.add(0,
                    WeatherUtils.capitalize(Locale.forLanguageTag(localeCountry).getDisplayName(Locale.forLanguageTag(localeCountry))));
        }
        lstLanguage.add(0, WeatherUtils.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        lstLanguage.add(0, WeatherUtils.capitalize(getContext().getString(R.string.lbl_auto)));

        // The comparison ignores case because list entries pass through WeatherUtils.capitalize
        // while selected does not. With the list from the example and the current language "de",
        // selected is "Deutsch" and selectedIndex becomes 3.
        int selectedIndex = 0;
        for (int i = 0; i < lstLanguage.size(); i++) {
            if (lstLanguage.get(i).equalsIgnoreCase(selected)) {
                selectedIndex = i;
                break;
            }
        }

        LocaleContextHelper.getLanguage(getContext());
        int preselectedIndex = selectedIndex;
        new MaterialDialog.Builder(getContext()).title(R.string.lbl_select_language)
                .items(lstLanguage).itemsCallbackSingleChoice(selectedIndex,
                        (dialog, itemView, which, text) -> allowLanguageSelection(dialog, itemView, which, text))
                .positiveText(R.string.Done)
                .onPositive((dialog, which) -> {
                    // Nothing is saved when Done is pressed on the preselected row. For other
                    // rows, the label is mapped back to a code by rebuilding each array entry's
                    // display name and comparing case-insensitively. Both copies of a duplicated
                    // local language resolve to the same code. If no entry matches, nothing is
                    // saved and no restart happens.
                    if (dialog.getSelectedIndex() != preselectedIndex) {
                        if (dialog.getSelectedIndex() == 0) {
                            // First entry is the automatic language
                            LocaleContextHelper.setLanguage(getContext(), "auto");
                            showRestartDialog();
                            return;
                        }

                        String selectedItem = lstLanguage.get(dialog.getSelectedIndex());
                        for (String language : items) {
                            String[] parts = language.split("-");
                            Locale locale;
                            if (parts.length > 1) {
                                locale = new Locale(parts[0], parts[1]);
                            } else {
                                locale = new Locale(language);
                            }
                            if (selectedItem.equalsIgnoreCase(locale.getDisplayName(locale))) {
                                LocaleContextHelper.setLanguage(getContext(), language);
                                showRestartDialog();
                                break;
                            }
                        }


                    }
                })
                .show();
    }

    private void showRestartDialog() {
        // The notice cannot be dismissed by the user; restartApp() closes it after the 3000 ms
        // delay.
        MaterialDialog dialog = new MaterialDialog.Builder(getContext()).content(R.string.msg_restart_to_change_config).cancelable(false).canceledOnTouchOutside(false).show();
        new Handler().postDelayed(() -> restartApp(dialog), 3000);
    }

    private void restartApp(MaterialDialog dialog) {
        dialog.dismiss();
        // The ongoing notification is restarted and widgets refreshed before relaunch, so they are
        // redrawn while the new language setting is in effect.
        if (this.ongoingNotificationToggle.isChecked()) {
            AlarmScheduler.startOngoingNotification(getContext());
        }
        WeatherUtils.refreshWidgets(getContext());
        Intent intent = new Intent(getContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the current task and starts
        // a fresh MainActivity. The UI is therefore recreated under the newly stored language.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(intent);
    }

    // Country code from the SIM or network first, then by IP; falls back to "US"
    @SuppressLint("CheckResult")
    void requestLanguageDialog() {
        // concat subscribes to the IP source only after the SIM source completes. first() takes
        // the first non-empty code and disposes the rest, so a valid SIM or network code never
        // triggers the network lookup. If neither source yields a non-empty code, first emits
        // "US". The returned Disposable is not stored.
        Observable.concat(countryCodeBySim(), countryCodeByIp())
                .filter(countryCode -> isNotEmpty(countryCode))
                .first("US")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(countryCode -> this.onCountryCodeReady(countryCode),
                        e -> this.onCountryCodeError(e));
    }

    private static boolean isNotEmpty(String string) {
        // TextUtils.isEmpty is true for both null and "", so the filter drops the empty string
        // emitted on errors.
        return !TextUtils.isEmpty(string);
    }

    private void onCountryCodeReady(String countryCode) {
        showLanguageDialog(countryCode);
    }

    private void onCountryCodeError(Throwable e) {
        // Any error in the lookup chain still opens the language dialog, using "US" as the
        // country.
        showLanguageDialog("US");
    }

    public Observable<String> countryCodeByIp() {
        // Runs on the io scheduler, set in requestLanguageDialog(). The labeled block lets a cache
        // hit or a cache read error skip the network download with break, while still reaching
        // onComplete().
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {
            lookup:
            {
                try {
                    String countryCode = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
                    // A cached code is emitted as stored, without lowercasing. A freshly
                    // downloaded code is cached as received and emitted in lowercase with the
                    // default locale.
                    if (!countryCode.isEmpty()) {
                        emitter.onNext(countryCode);
                        break lookup;
                    }
                } catch (Exception e) {
                    // An exception while reading the cache emits "" and skips the download. The
                    // filter then drops that value, so the chain ends with the "US" default.
                    emitter.onNext("");
                    break lookup;
                }
                try {
                    HttpFetcher httpFetcher = new HttpFetcher();
                    String countryCode = httpFetcher.downloadUrl(UrlBuilder.getCountryCodeUrl());
                    if (countryCode != null && !countryCode.isEmpty()) {
                        SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", countryCode);
                    }
                    emitter.onNext(countryCode.toLowerCase());
                } catch (Exception ignored) {
                }
            }
            emitter.onComplete();
        });
    }

    private Observable<String> countryCodeBySim() {
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {
            try {
                TelephonyManager tm =
                        (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                String countryCode = tm.getSimCountryIso();

                // Only two-letter ISO codes are accepted. Otherwise, the network country is read
                // on phones whose type is not CDMA. When neither yields a code, nothing is emitted
                // and the source simply completes, which lets concat move on to the IP lookup.
                if (countryCode != null && countryCode.length() == 2) {
                    emitter.onNext(countryCode.toLowerCase(Locale.US));
                } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    countryCode = tm.getNetworkCountryIso();
                    if (countryCode != null && countryCode.length() == 2) {
                        emitter.onNext(countryCode.toLowerCase(Locale.US));
                    }
                }
            } catch (Exception e) {
                emitter.onNext("");
            }
            emitter.onComplete();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the ButterKnife-bound fields are cleared, so nothing should touch
        // llAutoStartManager or rlAutoStartManager once the view is destroyed.
        unbinder.unbind();
    }

    @OnClick(R.id.rl_auto_start_manager)
    public void onViewClicked() {
        ActionLauncher.showAutoStartDialog(getContext(), null);
    }

    private void showAutoStartDescription() {
        new MaterialDialog.Builder(getContext()).content(
                R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it).build().show();
    }

    /**
     * Registered in onCreateView() for the unlock action and unregistered in onDestroy(). It reads
     * preferences through the Context it receives rather than getActivity().
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag covers only the lock screen change, and is cleared after it whether or not
            // the listener ran. The daily toggle change is not guarded, so it runs its handler and
            // can reschedule or cancel the alarm.
            programmaticChange = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            programmaticChange = false;
            dailyNotificationToggle.setChecked(
                    Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        }
    };

    /**
     * Returns true for every row, so any row can become the selection. The choice is only acted on
     * when Done is pressed.
     */
    private static boolean allowLanguageSelection(MaterialDialog dialog, View view, int which, CharSequence lanName) {
        return true;
    }

    /**
     * Receives a MenuActionType for home, forecast and location rows, and null for rows that open
     * their own screen or dialog.
     */
    public interface NavigationListener {
        void onItemSelected(DateFormats.MenuActionType menuActionType);
    }
}
