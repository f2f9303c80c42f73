/*
 * Builds the URLs the fetchers request. Direct URLs come from system properties with built-in
 * defaults, while the gateway URLs describe an upstream request as a version, type, app_id and
 * request query string, encode it with WeatherUtils.encodeParam and pass it as the single param
 * argument of the gateway address. The type number marks the kind of request: 1 for the IP key, 4
 * for geocoding, 2 for a forecast and 5 for a forecast at a given time.
 */
package com.cyleto.mobile.weather.radar.widget.network;

import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.utility.DebugLog;

import java.text.DecimalFormat;

public class UrlBuilder {
    // Each outside host is read through one system property whose default is the app's own URL.
    private static String gatewayUrl() {
        return System.getProperty("weather.gateway.url", "http://forecast-gateway.example/api.php");
    }

    public static String getCountryCodeUrl() {
        return System.getProperty("weather.countrycode.url", "http://gsp1.apple.com/pep/gcc");
    }

    public static String getIpFindUrl(String apiKey) {
        // The key is appended without encoding; an empty key leaves a trailing auth= with no
        // value.
        return System.getProperty("weather.ipfind.url", "https://ipfind.co/me") + "?auth=" + apiKey;
    }

    public static String getCurrentIpUrl() {
        StringBuilder buffer = new StringBuilder("version=1&");
        buffer.append("type=").append(1);
        buffer.append("&app_id=");
        buffer.append("com.example.skycast");
        // TOH_KEY is sent as literal text inside the request field; this class never replaces it.
        buffer.append("&request=https://ipfind.co/me?auth=TOH_KEY");
        String parameter = WeatherUtils.encodeParam(buffer.toString());

        DebugLog.logd("URL: " + buffer.toString());
        // trim() removes leading and trailing whitespace from the joined URL.
        return (gatewayUrl() + "?param=" + parameter).trim();
    }

    public static String getGeocodeUrl(double lat, double lon) {
        DecimalFormat formatter = new DecimalFormat("#.####");
        String latS = formatter.format(lat).replaceAll("\\,", ".");
        String lonS = formatter.format(lon).replaceAll("\\,", ".");
        StringBuilder buffer = new StringBuilder("version=1&");
        buffer.append("type=").append(4);
        buffer.append("&app_id=");
        buffer.append("com.example.skycast");
        buffer.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");
        buffer.append("latlng=");
        // append(double) uses Double.toString, which always writes a dot as decimal separator and
        // keeps full precision, e.g. 48.8566 and 2.3522 give latlng=48.8566,2.3522.
        buffer.append(lat);
        buffer.append(",");
        buffer.append(lon);
        buffer.append("&key=TOH_KEY");
        String parameter = WeatherUtils.encodeParam(buffer.toString());

        DebugLog.logd("URL: " + buffer.toString());
        return (gatewayUrl() + "?param=" + parameter).trim();
    }

    public static String getAddressGeocodeUrl(String address) {
        StringBuilder buffer = new StringBuilder("version=1&");
        buffer.append("type=").append(4);
        buffer.append("&app_id=");
        buffer.append("com.example.skycast");
        buffer.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");
        buffer.append("address=");
        // The address is encoded with WeatherUtils.encodeAddress here, and the whole request
        // string is then encoded again by encodeParam.
        buffer.append(WeatherUtils.encodeAddress(address));
        buffer.append("&key=TOH_KEY");
        String parameter = WeatherUtils.encodeParam(buffer.toString());

        DebugLog.logd("URL: " + buffer.toString());
        return (gatewayUrl() + "?param=" + parameter).trim();
    }

    public static String getForecastUrl(double lat, double lon) {
        DecimalFormat formatter = new DecimalFormat("#.00");
        String latS = formatter.format(lat).replaceAll("\\,", ".");
        String lonS = formatter.format(lon).replaceAll("\\,", ".");
        StringBuilder buffer  = new StringBuilder("version=1&");
        buffer.append("type=").append(2);
        buffer.append("&app_id=");
        buffer.append("com.example.skycast");
        buffer.append("&request=https://api.forecast.io/forecast/TOH_KEY/");
        // Coordinates follow the key placeholder as one path segment of the form lat,lon.
        buffer.append(lat);
        buffer.append(",");
        buffer.append(lon);
        String parameter = WeatherUtils.encodeParam(buffer.toString());

        DebugLog.logd("URL: " + buffer.toString());
        return (gatewayUrl() + "?param=" + parameter).trim();
    }

    public static String getTimeMachineUrl(double lat, double lon, long time) {
        StringBuilder buffer  = new StringBuilder("version=1&");
        buffer.append("type=").append(5);
        buffer.append("&app_id=");
        buffer.append("com.example.skycast");
        buffer.append("&request=https://api.forecast.io/forecast/TOH_KEY/");
        buffer.append(lat);
        buffer.append(",");
        buffer.append(lon);
        buffer.append(",");
        // The time becomes a third segment, lat,lon,time; WeatherFetcher passes its hourTime here.
        buffer.append(time);
        String parameter = WeatherUtils.encodeParam(buffer.toString());

        DebugLog.logd("URL: " + buffer.toString());
        return (gatewayUrl() + "?param=" + parameter).trim();
    }
}
