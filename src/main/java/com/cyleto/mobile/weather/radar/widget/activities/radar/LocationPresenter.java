/*
 * Tracks which saved address the radar screen shows and moves between addresses for an attached
 * RadarView. Each entry point re-reads the address list from ApplicationModules instead of
 * trusting the cached list. It then adjusts selectedIndex and calls showSelected, which reloads
 * the list again, records the chosen address id in selectedId and hands the Address to the view.
 * selectedId and selectedIndex are the state shared by all methods, and next and previous
 * navigation wrap around at both ends.
 */
package com.cyleto.mobile.weather.radar.widget.activities.radar;

import android.content.Context;

import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.holder.BasePresenter;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;

import java.util.ArrayList;
import java.util.List;

public class LocationPresenter extends BasePresenter<RadarView> {
    private List<Address> addresses;
    private Context context;
    private String selectedId;
    /**
     * Starts at 0, so showSelected falls back to the first address until restoreSelection or
     * selectAddress finds a match.
     */
    private int selectedIndex;

    LocationPresenter(Context context, String addressId) {
        addresses = new ArrayList<>();
        selectedIndex = 0;
        selectedId = addressId;
        this.context = context;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    void restoreSelection() {
        loadAddresses();
        // The id passed to the constructor must not be null, since isEmpty is called on it; if no
        // address matches, nothing is shown and selectedIndex keeps its value.
        if (!selectedId.isEmpty() && addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address != null) {
                    try {
                        // An address whose id lookup throws is skipped and the search goes on with
                        // the next one.
                        if (ApplicationModules.getAddressId(address).equals(selectedId)) {
                            selectedIndex = i;
                            showSelected();
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    private void loadAddresses() {
        addresses = ApplicationModules.getAddressList(context);
        if (!(getView() == null || addresses == null)) {
            // Navigation buttons appear only when there are two or more addresses to step through.
            if (addresses.size() > 1) {
                getView().setNavigationButtonsVisible(true);
            } else {
                getView().setNavigationButtonsVisible(false);
            }
        }
    }

    private void showSelected() {
        // Any exception here is swallowed, so the view is simply not updated.
        try {
            if (!this.addresses.isEmpty()) {
                // Clamps an index left over from a longer list, e.g. index 3 with 2 addresses
                // becomes 1.
                if (this.selectedIndex >= this.addresses.size()) {
                    this.selectedIndex = this.addresses.size() - 1;
                }
                this.addresses = ApplicationModules.getAddressList(this.context);
                Address address = this.addresses.get(this.selectedIndex);
                // Keeps selectedId in step with the index so a later restoreSelection returns to
                // this address.
                this.selectedId = ApplicationModules.getAddressId(address);
                if (getView() != null) {
                    getView().onAddressSelected(address);
                }
            }
        } catch (Exception e) {
        }
    }

    String getFirstAddress() {
        addresses = ApplicationModules.getAddressList(context);
        // With no saved addresses the caller gets an empty string.
        if (!addresses.isEmpty()) {
            return addresses.get(0).getFormatted_address();
        }
        return "";
    }

    void selectAddress(String formattedAddress) {
        loadAddresses();
        if (!(this.addresses == null || formattedAddress == null || getView() == null)) {
            for (int i = 0; i < this.addresses.size(); i++) {
                // If no formatted address matches, selectedIndex is unchanged and showSelected
                // shows the previous selection again.
                if (this.addresses.get(i).getFormatted_address().equals(formattedAddress)) {
                    this.selectedIndex = i;
                    break;
                }
            }
            showSelected();
        }
    }

    void nextAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses != null && !addresses.isEmpty() && getView() != null) {
            // Wraps forward, e.g. with 3 addresses index 2 goes to 0.
            if (selectedIndex < addresses.size() - 1) {
                selectedIndex++;
            } else {
                selectedIndex = 0;
            }
            showSelected();
        }
    }

    void previousAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses != null && !addresses.isEmpty() && getView() != null) {
            // Wraps backward, e.g. with 3 addresses index 0 goes to 2.
            if (selectedIndex > 0) {
                selectedIndex--;
            } else {
                selectedIndex = addresses.size() - 1;
            }
            showSelected();
        }
    }
}
