/*
 * Manages the user's saved locations: it loads the address list from Preference into a
 * LocationListAdapter and lets the user switch current-location use on or off. From here the user
 * can add an address through SearchLocationActivity or enter an edit mode for removing entries.
 * After an add, or a list change made in edit mode, the activity reloads the list from Preference,
 * rebuilds the adapter and shows whichever of the edit or delete buttons fits the mode. The screen
 * returns to its caller through setResult, and any toggle or list change adds the
 * KEY_ADDRESS_LIST_BE_CHANGED extra. Widgets and the ongoing notification are refreshed when
 * stored locations or the toggle change.
 */
package com.cyleto.mobile.weather.radar.widget.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.AppConfig;
import com.cyleto.mobile.weather.radar.widget.adapters.LocationListAdapter;
import com.cyleto.mobile.weather.radar.widget.database.Preference;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.AdLoader;
import com.cyleto.mobile.weather.radar.widget.format.AlarmScheduler;
import com.cyleto.mobile.weather.radar.widget.format.LocationSettings;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.service.OngoingNotificationService;
import com.cyleto.mobile.weather.radar.widget.weather.AdConstants;
import com.cyleto.mobile.weather.radar.widget.weather.listeners.ForecastClickListener;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Passed as both listener arguments to every LocationListAdapter it builds, so item taps reach
 * onViewItemSelected and list edits reach onLocationsChanged.
 */
public class MyLocationActivity extends BaseActivity implements LocationListAdapter.LocationChangeListener, ForecastClickListener {
    Toolbar toolbar;

    private LinearLayout bannerLayout, addLocationLayout;
    private ToggleButton currentLocationToggle;
    private ImageView editLocationButton, deleteLocationButton, darkBackground;

    private RecyclerView locationRecyclerView;
    private LocationListAdapter adapter;

