/*
 * Tests the fetch and geocode classes end to end against a local gateway started per test. Each
 * request reports back through a WeatherListener, here a Recorder that keeps every callback as one
 * string plus the last success payload. The tests then wait on those records and parse the payload
 * with Gson or WeatherUtils. They cover forecast, forward and reverse geocoding, and the IP lookup
 * that first fetches its key. They also cover a stopped gateway, and a host that accepts the
 * connection but never replies, whose requests must fail after the ten-second timeout.
 */
package com.cyleto.mobile.weather.radar.widget.network;

import static com.cyleto.mobile.weather.radar.widget.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cyleto.mobile.weather.radar.widget.TestGateway;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.models.LocationNetwork;
import com.cyleto.mobile.weather.radar.widget.models.address.CurrentLocation;
import com.cyleto.mobile.weather.radar.widget.models.location.ResultSearch;
import com.cyleto.mobile.weather.radar.widget.models.weather.WeatherEntity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The network layer against the gateway stand-in: forecast, geocoding, IP lookup, error paths. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /** Records what the code's listener calls; each reply as "TYPE|data|tag" or "TYPE|error|code". */
    static class Recorder implements WeatherListener {
        /**
         * Entries are kept in callback order, so a test can check both how many replies came and
         * in what order.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Holds only the most recent success payload; an error callback leaves it as it was.
         */
        String data;

        @Override
        public void onWeatherSuccess(RequestType requestType, String weatherData, String requestTag) {
            data = weatherData;
            // An empty tag prints as nothing after the last bar, which is why the forecast and
            // reverse-geocode expectations end in "|".
            calls.add(requestType + "|ok|" + requestTag);
        }

        @Override
        public void onWeatherError(RequestType requestType, int error, String requestTag) {
            // Errors record the numeric code instead of the tag, so the error-path tests compare
            // codes directly.
            calls.add(requestType + "|error|" + error);
        }
    }

    @After
    public void stopGateway() {
        // Stopping after every test means a failing test does not leave the gateway running for
        // the next one.
        TestGateway.stop();
    }

    @Test
    public void forecastForPlaceIsDeliveredAndParsed() throws Exception {
        TestGateway.start("London");
        Recorder listener = new Recorder();
        // The coordinates are those of Paris while the gateway was started for London. The
        // assertions expect the forecast to follow the requested coordinates: the Europe/Paris
        // timezone and the echoed latitude.
        new WeatherFetcher(listener).getWeatherData(48.8566, 2.3522, -1);
        waitFor(() -> !listener.calls.isEmpty());

        assertEquals("[WEATHER_REQUEST|ok|]", listener.calls.toString());
        WeatherEntity entity = WeatherUtils.parseWeather(listener.data);
        assertEquals("Europe/Paris", entity.getTimezone());
        assertEquals(48.8566, Double.parseDouble(entity.getLatitude()), 1e-6);
        // The parsed reply holds 48 hourly entries and 8 daily entries.
        assertEquals(48, entity.getHourly().getData().size());
        assertEquals(8, entity.getDaily().getData().size());
    }

    @Test
    public void forwardAndReverseGeocodeReturnTheCity() throws Exception {
        TestGateway.start("London");
        Recorder forward = new Recorder();
        // As SearchLocationActivity asks: a name with a non-ASCII letter, the query handed back as the tag.
        new GeocodeTask().sendRequestWithCallbackAndExtra(UrlBuilder.getAddressGeocodeUrl("São Paulo"),
                "SEARCH_ADDRESS", true, forward, RequestType.LOCATION_REQUEST, "São Paulo");
        Recorder reverse = new Recorder();
        // As LocationService asks for the address of a fix.
        new GeocodeTask().sendRequestWithCallback(UrlBuilder.getGeocodeUrl(-33.87, 151.21),
                "GET_ADDRESS_FROM_LAT_LNG", true, reverse, RequestType.ADDRESS_DETAILS);
        // Both geocode requests are in flight at once, and the test waits until each recorder has
        // its reply.
        waitFor(() -> !forward.calls.isEmpty() && !reverse.calls.isEmpty());

        assertEquals("[LOCATION_REQUEST|ok|São Paulo]", forward.calls.toString());
        ResultSearch found = new Gson().fromJson(forward.data, ResultSearch.class);
        assertEquals(1, found.getResults().size());
        assertTrue(found.getResults().get(0).getFormatted_address().startsWith("São Paulo, "));
        // A tolerance of 0.1 degree accepts any point near the city centre for the latitude.
        assertEquals(-23.55, found.getResults().get(0).getGeometry().getLocation().getLat(), 0.1);

        assertEquals("[ADDRESS_DETAILS|ok|]", reverse.calls.toString());
        CurrentLocation place = new Gson().fromJson(reverse.data, CurrentLocation.class);
        // The coordinates −33.87, 151.21 lie in Sydney, so the reverse lookup's first result must
        // name it.
        assertTrue(place.getResults().get(0).getFormatted_address().startsWith("Sydney, "));
    }

    @Test
    public void ipLookupDeliversTheStandInsPlace() throws Exception {
        TestGateway.start("Tokyo");
        Application app = RuntimeEnvironment.getApplication();
        Recorder listener = new Recorder();
        // No key stored yet: the fetcher first asks the gateway for one, then asks the IP lookup.
        new LocationFetcher(listener).getAddressFromNetwork(app);
        waitFor(() -> !listener.calls.isEmpty());

        assertEquals("[CURRENT_LOCATION_IP|ok|]", listener.calls.toString());
        // The key fetched from the gateway has been stored by the time the IP reply arrives.
        assertTrue(!PreferenceHelper.getApiKeyFindLocation(app).isEmpty());
        LocationNetwork place = new Gson().fromJson(listener.data, LocationNetwork.class);
        assertEquals("JP", place.country_code);
        assertEquals("Tokyo", place.getCity());
        assertEquals(35.68, place.getLatitude(), 0.1);
    }

    @Test
    public void stoppedGatewayReachesTheErrorPaths() throws Exception {
        TestGateway.start("London");
        // Starting and then stopping the gateway leaves the request addresses pointing at a port
        // where nothing listens, so every request below meets a refused connection.
        TestGateway.stop();
        Application app = RuntimeEnvironment.getApplication();
        Recorder weather = new Recorder();
        // The request type given to the fetcher is echoed back in its callbacks, which is why this
        // one reports WIDGET_WEATHER rather than WEATHER_REQUEST.
        new WeatherFetcher(RequestType.WIDGET_WEATHER, weather).getWeatherData(51.5, -0.13, -1);
        Recorder location = new Recorder();
        new LocationFetcher(location).getAddressFromNetwork(app);
        Recorder geocode = new Recorder();
        new GeocodeTask().sendRequestWithCallback(UrlBuilder.getGeocodeUrl(51.5, -0.13),
                "GET_ADDRESS_FROM_LAT_LNG", true, geocode, RequestType.ADDRESS_DETAILS);
        waitFor(() -> !weather.calls.isEmpty() && !location.calls.isEmpty() && !geocode.calls.isEmpty());

        assertEquals("[WIDGET_WEATHER|error|-101]", weather.calls.toString());
        assertEquals("[CURRENT_LOCATION_IP|error|-101]", location.calls.toString());
        // A refused connection is Volley's NoConnectionError.
        assertEquals("[ADDRESS_DETAILS|error|201]", geocode.calls.toString());
    }

    @Test
    public void requestsPastTheTenSecondTimeoutFailAndFreeTheirFetcher() throws Exception {
        // The gateway's port is kept so the weather address can be pointed back at it for the
        // retry at the end.
        int port = TestGateway.start("Tokyo");
        Application app = RuntimeEnvironment.getApplication();
        // A host that takes the connection and never answers.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("weather.ipfind.url", "http://127.0.0.1:" + silent.getLocalPort() + "/me");
            System.setProperty("weather.gateway.url", "http://127.0.0.1:" + silent.getLocalPort() + "/api.php");
            // With a key already saved, the location fetcher skips the key request and goes
            // straight to the silent IP lookup.
            PreferenceHelper.saveApiKeyFindLocation(app, "key");
            Recorder location = new Recorder();
            LocationFetcher locationFetcher = new LocationFetcher(location);
            locationFetcher.getAddressFromNetwork(app);
            Recorder weather = new Recorder();
            WeatherFetcher weatherFetcher = new WeatherFetcher(weather);
            weatherFetcher.getWeatherData(35.68, 139.69, -1);
            // Advancing the main looper by ten seconds brings both requests to their timeout
            // without waiting ten real seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

            assertEquals("[CURRENT_LOCATION_IP|error|-101]", location.calls.toString());
            // The timeout has to clear the fetcher's locating flag, or it would stay busy and
            // ignore later requests.
            assertFalse(locationFetcher.isLocating());
            assertEquals("[WEATHER_REQUEST|error|-101]", weather.calls.toString());
            // The same fetcher asks again once the host answers.
            System.setProperty("weather.gateway.url", "http://127.0.0.1:" + port + "/api.php");
            weatherFetcher.getWeatherData(35.68, 139.69, -1);
            waitFor(() -> weather.calls.size() == 2);
            // The first entry is the timeout and the second is the reply from the restored
            // gateway, which shows the same fetcher object can be used again.
            assertEquals("[WEATHER_REQUEST|error|-101, WEATHER_REQUEST|ok|]", weather.calls.toString());
        }
    }
}
