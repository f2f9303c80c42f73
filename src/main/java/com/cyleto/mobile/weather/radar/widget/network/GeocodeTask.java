/*
 * Sends HTTP GET requests through the application's shared Volley queue and reports the body or
 * the error to a callback. All four senders build a StringRequest that decodes the body as UTF-8
 * and turns off response caching. Each optionally cancels queued requests with the same tag and
 * then enqueues the new one under that tag. sendRequest and the two WeatherListener variants run
 * the body through WeatherUtils.processResponse, the listener variants also turn Volley error
 * classes into numeric codes, and sendRequestWithContext hands back the raw body and the error
 * text.
 */
package com.cyleto.mobile.weather.radar.widget.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cyleto.mobile.weather.radar.widget.BaseApplication;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.utility.DebugLog;

public class GeocodeTask {

    /**
     * On success the callback gets true and the processed body, with a null result replaced by "".
     * On failure it gets false and the VolleyError object itself.
     */
    public void sendRequest(final String url, final String tag, final boolean clearAllPendingRequest, final ResponseCallback callback) {

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String cleanData = WeatherUtils.processResponse(response);
                DebugLog.logd("response: " + cleanData);
                if (callback != null)
                    callback.onResult(true, cleanData == null ? "" : cleanData);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null)
                    callback.onResult(false, error);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String utf8String = new String(response.data, "UTF-8");
                    // The body is decoded as UTF-8 whatever charset the response headers name.
                    return Response.success(utf8String, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return null;
            }
        };

        //set maximum waiting time to fetch the request
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 0, 0f));

        // Together with the policy above (5000 ms timeout, zero retries, no backoff), a request
        // fails after one timed-out attempt, and with caching off every call goes to the network.
        request.setShouldCache(false);

        try {
            // Cancelling by tag first drops queued requests with the same tag, so repeated calls
            // keep only the newest; other tags are not affected. Queue exceptions are swallowed,
            // and then no callback fires.
            if (clearAllPendingRequest)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {

        }
    }

    public void sendRequestWithCallback(String url, String tag, boolean clearAllPendingRequest, final WeatherListener listener, RequestType requestType) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String cleanData = WeatherUtils.processResponse(response);
                DebugLog.logd("response: " + cleanData);
                if (listener != null) {
                    // The extra argument is always "" in this variant.
                    listener.onWeatherSuccess(requestType, cleanData, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());

                if (listener != null) {
                    // Maps error classes to codes, all with "Network Error": timeout 408, no
                    // connection 201, auth failure 401, server 100, network 102, parse 103.
                    // NoConnectionError is a subclass of NetworkError, so it must be tested first
                    // or it would report 102. An error of any other class calls no listener
                    // method.
                    if (error instanceof TimeoutError) {
                        listener.onWeatherError(requestType, 408, "Network Error");

                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        listener.onWeatherError(requestType, 201, "Network Error");

                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        listener.onWeatherError(requestType, 401, "Network Error");

                    } else if (error instanceof ServerError) {
                        listener.onWeatherError(requestType, 100, "Network Error");

                    } else if (error instanceof NetworkError) {
                        listener.onWeatherError(requestType, 102, "Network Error");

                    } else if (error instanceof ParseError) {
                        listener.onWeatherError(requestType, 103, "Network Error");

                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return null;
            }
        };

        //set maximum waiting time to fetch the request
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 0, 0f));

        request.setShouldCache(false);

        try {
            if (clearAllPendingRequest)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {

        }
    }

    /**
     * Same as sendRequestWithCallback, but extra is passed unchanged to onWeatherSuccess.
     */
    public void sendRequestWithCallbackAndExtra(String url, String tag, boolean clearAllPendingRequest, final WeatherListener listener, RequestType requestType, final String extra) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // processResponse runs twice per response, once for the log and once for the
                // listener.
                DebugLog.logd("response: " + WeatherUtils.processResponse(response));
                if (listener != null) {
                    listener.onWeatherSuccess(requestType, WeatherUtils.processResponse(response), extra);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());

                if (listener != null) {
                    // Same class-to-code mapping and order as in sendRequestWithCallback.
                    if (error instanceof TimeoutError) {
                        listener.onWeatherError(requestType, 408, "Network Error");

                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        listener.onWeatherError(requestType, 201, "Network Error");

                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        listener.onWeatherError(requestType, 401, "Network Error");

                    } else if (error instanceof ServerError) {
                        listener.onWeatherError(requestType, 100, "Network Error");

                    } else if (error instanceof NetworkError) {
                        listener.onWeatherError(requestType, 102, "Network Error");

                    } else if (error instanceof ParseError) {
                        listener.onWeatherError(requestType, 103, "Network Error");

                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return null;
            }
        };

        //set maximum waiting time to fetch the request
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 0, 0f));

        request.setShouldCache(false);

        try {
            if (clearAllPendingRequest)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {

        }
    }

    /**
     * The body is not processed, the error is turned into text, and the library's default retry
     * policy applies.
     */
    public void sendRequestWithContext(Context context, String url, final String tag, final boolean clearAllPendingRequest, final ResponseCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null)
                    callback.onResult(true, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns the error into its text, unlike sendRequest, which passes
                // the error object.
                if (callback != null)
                    callback.onResult(false, String.valueOf(error));
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return null;
            }
        };

        // Unlike the other senders, no DefaultRetryPolicy is given to request.setRetryPolicy before this.
        request.setShouldCache(false);

        // Same tag cancellation as the other senders; queue exceptions are swallowed and leave the
        // callback uncalled.
        try {
            if (clearAllPendingRequest)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {

        }
    }
}