    /**
     * Never null: each load falls back to a new empty list when Preference returns null or an
     * empty list, so the size checks below need no null test.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    /**
     * addressListChanged is set by any toggle, add or list change and decides whether the result
     * Intent carries KEY_ADDRESS_LIST_BE_CHANGED; editMode is passed to every new adapter so a
     * rebuilt list keeps the current mode.
     */
    private boolean editMode = false, currentLocationEnabled = false, addressListChanged = false;
    /**
     * First stored address when the screen opened, or null if there was none; the notification
     * checks compare against it to tell whether the first entry has changed.
     */
    private Address currentAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_location);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume, not only on create, so the banner is loaded again when the
        // user comes back from the search screen.
        loadBanner();
    }

    private void loadBanner() {
        if (AppConfig.adsEnabled) AdLoader.loadAd(bannerLayout, AdConstants.bannerAdUnit);
    }

    private void initViews() {
        // Preference is read again for each check; null and empty both give an empty list, and
        // only a non-empty list sets currentAddress.
        if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
            addressList = Preference.getAddressList(this);
        } else {
            addressList = new ArrayList<>();
        }
        if (addressList.size() > 0) {
            currentAddress = addressList.get(0);
        }

        toolbar = findViewById(R.id.toolbar_edit);
        bannerLayout = findViewById(R.id.ll_banner_edit);
        addLocationLayout = findViewById(R.id.ll_add_location);
        currentLocationToggle = findViewById(R.id.tg_current_location);
        editLocationButton = findViewById(R.id.iv_edit_location);
        deleteLocationButton = findViewById(R.id.iv_delete_location);
        locationRecyclerView = findViewById(R.id.rv_my_location);
        darkBackground = findViewById(R.id.iv_dark_background);

        // editMode is still false here, so the list starts in normal mode.
        adapter = new LocationListAdapter(this, addressList, editMode, this, this);
        LinearLayoutManager manager = new LinearLayoutManager(getActivityContext(), LinearLayout.VERTICAL, false);
        locationRecyclerView.setLayoutManager(manager);
        locationRecyclerView.setItemAnimator(new DefaultItemAnimator());
        locationRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        deleteLocationButton.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        // The saved flag is applied before the listener is attached, so restoring it does not fire
        // onCurrentLocationToggled or mark the list as changed.
        currentLocationEnabled = (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext()));
        currentLocationToggle.setChecked(currentLocationEnabled);
        currentLocationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onCurrentLocationToggled(buttonView, isChecked));
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        editLocationButton.setOnClickListener(v -> onEditClick(v));
        deleteLocationButton.setOnClickListener(v -> onDeleteClick(v));
        addLocationLayout.setOnClickListener(v -> onAddLocationClick(v));

        // With nothing stored the edit button is hidden, since there is nothing to select.
        if(Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) editLocationButton.setVisibility(View.GONE);
        else editLocationButton.setVisibility(View.VISIBLE);
        updateDarkBackground();
    }

    private void onCurrentLocationToggled(CompoundButton buttonView, boolean isChecked) {
        // Flagged as a change even though the address list itself is untouched, so the result
        // still carries the changed extra.
        addressListChanged = true;
        if (isChecked) {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());
            currentLocationEnabled = true;
        } else {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, getActivityContext());

            currentLocationEnabled = false;
        }

        // Widgets are refreshed and, if the ongoing notification is enabled, its service is
        // started again so both follow the new setting.
        WeatherUtils.refreshWidgets(getActivityContext());

        if (WeatherUtils.isOngoingNotificationEnabled(getActivityContext())) {
            OngoingNotificationService.start(getActivityContext(), new Intent());
        }
    }

    private void onNavigationClick(View view) {
        finishWithResult();
    }

    private void onEditClick(View view) {
        enterEditMode();
    }

    private void onDeleteClick(View view) {
        if (adapter != null) {
            // A non-empty selection ends edit mode and brings back the edit button; with nothing
            // selected the adapter is told to select index 0 and the screen stays in edit mode.
            if (!adapter.isSelectionEmpty()) {
                editMode = false;
                deleteLocationButton.setVisibility(View.GONE);
                editLocationButton.setVisibility(View.VISIBLE);
                adapter.setEditMode(false);
            } else {
                adapter.setSelectedIndex(0);
            }
        }
    }

    private void onAddLocationClick(View view) {
        // Request code 115 must match the check in onActivityResult, which reloads only on
        // RESULT_OK for this code.
        startActivityForResult(new Intent(this, SearchLocationActivity.class), 115);
    }

    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(getActivityContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public synchronized void finishOnce() {
        // Sends the shared finish hook through finishWithResult, so it follows the same rule as
        // back and the navigation icon.
        finishWithResult();
    }

    private void finishWithResult() {
        boolean isHasAddress = false;
        boolean currentLocationOn = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        // Parsed as (stored list non-empty) || currentLocationOn: the screen closes if at least
        // one address is saved or current location is on; with neither, the toast is shown and the
        // activity stays open.
        if (Preference.getAddressList(getActivityContext()) != null && Preference.getAddressList(getActivityContext()).size() != 0 || currentLocationOn == true) {
            isHasAddress = true;
        }

        if (isHasAddress) {
            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_OK, resultIntent);
            if (addressListChanged) resultIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            finish();
        } else {
            Toast.makeText(getActivityContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other code, or a search that set no result, for example one that picked an already
        // saved address, leaves the list untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == 115) {
            addressListChanged = true;
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                addressList = Preference.getAddressList(this);
            } else {
                addressList = new ArrayList<>();
            }

            // Selections made in edit mode are copied from the old adapter into the new one, so
            // adding an address does not clear them.
            List selectedAddresses = new ArrayList();
            if (adapter != null) {
                selectedAddresses = adapter.getSelectedAddresses();
            }
            adapter = new LocationListAdapter(this, addressList, editMode, this, this);
            adapter.setSelectedAddresses(selectedAddresses);
            locationRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Only the button that fits the current mode is shown; with an empty store both are
            // hidden.
            if(Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                if (editMode) deleteLocationButton.setVisibility(View.VISIBLE);
                else editLocationButton.setVisibility(View.VISIBLE);
            } else {
                editLocationButton.setVisibility(View.GONE);
                deleteLocationButton.setVisibility(View.GONE);
            }
            WeatherUtils.refreshWidgets(getActivityContext());

            if (WeatherUtils.isOngoingNotificationEnabled(getActivityContext())) {
                // Started again only when no address was known before and location permission is
                // missing, that is, when this add supplies the first stored address;
                // currentAddress then becomes that first entry for later comparisons.
                if (currentAddress == null && !LocationSettings.getInstance().hasLocationPermission(getActivityContext())) {
                    if (addressList.size() > 0) {
                        currentAddress = addressList.get(0);
                    }
                    OngoingNotificationService.start(getActivityContext(), new Intent());
                }
            }
        }
    }

    private void enterEditMode() {
        // A second tap while already editing does nothing; if no adapter exists yet one is built
        // in edit mode, otherwise the existing one is switched over.
        if (!editMode) {
            editMode = true;
            deleteLocationButton.setVisibility(View.VISIBLE);
            editLocationButton.setVisibility(View.GONE);
            UtilsLib.showToast(this, getString(R.string.lbl_select_addresses_to_delete));

            if (adapter == null) {
                adapter = new LocationListAdapter(this, addressList, editMode, this, this);
                locationRecyclerView.setAdapter(adapter);
            } else {
                adapter.setEditMode(editMode);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewItemSelected(View view, int position, boolean isLongClick) {
        // Only taps on the row layout return a choice: the formatted address at that position in
        // addressList goes back as KEY_FORMATTED_ADDRESS, together with the changed flag.
        if (view.getId() == R.id.ll_my_location) {
            Intent resultIntent = new Intent();
            if (addressListChanged) resultIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            resultIntent.putExtra("KEY_FORMATTED_ADDRESS", addressList.get(position).getFormatted_address());
            setResult(Activity.RESULT_OK, resultIntent);
            finish();

        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the same check as the toolbar, so an empty list with current location off
        // cannot be left this way.
        finishWithResult();
    }

    @Override
    public void onLocationsChanged() {
        // In edit mode the list is reloaded and the adapter rebuilt from Preference; outside edit
        // mode addressList is kept as it is.
        if (editMode) {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                addressList = Preference.getAddressList(this);
            } else {
                addressList = new ArrayList<>();
            }
            adapter = new LocationListAdapter(this, addressList, editMode, this, this);
            locationRecyclerView.setAdapter(adapter);
        }
        addressListChanged = true;
        // With every address gone, both buttons hide and currentAddress is cleared; the
        // notification is restarted only if it is enabled and the current-location toggle is off.
        if(addressList.size() == 0) {

            editLocationButton.setVisibility(View.GONE);
            deleteLocationButton.setVisibility(View.GONE);
            currentAddress = null;
            if(WeatherUtils.isOngoingNotificationEnabled(getActivityContext())&&!currentLocationToggle.isChecked()) {
                AlarmScheduler.startOngoingNotification(this);
            }
        } else {
            if (editMode) deleteLocationButton.setVisibility(View.VISIBLE);
            else editLocationButton.setVisibility(View.VISIBLE);

            if(WeatherUtils.isOngoingNotificationEnabled(getActivityContext())) {
                // Restarted only without location permission and when the first entry changed:
                // with currentAddress A and B now first, the names differ and it restarts; if A is
                // still first nothing happens. currentAddress is not updated here.
                if (!LocationSettings.getInstance().hasLocationPermission(getActivityContext())&&currentAddress!=null && !currentAddress.getFormatted_address().equals(addressList.get(0).getFormatted_address())) {
                    AlarmScheduler.startOngoingNotification(this);
                }
            }
        }
    }
}
