/*
 * Contract that RadarActivity implements: overlay choice, base view and navigation-menu callbacks,
 * plus receiving a selected address and showing or hiding the next and previous buttons.
 */
package com.cyleto.mobile.weather.radar.widget.activities.radar;

import com.cyleto.mobile.weather.radar.widget.fragments.NavigationMenuRadar;
import com.cyleto.mobile.weather.radar.widget.holder.BaseView;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;

public interface RadarView extends RadarTypeListener, BaseView, NavigationMenuRadar.NavigationListener {
  void onAddressSelected(Address address);

  void setNavigationButtonsVisible(boolean visible);
}
