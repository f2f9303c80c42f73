/*
 * Performs a blocking HTTP GET and returns the whole response body as one string, or null on any
 * failure. downloadUrl opens the connection and hands its stream to readStream, then in its
 * finally block disconnects and closes whatever was opened.
 */
package com.cyleto.mobile.weather.radar.widget.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {
    /**
     * Runs on the calling thread, so on Android it must not be called from the main thread;
     * errors, including HTTP error statuses that make getInputStream throw, are logged and give
     * null.
     */
    public String downloadUrl(final String requestUrl) {
        InputStream inputStream = null;
        String result = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(requestUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            /* Open stream to read the response. */
            inputStream = urlConnection.getInputStream();

            result = readStream(inputStream);
            Log.d("response", result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    /* Close the stream. */
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;

    }


    private String readStream(final InputStream in) throws IOException {

        // available() only sizes the builder's starting capacity; it is an estimate and may be 0.
        final StringBuilder response = new StringBuilder(in.available());
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            // readLine drops line terminators, so a multi-line body comes back joined with no
            // separator, e.g. lines a and b give ab.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

        } catch (final Exception e) {
            e.printStackTrace();
            // Rethrown so downloadUrl catches it, logs it again and returns null.
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return response.toString();
    }
}
