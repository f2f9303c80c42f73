/*
 * Drives the app's location features in Robolectric the way a first-time user would. Most tests
 * pass through first-run settings to the home screen, often after starting the TestGateway with a
 * place name. They then steer activities and services by hand and poll views or stored data until
 * the expected state appears. Activity hand-offs are replayed: a started-for-result intent is
 * taken from the shadow, the next activity is built from it, and its result is fed back with
 * receiveResult. Services are run by pulling their start intents from the application shadow. The
 * gateway is stopped after every test, and a Geocoder shadow's static field decides what the
 * device geocoder returns.
 */
package com.cyleto.mobile.weather.radar.widget.location;

import static com.cyleto.mobile.weather.radar.widget.TestLooper.settle;
import static com.cyleto.mobile.weather.radar.widget.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.MainActivity;
import com.cyleto.mobile.weather.radar.widget.TestGateway;
import com.cyleto.mobile.weather.radar.widget.activities.MyLocationActivity;
import com.cyleto.mobile.weather.radar.widget.activities.SearchLocationActivity;
import com.cyleto.mobile.weather.radar.widget.activities.SettingActivity;
import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.database.Preference;
import com.cyleto.mobile.weather.radar.widget.format.LocaleContextHelper;
import com.cyleto.mobile.weather.radar.widget.format.PlaceStorage;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.location.Address;
import com.cyleto.mobile.weather.radar.widget.models.location.Geometry;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.cyleto.mobile.weather.radar.widget.service.FetchAddressIntentService;
import com.cyleto.mobile.weather.radar.widget.service.LocationService;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Jobs J3 (current location), J4 (My locations) and J5 (search), run as a new user would. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    /**
     * The Robolectric application for the current test; the helpers below read its shadow for
     * started services, activities and permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, failed ones included, so a gateway started by one test does not stay
     * running into the next.
     */
    @After
    public void stopGateway() {
        TestGateway.stop();
    }

    /** A device geocoder that answers, as most do, with the whole address in line 0 (none while line0 is null). */
    @Implements(Geocoder.class)
    public static class LineZeroGeocoder {
        /**
         * Static so the shadow instance Robolectric creates sees what the test sets; it outlives a
         * test, so the test resets it before use.
         */
        static String line0;

        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // An empty list is how the test makes the device geocoder find nothing.
            if (line0 == null) return new ArrayList<>();
            android.location.Address address = new android.location.Address(Locale.ENGLISH);
            address.setAddressLine(0, line0);
            return Collections.singletonList(address);
        }
    }

    /**
     * The shadow applies to this test only; the others use Robolectric's default Geocoder.
     */
    @Test
    @Config(shadows = LineZeroGeocoder.class)
    public void deviceFixBecomesTheCurrentPlace() throws Exception {
        // Clears any value left in the static field before the first fix.
        LineZeroGeocoder.line0 = null;
        // Madrid is the gateway's starting place, so the first forecast must be at latitude
        // 40.4168 before the device fix moves it.
        TestGateway.start("Madrid");
        // Both permissions are granted before the home screen opens, unlike the denied-permission
        // test, which ends on the IP lookup's place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The PlaceStorage keys checked below are written with dots, so this locale's commas must
        // not reach them.
        LocaleContextHelper.setLanguage(app, "de"); // a language that writes decimal commas
        MainActivity home = openHome();
        waitFor(() -> hasWeather(home) && forecastAt(40.4168));
        // Replays the LocationService start the app asked for; startCommand(0, 1) passes no flags
        // and start id 1.
        Robolectric.buildService(LocationService.class, awaitService(LocationService.class)).create().startCommand(0, 1);
        // Lets the main looper run the service's queued work before a fix is simulated.
        settle(0.5);
        // The geocoder finds nothing, so the gateway's reverse geocode names the place.
        Intent lookup = fix(45.764, 4.8357);
        // The fix reaches the address service under this extra; the latitude check confirms it is
        // the simulated one.
        Location sent = lookup.getParcelableExtra("com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.LOCATION_DATA_EXTRA");
        assertEquals(45.764, sent.getLatitude(), 1e-9);
        // Robolectric records service starts without running them, so the intent service is built
        // and run here with the captured intent.
        Robolectric.buildIntentService(FetchAddressIntentService.class, lookup).create().startCommand(0, 1);
        // The page shows the new place's forecast, not the one cached for the old current place.
        waitFor(() -> title(home).equals("Lyon, Auvergne-Rhône-Alpes, France") && hasWeather(home) && forecastAt(45.764));
        // The place is kept under the plain form of its coordinates.
        waitFor(() -> PlaceStorage.getPlace(app, "45.764", "4.8357") != null);

        // A geocoder answer that holds the whole address in line 0 names the place from that line,
        // also when short names are chosen.
        LineZeroGeocoder.line0 = "1 Macquarie St, Sydney NSW 2000, Australia";
        SharedPreference.setBoolean(app, "KEY_SHOW_FULL_ADDRESS", false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(3)); // the service asks for the next fix
        settle(0.5);
        // fix() returns the address-service start that this second fix produced.
        Robolectric.buildIntentService(FetchAddressIntentService.class, fix(-33.8688, 151.2093)).create().startCommand(0, 1);
        waitFor(() -> title(home).equals("1 Macquarie St, Sydney NSW 2000, Australia") && hasWeather(home) && forecastAt(-33.8688));
        // Negative and positive coordinates keep their plain forms as keys: "-33.8688" and
        // "151.2093".
        waitFor(() -> PlaceStorage.getPlace(app, "-33.8688", "151.2093") != null);
    }

    /**
     * Delivers a GPS fix through the shadow LocationManager, then waits for the address-service
     * start the app issues for it.
     */
    private Intent fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        return awaitService(FetchAddressIntentService.class);
    }

    /** Whether the current place's forecast (the one its page shows) is for this latitude. */
    private boolean forecastAt(double latitude) {
        // The current place's forecast is stored under the id "CURRENT_ADDRESS".
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(app, "CURRENT_ADDRESS");
        // Within 0.01 degrees counts as a match, so a stored "45.7640" passes for 45.764; null
        // weather returns false, so waitFor keeps polling.
        return weather != null && Math.abs(Double.parseDouble(weather.getLatitude()) - latitude) < 0.01;
    }

    @Test
    public void withoutPermissionTheIpLookupGivesThePlace() throws Exception {
        TestGateway.start("London");
        MainActivity home = openHome();
        // Calls the callback directly with request code 1004 and a denial, as the system would
        // after the user refuses.
        home.onRequestPermissionsResult(1004, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // No space after the comma: the IP lookup's title differs in form from the search results'
        // titles.
        waitFor(() -> title(home).equals("London,United Kingdom") && hasWeather(home));
        // The IP lookup's country also loads that country's local cities for search.
        waitFor(() -> !ApplicationModules.getInstance().getLocalCities(app).isEmpty());
    }

    @Test
    public void searchAddsAPlaceToTheHomeScreen() throws Exception {
        TestGateway.start("London");
        MainActivity home = openHome();
        waitFor(() -> hasWeather(home));
        // Tapping the toolbar title starts My locations for a result; the captured request is
        // replayed as an activity.
        home.findViewById(R.id.llTitleToolbar).performClick();
        IntentForResult toMine = shadowOf(home).getNextStartedActivityForResult();
        // setup() takes the activity through create, start and resume.
        Activity mine = Robolectric.buildActivity(MyLocationActivity.class, toMine.intent).setup().get();
        mine.findViewById(R.id.ll_add_location).performClick();
        IntentForResult toSearch = shadowOf(mine).getNextStartedActivityForResult();
        Activity search = Robolectric.buildActivity(SearchLocationActivity.class, toSearch.intent).setup().get();
        EditText box = search.findViewById(R.id.et_search_location);
        box.setText("Par");
        // texts() ends each shown text with "|", so this means exactly one suggestion row.
        waitFor(() -> texts(search.findViewById(R.id.lv_search_location)).equals("Paris, France|"));
        // The search key brings fuller results; startsWith allows more rows after the first.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(search.findViewById(R.id.lv_search_location)).startsWith("Paris, Île-de-France, France|"));
        row(search.findViewById(R.id.lv_search_location), "Paris, Île-de-France, France").performClick();
        // Asserts that search has finished, then hands its result to My locations.
        returnResult(search, mine, toSearch);
        assertTrue(texts(mine.findViewById(R.id.rv_my_location)).contains("Paris, Île-de-France, France"));
        mine.onBackPressed();
        returnResult(mine, home, toMine);
        // pageTitles() swipes through the pages, so the new place must be one of them.
        waitFor(() -> pageTitles(home).contains("Paris, Île-de-France, France"));
    }

    @Test
    public void myLocationsShowsAndDeletesSavedPlaces() throws Exception {
        TestGateway.start("London");
        Address paris = new Address("Paris, France", false);
        paris.setGeometry(new Geometry(new com.cyleto.mobile.weather.radar.widget.models.location.Location(48.8566, 2.3522)));
        // Saved before the home screen opens, so My locations already lists it.
        Preference.saveAddress(app, paris);
        MainActivity home = openHome();
        waitFor(() -> hasWeather(home));
        home.findViewById(R.id.llTitleToolbar).performClick();
        IntentForResult toMine = shadowOf(home).getNextStartedActivityForResult();
        Activity mine = Robolectric.buildActivity(MyLocationActivity.class, toMine.intent).setup().get();
        // Choosing the row closes My locations, and the home screen then shows Paris.
        row(mine.findViewById(R.id.rv_my_location), "Paris, France").performClick();
        returnResult(mine, home, toMine);
        waitFor(() -> title(home).equals("Paris, France") && hasWeather(home));

        home.findViewById(R.id.llTitleToolbar).performClick();
        IntentForResult again = shadowOf(home).getNextStartedActivityForResult();
        Activity mine2 = Robolectric.buildActivity(MyLocationActivity.class, again.intent).setup().get();
        // The delete icon is inside the row itself; the confirmation dialog follows.
        row(mine2.findViewById(R.id.rv_my_location), "Paris, France").findViewById(R.id.ivDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0.5);
        // An empty string means no text is left shown in the list.
        assertEquals("", texts(mine2.findViewById(R.id.rv_my_location)));
        mine2.onBackPressed();
        returnResult(mine2, home, again);
        settle(1);
        // Only the pages between the adapter's first and last positions are checked.
        assertFalse(pageTitles(home).contains("Paris, France"));
    }

    @Test
    public void localSearchMatchesWordStartsInEveryStore() throws Exception {
        // Fills the famous-city store from the bundled asset and the local store for the country
        // code "GB"; both load asynchronously.
        PlaceStorage.insertFamousCities(app, WeatherUtils.readAssetJson(app, "Famous_Cities"));
        PlaceStorage.loadLocalCities(app, "GB");
        waitFor(() -> !ApplicationModules.getInstance().getFamousCities(app).isEmpty() && !ApplicationModules.getInstance().getLocalCities(app).isEmpty());
        // Matches start at word starts only: "york" finds "New York" by its second word, while
        // "ork" inside a word finds nothing.
        assertEquals("[New York, United States]", searchLocal("york"));
        assertEquals("[]", searchLocal("ork"));
        // Case does not matter ("BIRM"), and "São" finds "Sao Paulo", so accents are ignored in
        // matching.
        assertEquals("[Birmingham, United Kingdom]", searchLocal("BIRM"));
        assertEquals("[Sao Paulo, Brazil]", searchLocal("São"));
    }

    @Test
    public void cityDataEndingInASeparatorLoadsItsCities() throws Exception {
        // One semicolon-separated record ending in a line break; each store must load exactly one
        // city from it.
        String cities = "1;\"France\";\"Paris\";48.8566;2.3522[dev]\n";
        PlaceStorage.insertFamousCities(app, cities);
        PlaceStorage.insertLocalCities(app, cities);
        waitFor(() -> ApplicationModules.getInstance().getFamousCities(app).size() == 1 && ApplicationModules.getInstance().getLocalCities(app).size() == 1);
    }

    @Test
    public void aChosenPlaceIsSavedOnce() throws Exception {
        PlaceStorage.insertFamousCities(app, WeatherUtils.readAssetJson(app, "Famous_Cities"));
        waitFor(() -> !ApplicationModules.getInstance().getFamousCities(app).isEmpty());
        // Two visits choose the same city: the first returns RESULT_OK and saves it, the second
        // returns RESULT_CANCELED and the list stays at one.
        for (int visit = 0; visit < 2; visit++) {
            // Built with no intent, as when search is opened on its own.
            Activity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
            ((EditText) search.findViewById(R.id.et_search_location)).setText("rome");
            waitFor(() -> texts(search.findViewById(R.id.lv_search_location)).equals("Rome, Italy|"));
            row(search.findViewById(R.id.lv_search_location), "Rome, Italy").performClick();
            assertTrue(search.isFinishing());
            assertEquals(visit == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        }
        assertEquals(1, Preference.getAddressList(app).size());
    }

    @Test
    public void unknownOrEmptySearchAddsNothing() throws Exception {
        TestGateway.start("London");
        Activity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        EditText box = search.findViewById(R.id.et_search_location);
        box.setText("Zzyzx");
        // A query with no matches shows a toast and leaves the list empty.
        waitFor(() -> "No result found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", texts(search.findViewById(R.id.lv_search_location)));
        box.setText("Lond");
        waitFor(() -> texts(search.findViewById(R.id.lv_search_location)).equals("London, England, United Kingdom|"));
        // Emptied, the list empties at once and neither the debounce nor the search key refills it.
        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Eleven seconds of looper time let any delayed search run before the list is checked.
        settle(11);
        assertEquals("", texts(search.findViewById(R.id.lv_search_location)));
        // Nothing was chosen, so the activity stays open.
        assertFalse(search.isFinishing());
        assertTrue(Preference.getAddressList(app).isEmpty());
    }

    @Test
    public void aTapThatTakesTheFocusFromTheSearchFieldIsHandled() {
        Activity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        // Robolectric's activity reports the focus it is given, so the test moves it as a window would.
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.et_search_location));
        View list = search.findViewById(R.id.lv_search_location);
        // Runs before the list's own handling and returns false, so the tap carries on after the
        // focus is cleared.
        list.setOnTouchListener((view, event) -> {
            shadowOf(search).setCurrentFocus(null); // the tap's handler clears the field's focus
            return false;
        });
        int[] at = new int[2];
        // Window coordinates of the list; adding 5 pixels puts the tap just inside its top-left
        // corner.
        list.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Sent to the activity, not the list, so the activity's own touch dispatch handles the
        // whole down-up pair.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        // Reaching this line means the activity's dispatch coped with the focus being null after
        // the tap.
        assertNull(search.getCurrentFocus());
    }

    @Test
    public void myLocationsRefusesToCloseWithNothingToShow() {
        // Turns on the current-location entry in its preferences file before My locations opens.
        app.getSharedPreferences("KEY_CURRENT_LOCATION", 0).edit().putBoolean("KEY_CURRENT_LOCATION", true).commit();
        Activity mine = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        View currentSwitch = mine.findViewById(R.id.tg_current_location);
        // Switching current location off with no saved places leaves the screen nothing to show.
        currentSwitch.performClick();
        mine.onBackPressed();
        assertFalse(mine.isFinishing());
        // The back press is refused, with this toast.
        assertEquals(app.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());
        currentSwitch.performClick();
        mine.onBackPressed();
        assertTrue(mine.isFinishing());
        // With the switch back on, back closes the screen and the result says the list changed.
        assertTrue(shadowOf(mine).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    /**
     * Done in first-run settings starts MainActivity; that captured intent builds the home screen.
     */
    private MainActivity openHome() {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tvDone).performClick();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
    }

    /**
     * Drains every recorded service start on each poll and keeps only those of this type, so
     * starts of other types are dropped; returns the earliest kept.
     */
    private Intent awaitService(Class<?> type) {
        List<Intent> started = new ArrayList<>();
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
                if (i.getComponent().getClassName().equals(type.getName())) started.add(i);
            return !started.isEmpty();
        });
        return started.get(0);
    }

    private String searchLocal(String query) {
        List<String> found = new ArrayList<>();
        // A one-slot array, since the callback lambda cannot assign a local variable.
        boolean[] done = new boolean[1];
        ApplicationModules.getInstance().searchLocal(app, query, (text, addresses) -> {
            for (Address a : addresses) found.add(a.getFormatted_address());
            done[0] = true;
        });
        waitFor(() -> done[0]);
        // List.toString() gives the "[a, b]" form the assertions compare against.
        return found.toString();
    }

    private static void returnResult(Activity from, Activity to, IntentForResult request) {
        assertTrue(from.isFinishing());
        // Delivers the finished activity's result code and intent to the caller under the original
        // request.
        shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle(0.5);
    }

    private static String title(MainActivity home) {
        return ((TextView) home.findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * True when any pager child built so far shows a non-empty temperature.
     */
    private static boolean hasWeather(MainActivity home) {
        ViewPager pager = home.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView temperature = pager.getChildAt(i).findViewById(R.id.tvTemperature);
            if (temperature != null && temperature.isShown() && temperature.getText().length() > 0) return true;
        }
        return false;
    }

    /** The toolbar title of every page, as the user sees it swiping through them. */
    private static List<String> pageTitles(MainActivity home) {
        ViewPager pager = home.findViewById(R.id.pager);
        List<String> titles = new ArrayList<>();
        // Visits adapter positions 1 to count-2, so with 4 pages it reads pages 1 and 2; the pager
        // is left on the last one visited.
        for (int page = 1; page <= pager.getAdapter().getCount() - 2; page++) {
            pager.setCurrentItem(page);
            settle(0.3);
            titles.add(title(home));
        }
        return titles;
    }

    /**
     * Matching "text|" as a prefix keeps "Paris, France" from matching a row that begins "Paris,
     * France, ...".
     */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).startsWith(text + "|")) return list.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /**
     * Joins shown texts depth first, each followed by "|": a row holding "Paris" and "France"
     * gives "Paris|France|"; a view that is not VISIBLE, and all under it, adds nothing.
     */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}
