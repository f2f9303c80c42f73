/*
 * First-run settings screen. Its toggles and the wind speed dialog collect temperature unit, clock
 * format, lock screen and notification choices into one Settings object. Done saves these to
 * preferences, schedules or cancels the notification alarms, opens MainActivity and closes this
 * screen. If an earlier Done set the remember flag, onCreate jumps to MainActivity instead and
 * skips building the form. Two lookups run alongside: a background download of the country code,
 * which is only stored in preferences, and a network location lookup on the first resume, whose
 * reply can switch the temperature default to Fahrenheit. The device's clock and date patterns are
 * read at start to preset the time toggle and save a date pattern.
 */
package com.cyleto.mobile.weather.radar.widget.activities;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.MainActivity;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.AppLinks;
import com.cyleto.mobile.weather.radar.widget.format.CountryCodeLists;
import com.cyleto.mobile.weather.radar.widget.format.DateFormats;
import com.cyleto.mobile.weather.radar.widget.format.NotificationPermissionChecker;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.LocationNetwork;
import com.cyleto.mobile.weather.radar.widget.models.Settings;
import com.cyleto.mobile.weather.radar.widget.models.WindSpeed;
import com.cyleto.mobile.weather.radar.widget.network.HttpFetcher;
import com.cyleto.mobile.weather.radar.widget.network.UrlBuilder;
import com.cyleto.mobile.weather.radar.widget.network.LocationFetcher;
import com.cyleto.mobile.weather.radar.widget.network.RequestType;
import com.cyleto.mobile.weather.radar.widget.news.NewsOverlayHelper;
import com.cyleto.mobile.weather.radar.widget.service.AlarmService;
import com.cyleto.mobile.weather.radar.widget.receiver.AlarmOngoingNotification;
import com.cyleto.mobile.weather.radar.widget.job.OngoingNotificationJob;
import com.cyleto.mobile.weather.radar.widget.weather.AdConstants;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SettingActivity extends BaseActivity {
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private ToggleButton lockScreenToggle;
    private TextView windSpeedText;
    private View windSpeedRow;
    private NotificationPermissionChecker notificationChecker;

    /**
     * Holds the choices until Done. Each toggle listener writes one field, and the Done handler
     * saves the object both whole and field by field.
     */
    private Settings settings = new Settings();
    /**
     * Makes onResume start the location lookup only once for each instance.
     */
    private boolean locationLookupStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher start that is not the task root means a task already exists. Finishing here
        // brings that task to the front instead of stacking a second copy of this screen.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_setting);
        AppLinks.storeLinkSuffix = "";
        // The flag defaults to true, so the news overlay setup runs on the first launch only.
        // After that the flag is stored as false.
        if (PreferenceHelper.getBoolean(getActivityContext(),
                "KEY_FIRST_APP_INSTALLED", true)) {
            NewsOverlayHelper.setupOnFirstInstall(getActivityContext());
            PreferenceHelper.saveBoolean(getActivityContext(),
                    "KEY_FIRST_APP_INSTALLED", false);
        }
        // Country detection starts before the remember check, so it also runs when this screen
        // redirects straight away.
        startCountryDetection();

        // On redirect, the method returns before any view lookup, so the view fields and
        // notificationChecker stay null on that path.
        if (redirectIfRemembered()) {
            return;
        }
        notificationChecker = new NotificationPermissionChecker(getActivityContext());
        TextView tvDone = findViewById(R.id.tvDone);
        temperatureToggle = findViewById(R.id.tgTemperature_setting);
        timeFormatToggle = findViewById(R.id.tg_format_time_setting);
        lockScreenToggle = findViewById(R.id.tgLock_settings);
        windSpeedText = findViewById(R.id.tv_wind_speed_format);
        windSpeedRow = findViewById(R.id.rl_wind_speed_format);
        ToggleButton dailyToggleButton = findViewById(R.id.tgNotifi_settings);
        ToggleButton ongoingNotificationToggle = findViewById(R.id.tg_notifi_second_settings);

        // The time format check calls setChecked on timeFormatToggle, so it must run after the
        // findViewById calls above.
        detectDefaultTimeFormat();
        detectDateFormat();

        // The stored unit name goes through WindSpeed.valueOf with Kmh as the fallback. A stored
        // string that is not an enum name makes valueOf throw here.
        windSpeedText.setText(WeatherUtils.formatUnit(getActivityContext(),
                WindSpeed.valueOf(SharedPreference.getString(getActivityContext(),
                        "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))));

        assert temperatureToggle != null;
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settings.isTemperatureF = isChecked;
            }
        });

        assert timeFormatToggle != null;
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settings.isTimeFormat12 = isChecked;
            }
        });
        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning the toggle on without overlay permission opens the permission request,
                // but the choice is still recorded as true. onActivityResult unchecks the toggle
                // if permission is still missing, and that fires this listener again with false.
                if (isChecked && !RuntimePermissions.checkOverlayPermission(SettingActivity.this)) {
                    WeatherUtils.requestOverlayPermission(SettingActivity.this);
                }
                settings.isLockScreen = isChecked;
            }
        });

        dailyToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settings.isDailyNotification = isChecked;
            }
        });
        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settings.isOngoingNotification = isChecked;
            }
        });

        // Without notification permission, both notification toggles are shown but cannot be
        // tapped, so their Settings fields keep their defaults.
        if (notificationChecker.isNotificationAllowed()) {
            dailyToggleButton.setClickable(true);
            ongoingNotificationToggle.setClickable(true);
        } else {
            dailyToggleButton.setClickable(false);
            ongoingNotificationToggle.setClickable(false);
        }

        windSpeedRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWindSpeedDialog();
            }
        });

        assert tvDone != null;
        // Done first starts MainActivity, then writes every preference, then applies the
        // notification choices and runs the three AdConstants calls, and closes this screen last.
        // The string "true" saved under KEY_REMEMBER is what redirectIfRemembered parses on the
        // next launch.
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivityContext(), MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);
                PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getActivityContext());
                // getCurrentActivity returns the static instance from BaseActivity, which is used
                // as the context for these writes.
                PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", getCurrentActivity());
                PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getActivityContext());
                // These keys store booleans as the text "true" or "false" by concatenation, while
                // the others use the boolean saver.
                PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", settings.isTimeFormat12 + "", getCurrentActivity());
                PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", settings.isTemperatureF + "", getCurrentActivity());
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getActivityContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", settings.isDailyNotification + "", getActivityContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, getActivityContext());
                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());
                // Each notification block checks permission on its own, so a user without
                // permission sees the same toast twice.
                if (notificationChecker.isNotificationAllowed()) {
                    if (settings.isDailyNotification)
                        scheduleDailyNotifications();
                    else
                        cancelDailyNotifications();
                } else {
                    Toast.makeText(getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }

                if (notificationChecker.isNotificationAllowed()) {
                    if (settings.isOngoingNotification)
                        startOngoingNotification();
                    else
                        stopOngoingNotification();
                } else {
                    Toast.makeText(getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
                AdConstants.WeatherRefresher.refresh();
                AdConstants.WeatherCacheClearer.clear();
                AdConstants.WeatherNotifier.notifyChanged();
                finish();
            }
        });
    }

    @SuppressLint("CheckResult")
    public void startCountryDetection() {
        // The download runs on the IO scheduler and the result is delivered on the main thread,
        // where it is ignored. The only lasting effect is the preference written in
        // fetchCountryCode.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            fetchCountryCode(emitter);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Consumer<Object>) result -> {
            // the emitted country code is not used here
        });
    }

    /**
     * Stores a non-empty country code under KEY_COUNTRY_CODE_BY_IP and emits it in lower case. On
     * any failure it emits an empty string instead. It completes the stream on both paths.
     */
    private void fetchCountryCode(ObservableEmitter emitter) {
        try {
            HttpFetcher fetcher = new HttpFetcher();
            String code = fetcher.downloadUrl(UrlBuilder.getCountryCodeUrl());
            if (code != null && !code.isEmpty()) {
                SharedPreference.setString(getActivityContext(), "KEY_COUNTRY_CODE_BY_IP", code);
            }
            // A null download reaches toLowerCase and throws, and the catch then emits an empty
            // string. An empty download is not stored and is emitted as empty.
            emitter.onNext(code.toLowerCase());
        } catch (Exception e) {
            emitter.onNext("");
        }
        emitter.onComplete();// end fetch
    }

    /**
     * Formats the current time with the device's time format and looks for a space. A result such
     * as "3:05 PM" contains one, which is taken as a 12-hour clock. "15:05" has none, so the
     * Settings default and the toggle stay unchanged. This method only ever switches to 12-hour.
     */
    public void detectDefaultTimeFormat() {
        try {
            String strTimeFormat = DateFormat.getTimeFormat(getApplicationContext())
                    .format(System.currentTimeMillis()).trim();
            if (strTimeFormat.contains(" ")) {
                settings.isTimeFormat12 = true;
                timeFormatToggle.setChecked(true);
            }
            DebugLog.loge("defaultTimeFormat: " + strTimeFormat);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Finds which pattern in DateFormats.formats gives the device's date format. It formats the
     * current time with the system DATE_FORMAT setting, or with the medium date format when that
     * setting is empty. It then formats the same instant with each candidate pattern. The first
     * candidate whose text matches exactly is saved under DATE_FORMAT. If none match, or an
     * exception occurs, nothing is saved.
     */
    public void detectDateFormat() {
        try {
            String myFormat = "";
            String stringDateFormat = android.provider.Settings.System.getString(
                    getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
            java.text.DateFormat dateFormat = TextUtils.isEmpty(stringDateFormat)
                    ? DateFormat.getMediumDateFormat(getApplicationContext())
                    : new SimpleDateFormat(stringDateFormat);
            String currentTime = dateFormat.format(System.currentTimeMillis()).trim();

            DebugLog.loge("currentTime: " + currentTime);

            for (int i = 0; i < DateFormats.formats.length; i++) {
                myFormat = UtilsLib.getDateTime(System.currentTimeMillis(),
                        DateFormats.formats[i]).trim();
                if (myFormat.equals(currentTime)) {
                    SharedPreference.setString(this, "DATE_FORMAT",
                            DateFormats.formats[i]);
                    DebugLog.loge("Date pattern: " + DateFormats.formats[i]);
                    return;
                }
            }
            return;
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The preselected row is the index in WindSpeed.values() whose name equals the stored unit,
     * with Mph as the fallback name. If nothing matches, row 0 is selected.
     */
    private void showWindSpeedDialog() {
        List items = WindSpeed.getList(getActivityContext());
        String name = SharedPreference.getString(getActivityContext(),
                "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
        int selectedItem = 0;
        for (int j = 0; j < WindSpeed.values().length; j++) {
            if (name.equals(WindSpeed.values()[j].toString())) {
                selectedItem = j;
            }
        }

        com.afollestad.materialdialogs.MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivityContext())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(items)
                .itemsCallbackSingleChoice(selectedItem, (dialog2, v, which, text) -> onWindSpeedSelected(dialog2, v, which, text))
                .negativeText(R.string.button_cancel)
                .build();
        dialog.show();
    }

    /**
     * Saves the picked unit at once, without waiting for Done, and updates the label. Rows 0 to 4
     * map to Mph, Kmh, Ms, Knot and Fts. Any other index changes nothing. Returning true lets the
     * dialog accept the choice.
     */
    private boolean onWindSpeedSelected(com.afollestad.materialdialogs.MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 0) {
            SharedPreference.setString(getActivityContext(),
                    "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
            windSpeedText.setText(WeatherUtils.formatUnit(getActivityContext(), WindSpeed.Mph));
        } else if (which == 1) {
            SharedPreference.setString(getActivityContext(),
                    "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            windSpeedText.setText(WeatherUtils.formatUnit(getActivityContext(), WindSpeed.Kmh));
        } else if (which == 2) {
            SharedPreference.setString(getActivityContext(),
                    "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
            windSpeedText.setText(WeatherUtils.formatUnit(getActivityContext(), WindSpeed.Ms));
        } else if (which == 3) {
            SharedPreference.setString(getActivityContext(),
                    "WIND_SPEED_UNIT", WindSpeed.Knot.toString());
            windSpeedText.setText(WeatherUtils.formatUnit(getActivityContext(), WindSpeed.Knot));
        } else if (which == 4) {
            SharedPreference.setString(getActivityContext(),
                    "WIND_SPEED_UNIT", WindSpeed.Fts.toString());
            windSpeedText.setText(WeatherUtils.formatUnit(getActivityContext(), WindSpeed.Fts));
        }
        return true;
    }

    /**
     * Launches MainActivity directly if the settings have already been saved.
     *
     * @return True if directing to MainActivity, False otherwise.
     */
    public boolean redirectIfRemembered() {
        // Only a stored value of "true" (in any case) redirects. A missing or different value
        // parses to false.
        boolean result = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this));
        if (result) {
            Intent intent = new Intent(this, MainActivity.class);
            // The widget's location extra, when present, is passed on together with KEY_HAS_WIDGET
            // = true, so MainActivity can tell it came from a widget.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //Check if there is widget info
            if (getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                intent.putExtra("KEY_LOCATION_WIDGET",
                        getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                intent.putExtra("KEY_HAS_WIDGET", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

            // Together with FLAG_ACTIVITY_NO_ANIMATION, this makes the switch to MainActivity show
            // no transition.
            overridePendingTransition(0, 0);
            finish();
        } else {
            WeatherUtils.prepareFirstRun(getActivityContext());
        }
        return result;
    }

    @Override
    public void onWeatherSuccess(RequestType type, String response, String extras) {
        super.onWeatherSuccess(type, response, extras);
        if (type.equals(RequestType.CURRENT_LOCATION_IP)) {
            // Any parse failure is swallowed and the temperature default stays unchanged. A code
            // in fahrenheitCountryCodes switches the default to Fahrenheit.
            if (response.contains("country_code")) {
                try {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    // The reply is parsed twice: first into a generic JsonObject, then from that
                    // tree into LocationNetwork to read country_code.
                    JsonObject data = gson.fromJson(response, JsonObject.class);
                    LocationNetwork item = gson.fromJson(data, new com.google.gson.reflect.TypeToken<LocationNetwork>() {
                    }.getType());
                    String countryCode = item.country_code;
                    for (int i = 0; i < CountryCodeLists.fahrenheitCountryCodes.length; i++) {
                        if (CountryCodeLists.fahrenheitCountryCodes[i].equals(countryCode)) {
                            settings.isTemperatureF = true;
                            // setChecked on the toggle also fires its listener, which writes the
                            // same true value into settings.
                            temperatureToggle.setChecked(true);
                            break;
                        }
                    }
                    for (int i = 0; i < CountryCodeLists.mphCountryCodes.length; i++) {
                        if (CountryCodeLists.mphCountryCodes[i].equals(countryCode)) {
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (locationLookupStarted) {
            return;
        }
        locationLookupStarted = true;
        LocationFetcher fetcher = new LocationFetcher(this);
        // A location lookup is started on the first resume only, so a return to this screen keeps
        // the user's temperature choice. Its answer arrives through onWeatherSuccess as
        // CURRENT_LOCATION_IP.
        fetcher.getAddressFromNetwork(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void startOngoingNotification() {
        // The job and the alarm are both started here and both stopped in stopOngoingNotification.
        OngoingNotificationJob.scheduleOngoing();
        Intent alarm_service = new Intent(getActivityContext(), AlarmOngoingNotification.class);
        AlarmManager alarm_manager = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        // Start and stop build the same intent with request code 102, so the cancel matches the
        // alarm set here. The first run fires now and then repeats every half hour.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivityContext(), 102, alarm_service, PendingIntent.FLAG_CANCEL_CURRENT);
        // The trigger time is now, so the first broadcast comes straight away. The next ones
        // follow every half hour.
        alarm_manager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }

    private void stopOngoingNotification() {
        OngoingNotificationJob.cancelOngoing();
        Intent alarm_service = new Intent(getActivityContext(), AlarmOngoingNotification.class);
        AlarmManager alarm_manager = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivityContext(), 102, alarm_service, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm_manager.cancel(pendingIntent);
    }

    /**
     * Sets three daily alarms at 06:00, 12:00 and 18:00 under request codes 111, 112 and 113.
     * cancelDailyNotifications cancels the same three codes.
     */
    private void scheduleDailyNotifications() {
        scheduleDailyAlarm(111, 6, 0, 0);
        scheduleDailyAlarm(112, 12, 0, 0);
        scheduleDailyAlarm(113, 18, 0, 0);
    }

    private void scheduleDailyAlarm(int requestCode, int hour, int minute, int second) {
        Intent alarm_service = new Intent(getActivityContext(), AlarmService.class);
        // The service receives the hour, so it can tell which of the three alarms fired.
        alarm_service.putExtra("HOUR_OF_DAY", hour);
        PendingIntent pendingIntent;
        AlarmManager alarm_manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        pendingIntent = PendingIntent.getService(this, requestCode, alarm_service, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // The trigger is today at the given hour, with the current milliseconds kept. AlarmManager
        // fires a trigger time that has already passed right away. For example, pressing Done at
        // 14:00 fires the 06:00 and 12:00 alarms at once, and each then repeats daily from that
        // time.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        alarm_manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void cancelDailyNotifications() {
        PendingIntent pIntent;
        // The hour extra is left out here. AlarmManager matches intents without comparing extras,
        // so the same class and request codes still find the alarms set in scheduleDailyAlarm.
        Intent alarm_service = new Intent(this, AlarmService.class);
        AlarmManager alarm_manager = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        pIntent = PendingIntent.getService(this, 111, alarm_service, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm_manager.cancel(pIntent);
        pIntent = PendingIntent.getService(this, 112, alarm_service, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm_manager.cancel(pIntent);
        pIntent = PendingIntent.getService(this, 113, alarm_service, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm_manager.cancel(pIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1102 is the request code used by WeatherUtils.requestOverlayPermission. The toggle
        // reverts when the permission was not granted.
        if (requestCode == 1102) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                lockScreenToggle.setChecked(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected synchronized void finishOnce() {
        super.finishOnce();
        finish();
    }
}
