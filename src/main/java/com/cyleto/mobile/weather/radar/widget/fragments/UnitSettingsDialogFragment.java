/*
 * Lets the user choose the temperature unit, the clock format, the date format and the units for
 * wind speed, pressure and precipitation in a dialog. loadSettings copies stored preferences into
 * plain fields and the on-screen controls. The toggles and the MaterialDialog pickers change only
 * those fields and their labels, so nothing is stored until the Done button calls saveSettings.
 * saveSettings writes every field back, tells widgets, the ongoing notification and other
 * listeners about the change, then calls the host activity's onBackPressed. onResume reloads the
 * stored values, so pending picks made before a pause are replaced.
 */
package com.cyleto.mobile.weather.radar.widget.fragments;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.AlarmScheduler;
import com.cyleto.mobile.weather.radar.widget.format.DateFormats;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.Precipitation;
import com.cyleto.mobile.weather.radar.widget.models.Pressure;
import com.cyleto.mobile.weather.radar.widget.models.WindSpeed;
import com.cyleto.mobile.weather.radar.widget.weather.AdConstants;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialogFragment extends DialogFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Taken from getActivity() in onCreate and used by most lookups; it is null before onCreate
     * runs.
     */
    private Context context;
    private TextView dateFormatText;
    private TextView distanceFormatText;
    private TextView pressureFormatText;
    private TextView precipitationFormatText;
    private ToggleButton timeFormatToggle;
    private ToggleButton temperatureToggle;
    /**
     * These six fields hold the pending choices shown in the dialog; they are written to
     * preferences only in saveSettings.
     */
    boolean fahrenheitEnabled = false;
    boolean is12HourFormat = false;
    String dateFormat = "";
    String windSpeedUnit = "";
    String pressureUnit = "";
    String precipitationUnit = "";
    /**
     * Picker labels, built on first use and reused for the life of this dialog instance.
     */
    private List<String> windSpeedOptions;
    private List<String> pressureOptions;
    private List<String> precipitationOptions;


    public static UnitSettingsDialogFragment newInstance() {
        Bundle args = new Bundle();
        UnitSettingsDialogFragment fragment = new UnitSettingsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle icicle) {
        context = getActivity();
        super.onCreate(icicle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
        initViews();
        loadSettings();
        // Requests a window without a title bar; Android needs window features requested before
        // the dialog's content is set, which DialogFragment does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    private void initViews() {
        temperatureToggle = rootView.findViewById(R.id.tg_temperature);
        timeFormatToggle = rootView.findViewById(R.id.tg_time_format);

        dateFormatText = rootView.findViewById(R.id.tv_date_format);
        pressureFormatText = rootView.findViewById(R.id.tv_pressure_format);
        precipitationFormatText = rootView.findViewById(R.id.tv_precipitation_format);
        distanceFormatText = rootView.findViewById(R.id.tv_distance_format);
        TextView precipitationText = rootView.findViewById(R.id.tv_precipitation);

        View distanceView = rootView.findViewById(R.id.rl_distance_format);
        View pressureView = rootView.findViewById(R.id.rl_pressure_format);
        View precipitationView = rootView.findViewById(R.id.rl_precipitation_format);
        View dateLayout = rootView.findViewById(R.id.rl_date_format);
        View doneButton = rootView.findViewById(R.id.btn_done);

        // Every row click and the Done button go to onClick.
        dateLayout.setOnClickListener(this);
        distanceView.setOnClickListener(this);
        pressureView.setOnClickListener(this);
        precipitationView.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // The listeners are attached before loadSettings calls setChecked, so those calls fire
        // them too; they then store the loaded values again.
        temperatureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onTemperatureToggled(buttonView, isChecked));
        timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onTimeFormatToggled(buttonView, isChecked));

        String unit = context.getString(R.string.details_weather_precipitation);
        // replaceAll reads ":" as a regular expression, which matches only literal colons; for
        // example a label "Rain:" would show as "Rain".
        precipitationText.setText(unit.replaceAll(":", ""));

    }

    private void onTemperatureToggled(CompoundButton buttonView, boolean isChecked) {
        fahrenheitEnabled = isChecked;
    }

    private void onTimeFormatToggled(CompoundButton buttonView, boolean isChecked) {
        is12HourFormat = isChecked;
    }


    private void loadSettings() {

        // Both flags are stored as the strings "true" or "false"; Boolean.parseBoolean gives false
        // for a missing value or for anything but "true" in any letter case.
        is12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        fahrenheitEnabled = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));

        // With nothing stored, wind defaults to Kmh, pressure to mbar and precipitation to mm; the
        // date format defaults to empty, which counts as the system format.
        dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

        timeFormatToggle.setChecked(is12HourFormat);
        temperatureToggle.setChecked(fahrenheitEnabled);

        // An empty value and the marker "SYSTEM_DATE_FORMAT" both show the system label; any other
        // value is used as a pattern to format the current time.
        if (dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            dateFormatText.setText(context.getString(R.string.lbl_system));
        } else {
            String date = UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat);
            dateFormatText.setText(date);
        }

        // valueOf turns the stored strings back into constants, so what is stored must equal a
        // constant's name exactly, or IllegalArgumentException is thrown.
        distanceFormatText.setText(WeatherUtils.formatUnit(context, WindSpeed.valueOf(windSpeedUnit)));
        pressureFormatText.setText(WeatherUtils.formatUnit(context, Pressure.valueOf(pressureUnit)));
        precipitationFormatText.setText(WeatherUtils.formatUnit(context, Precipitation.valueOf(precipitationUnit)));


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Copies the current window attributes, then makes the dialog full width with wrapped
        // height and centres it; this is redone on every resume.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
        // Reloading here replaces any unsaved choices with the stored ones each time the dialog
        // resumes.
        loadSettings();
    }

    private void saveSettings() {

        // This comparison must come before the writes below, since afterwards the values would
        // match; when the temperature unit or clock format changed and the ongoing notification is
        // on, startOngoingNotification is called.
        if (!String.valueOf(fahrenheitEnabled).equals(String.valueOf(WeatherUtils.isFahrenheit(context)))
                || !String.valueOf(is12HourFormat).equals(String.valueOf(WeatherUtils.is12HourFormat(context)))) {
            if (WeatherUtils.isOngoingNotificationEnabled(context))
                AlarmScheduler.startOngoingNotification(getActivity());
        }

        // Each setting is written and then followed by its own refresh or notifier call; all of
        // them are written on every Done, changed or not.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(fahrenheitEnabled), getActivity());
        WeatherUtils.refreshWidgets(getContext());
        AdConstants.WeatherCacheClearer.clear();

        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(is12HourFormat), getActivity());
        WeatherUtils.refreshWidgets(getContext());
        AdConstants.WeatherNotifier.onTimeFormatChanged();

        SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
        AdConstants.WeatherNotifier.onDateFormatChanged();

        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
        AdConstants.WeatherRefresher.refresh();

        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
        AdConstants.PressureUpdater.update();

        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        AdConstants.PrecipitationUpdater.update();

        // Runs only after everything above has been stored.
        getActivity().onBackPressed();

    }


    /**
     * Formats today's date in the device's date setting: the pattern from
     * Settings.System.DATE_FORMAT if one is set, else Android's medium date format for the locale;
     * the result is trimmed.
     */
    private String getSystemDateFormat() {
        String format = Settings.System.getString(getContext().getContentResolver(), Settings.System.DATE_FORMAT);
        java.text.DateFormat formatter;
        if (TextUtils.isEmpty(format)) {
            formatter = DateFormat.getMediumDateFormat(getContext().getApplicationContext());
        } else {
            formatter = new SimpleDateFormat(format);
        }
        return formatter.format(System.currentTimeMillis()).trim();
    }


    private void showDateFormatDialog() {
        List<String> list = new ArrayList<>();
        // The first entry is the system format, followed by the predefined formats
        list.add(getSystemDateFormat() + " (" + getContext().getString(R.string.lbl_system) + ")");
        // Rows are shifted by one against DateFormats.formats: row 0 is the system entry and row i
        // + 1 shows formats[i].
        for (int i = 0; i < DateFormats.formats.length; i++) {
            list.add(UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.formats[i]) + " (" + DateFormats.formats[i] + ")");
        }
        // Preselects row 0 unless dateFormat equals a known pattern; for example, a match with
        // formats[2] selects row 3. Empty, "SYSTEM_DATE_FORMAT" and unknown values all land on the
        // system row.
        int selection = 0;

        for (int i = 0; i < DateFormats.formats.length; i++) {
            if (dateFormat.equals(DateFormats.formats[i]))
                selection = i + 1;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_date_format)
                .items(list)

                .itemsCallbackSingleChoice(selection, (dialog, view, which, text) -> onDateFormatSelected(dialog, view, which, text))
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Undoes the one-row shift: row 0 stores the marker "SYSTEM_DATE_FORMAT" and row n stores
     * formats[n - 1]. Returning true accepts the selection.
     */
    private boolean onDateFormatSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 0) {
            dateFormat = "SYSTEM_DATE_FORMAT";
            dateFormatText.setText(getContext().getString(R.string.lbl_system));
        } else {
            dateFormat = DateFormats.formats[which - 1];
            dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
        }
        return true;
    }


    /**
     * Preselects the row at the stored unit's position among WindSpeed.values(), or row 0 if none
     * matches.
     */
    private void showWindSpeedDialog() {
        if (windSpeedOptions == null) windSpeedOptions = WindSpeed.getList(context);
        int selection = 0;

        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (windSpeedUnit.equals(WindSpeed.values()[i].toString())) selection = i;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(windSpeedOptions)
                .itemsCallbackSingleChoice(selection, (dialog, view, which, text) -> onWindSpeedSelected(dialog, view, which, text))
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Rows map by fixed position: 0 Mph, 1 Kmh, 2 Ms, 3 Knot, 4 Fts. The order of windSpeedOptions
     * must follow this, and any other index leaves the unit unchanged.
     */
    private boolean onWindSpeedSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 0) {
            windSpeedUnit = WindSpeed.Mph.toString();
            distanceFormatText.setText(WeatherUtils.formatUnit(context, WindSpeed.Mph));
        } else if (which == 1) {
            windSpeedUnit = WindSpeed.Kmh.toString();
            distanceFormatText.setText(WeatherUtils.formatUnit(context, WindSpeed.Kmh));
        } else if (which == 2) {
            windSpeedUnit = WindSpeed.Ms.toString();
            distanceFormatText.setText(WeatherUtils.formatUnit(context, WindSpeed.Ms));
        } else if (which == 3) {
            windSpeedUnit = WindSpeed.Knot.toString();
            distanceFormatText.setText(WeatherUtils.formatUnit(context, WindSpeed.Knot));
        } else if (which == 4) {
            windSpeedUnit = WindSpeed.Fts.toString();
            distanceFormatText.setText(WeatherUtils.formatUnit(context, WindSpeed.Fts));
        }
        return true;
    }


    /**
     * Preselects the row at the stored unit's position in Pressure.values(), or row 0 when nothing
     * matches.
     */
    private void showPressureDialog() {
        if (pressureOptions == null) pressureOptions = Pressure.getList(context);
        int selection = 0;

        for (int i = 0; i < Pressure.values().length; i++) {
            if (pressureUnit.equals(Pressure.values()[i].toString())) selection = i;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_pressure_unit)
                .items(pressureOptions)
                .itemsCallbackSingleChoice(selection, (dialog, view, which, text) -> onPressureSelected(dialog, view, which, text))
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Rows 0 to 3 map to mmHg, inHg, hPa and mbar; any other index changes nothing.
     */
    private boolean onPressureSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 0) {
            pressureUnit = Pressure.mmHg.toString();
            pressureFormatText.setText(WeatherUtils.formatUnit(context, Pressure.mmHg));
        } else if (which == 1) {
            pressureUnit = Pressure.inHg.toString();
            pressureFormatText.setText(WeatherUtils.formatUnit(context, Pressure.inHg));
        } else if (which == 2) {
            pressureUnit = Pressure.hPa.toString();
            pressureFormatText.setText(WeatherUtils.formatUnit(context, Pressure.hPa));
        } else if (which == 3) {
            pressureUnit = Pressure.mbar.toString();
            pressureFormatText.setText(WeatherUtils.formatUnit(context, Pressure.mbar));
        }
        return true;
    }


    /**
     * Preselects the row at the stored unit's position in Precipitation.values(), or row 0 when
     * nothing matches.
     */
    private void showPrecipitationDialog() {
        if (precipitationOptions == null) precipitationOptions = Precipitation.getList(context);
        int selection = 0;

        for (int i = 0; i < Precipitation.values().length; i++) {
            if (precipitationUnit.equals(Precipitation.values()[i].toString())) selection = i;
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_precipitation_unit)
                .items(precipitationOptions)
                .itemsCallbackSingleChoice(selection, (dialog, view, which, text) -> onPrecipitationSelected(dialog, view, which, text))
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Row 0 is mm and row 1 is in; any other index changes nothing.
     */
    private boolean onPrecipitationSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 0) {
            precipitationUnit = Precipitation.mm.toString();
            precipitationFormatText.setText(WeatherUtils.formatUnit(context, Precipitation.mm));
        } else if (which == 1) {
            precipitationUnit = Precipitation.in.toString();
            precipitationFormatText.setText(WeatherUtils.formatUnit(context, Precipitation.in));
        }
        return true;
    }


    /**
     * Dispatches by view id: Done stores everything, and each row opens its picker, whose choice
     * only changes the pending field and label.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done:
                saveSettings();
                break;
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;
            case R.id.rl_distance_format:
                showWindSpeedDialog();
                break;
            case R.id.rl_pressure_format:
                showPressureDialog();
                break;
            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
                break;
            default:
                break;

        }
    }
}
