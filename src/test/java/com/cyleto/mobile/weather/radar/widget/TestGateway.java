package com.cyleto.mobile.weather.radar.widget;

import java.io.IOException;

import gateway.Gateway;

/** Starts the gateway stand-in on 127.0.0.1 and points the app's host settings at it. */
public final class TestGateway {
    private TestGateway() {
    }

    /** Starts (or restarts) the stand-in; its IP lookup answers for homePlace (a gazetteer name). */
    public static int start(String homePlace) throws IOException {
        // Port 0 gets a free port. The URLs below are built from the port returned, so runs do not
        // clash over a fixed one.
        int port = Gateway.start(0, homePlace);
        String base = "http://127.0.0.1:" + port;
        // Set before the app makes any request. Calling start again points the same keys at the
        // new port.
        System.setProperty("weather.gateway.url", base + "/api.php");
        System.setProperty("weather.ipfind.url", base + "/me");
        System.setProperty("weather.countrycode.url", base + "/pep/gcc");
        System.setProperty("weather.moreapps.url", base + "/moreapps"); // no such page: the loader falls back
        return port;
    }

    public static void stop() {
        Gateway.stop();
    }
}
