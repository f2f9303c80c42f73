package com.cyleto.mobile.weather.radar.widget.radar;

import static com.cyleto.mobile.weather.radar.widget.TestLooper.settle;
import static com.cyleto.mobile.weather.radar.widget.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.MainActivity;
import com.cyleto.mobile.weather.radar.widget.TestGateway;
import com.cyleto.mobile.weather.radar.widget.activities.MyLocationActivity;
import com.cyleto.mobile.weather.radar.widget.activities.SettingActivity;
import com.cyleto.mobile.weather.radar.widget.activities.radar.RadarActivity;
import com.cyleto.mobile.weather.radar.widget.database.Preference;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.location.Geometry;
import com.cyleto.mobile.weather.radar.widget.models.location.Location;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** J7: the radar map, opened from the home page and the drawer, used as a new user would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadarJobTest.ScriptLog.class)
public class RadarJobTest {
    /** Keeps every URL and script a WebView is told to load (ShadowWebView keeps only the last). */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * One static list serves every WebView and every test, so each radar opening clears it
         * first; that way get(0) is the radar page's own first URL.
         */
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // The URL is recorded before calling super, so getLastLoadedUrl still answers for
            // openRadar.
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * The intent that started the radar is kept so that returnTo can deliver the radar's result
     * against that same request.
     */
    private Intent request;

    /** A tap, after the previous one has been handled (ButterKnife drops a second tap in the same frame). */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    private RadarActivity openRadar(Activity main, View control) {
        // Clearing here drops the home page's preview loads, so index 0 belongs to the radar page.
        ScriptLog.loaded.clear();
        tap(control);
        // The home screen starts the radar for a result. Robolectric only records that intent, so
        // the test builds the radar activity from it itself.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, request).setup().get();
        WebView map = radar.findViewById(R.id.web_view_radar); // the page finishes loading
        // A shadow WebView never finishes a load on its own, so the test calls onPageFinished with
        // the URL it was given.
        shadowOf(map).getWebViewClient().onPageFinished(map, shadowOf(map).getLastLoadedUrl());
        return radar;
    }

    private void returnTo(MainActivity main, RadarActivity radar) {
        // The radar must have finished itself, by back or by its drawer's home entry, before its
        // result is handed to onActivityResult on the home screen.
        assertTrue(radar.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
    }

    @After
    public void stopGateway() {
        // This runs after every test, including failed ones.
        TestGateway.stop();
    }

    @Test
    public void radarFollowsThePlaceOverlayAndDrawer() throws Exception {
        TestGateway.start("London");
        // Paris is saved as a second place. Its coordinates come back later in the setView script
        // as [48.8566,2.3522].
        Address paris = new Address("Paris,France", false);
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        Preference.saveAddress(RuntimeEnvironment.getApplication(), paris);
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting.findViewById(R.id.tvDone));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        String london = "https://embed.windy.com/embed2.html?lat=51.5074&lng=-0.1278";
        // Waiting for the preview URL means the home screen has loaded London before the radar
        // button is tapped.
        waitFor(() -> ScriptLog.loaded.contains(london)); // the home page's radar preview

        // Home page radar button on London: the embed at London with the stored (default) overlay
        RadarActivity radar = openRadar(main, main.findViewById(R.id.btn_radar_address));
        assertEquals(london + "&overlay=temp", ScriptLog.loaded.get(0));

        // Drop menu: "Wind" sets the wind overlay and its unit, and is stored
        tap(radar.findViewById(R.id.iv_drop_menu));
        shadowOf(Looper.getMainLooper()).idle();
        // Rows are matched by their label, not their position, so a change in the order of overlay
        // types does not break the tap.
        ViewGroup grid = radar.findViewById(R.id.rv_drop_menu);
        assertEquals(8, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_type_map_radar)).getText().toString().equals("Wind")) {
                tap(row.findViewById(R.id.view_type_radar_item));
            }
        }
        // contains is used rather than an index, because the page can be sent other scripts around
        // these two.
        assertTrue(ScriptLog.loaded.contains("javascript:W.store.set('overlay', 'wind')"));
        assertTrue(ScriptLog.loaded.contains("javascript:W.overlays.wind.setMetric('km/h')"));
        // The stored type is the upper-case name that RadarOverlays.changeLayer takes.
        assertEquals("WIND", PreferenceHelper.getRadarType(radar));

        // Next moves the map to Paris; back hands Paris to the home screen, which shows its page
        tap(radar.findViewById(R.id.iv_next_radar));
        assertTrue(ScriptLog.loaded.contains("javascript:W.maps.setView([48.8566,2.3522])"));
        assertEquals("Paris,France", ((TextView) radar.findViewById(R.id.tv_address_radar)).getText().toString());
        radar.onBackPressed();
        returnTo(main, radar);
        ViewPager pager = main.findViewById(R.id.pager);
        // Paris is place 1, after London at place 0, so it is shown on page 2.
        assertEquals(2, pager.getCurrentItem()); // page i + 1 shows place i

        // Reopened from the drawer on Paris: the wind overlay is kept; next wraps round to London
        radar = openRadar(main, main.findViewById(R.id.llWeatherRadar));
        // This time the overlay comes from the stored "WIND" type rather than the default temp.
        assertEquals("https://embed.windy.com/embed2.html?lat=48.8566&lng=2.3522&overlay=wind", ScriptLog.loaded.get(0));
        // Next from the last place, Paris, goes back to the first place, London.
        tap(radar.findViewById(R.id.iv_next_radar));
        assertTrue(ScriptLog.loaded.contains("javascript:W.maps.setView([51.5074,-0.1278])"));
        // Tapping the address opens the place picker for a result.
        tap(radar.findViewById(R.id.tv_address_radar));
        assertEquals(MyLocationActivity.class.getName(),
                shadowOf(radar).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Back on Paris, the radar drawer's home entry returns to the home screen on the first place
        tap(radar.findViewById(R.id.iv_previous_radar));
        tap(radar.findViewById(R.id.btn_menu_radar));
        tap(radar.findViewById(R.id.fr_navigation_menu_radar).findViewById(R.id.llHome));
        returnTo(main, radar);
        // Page 1 shows London because page 0 is a copy page.
        assertEquals(1, pager.getCurrentItem());
    }

    /** The radar drawer's lock toggle: refreshes from code (a resume, an unlock broadcast) run none of its steps, and
     *  leave the next tap running them. */
    @Test
    public void radarDrawerLockToggleAnswersOnlyTheUser() throws Exception {
        TestGateway.start("London");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting.findViewById(R.id.tvDone));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        settle(3);
        tap(main.findViewById(R.id.llWeatherRadar));
        // The controller is kept so that the radar can be paused and resumed later.
        ActivityController<RadarActivity> controller =
                Robolectric.buildActivity(RadarActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
        RadarActivity radar = controller.get();
        ToggleButton lock = radar.findViewById(R.id.fr_navigation_menu_radar).findViewById(R.id.tg_lock_screen);

        // Switched on without the overlay permission: it is asked for; back without it, the toggle is off again and no dialog opens.
        tap(lock);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(radar).getNextStartedActivityForResult().intent.getAction());
        Dialog before = ShadowDialog.getLatestDialog();
        // Pausing and resuming is how coming back from the permission screen looks to the
        // activity. canDrawOverlays is still false at this point.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lock.isChecked());
        // The same dialog object means the resume's refresh opened no dialog.
        assertSame(before, ShadowDialog.getLatestDialog());

        // With the permission it turns on; after an unlock broadcast that changes nothing, switching it off still asks.
        ShadowSettings.setCanDrawOverlays(true);
        tap(lock);
        assertTrue(PreferenceHelper.isLockScreenEnable(radar));
        // The broadcast refreshes the toggle from code. It must not count as a tap or undo the
        // stored setting.
        radar.sendBroadcast(new Intent("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.weather.unlock"));
        tap(lock);
        // Idling lets the dialog posted by the tap be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(radar.getString(R.string.txt_off_lock_screen), String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
    }
}
