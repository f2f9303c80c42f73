package com.cyleto.mobile.weather.radar.widget.network;

import android.content.Context;
import android.util.Log;

import com.a.a.a.l;
import com.a.a.j;
import com.a.a.k;
import com.a.a.m;
import com.a.a.p;
import com.a.a.s;
import com.a.a.t;
import com.a.a.u;
import com.cyleto.mobile.weather.radar.widget.BaseApplication;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.utility.DebugLog;

/**
 * Builds requests with callbacks attached and puts them on the application's shared request queue
 * under a tag.
 */
public class GeocodeTask {

    /**
     * On success the processed body is delivered, and a null result from processResponse becomes
     * an empty string, so this callback never receives null.
     */
    public void sendRequest(final String url, final String tag, final boolean clearAllPendingRequest, final ResponseCallback callback) {

        l request = new l(0, url, new p.b<String>() {
            @Override
            public void a(String s) {
                String cleanData = WeatherUtils.processResponse(s);
                DebugLog.logd("response: " + cleanData);
                if (callback != null)
                    callback.onResult(true, cleanData == null ? "" : cleanData);
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                if (callback != null)
                    callback.onResult(true, error);
            }
        }) {
            // Always decodes the body as UTF-8. If that or building the result throws, null is
            // returned instead.
            @Override
            protected p<String> a(k response) {
                try {
                    String utf8String = new String(response.b, "UTF-8");
                    return p.a(utf8String, com.a.a.a.g.a(response));
                } catch (Exception e) {
                }
                return null;
            }
        };

        //set maximum waiting time to fetch the request
        request.a(new com.a.a.e(5000, 0, 0f));

        request.a(false);

        try {
            // This runs before the add, so a request queued here under the same tag is not yet in
            // the queue when the tag is acted on.
            if (clearAllPendingRequest)
                BaseApplication.getInstance().getRequestQueue().a(tag);
            // If getting the queue or adding throws, nothing is reported and no callback will ever
            // run.
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {

        }
    }

    /**
     * Same setup as sendRequest, but results go to WeatherListener tagged with requestType, so one
     * listener can serve several request kinds.
     */
    public void sendRequestWithCallback(String url, String tag, boolean clearAllPendingRequest, final WeatherListener listener, RequestType requestType) {
        l request = new l(0, url, new p.b<String>() {
            @Override
            public void a(String s) {
                String cleanData = WeatherUtils.processResponse(s);
                DebugLog.logd("response: " + cleanData);
                if (listener != null) {
                    listener.onWeatherSuccess(requestType, cleanData, "");
                }
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                Log.e("VolleyError", error.toString());

                if (listener != null) {
                    // Each error class maps to a fixed code and the message is always "Network
                    // Error", so listeners tell failures apart by code only. An error of any other
                    // class produces no listener call.
                    if (error instanceof t) {
                        listener.onWeatherError(requestType, 408, "Network Error");

                    } else if (error instanceof com.a.a.l) {
                        listener.onWeatherError(requestType, 201, "Network Error");

                    } else if (error instanceof com.a.a.a_2) {
                        listener.onWeatherError(requestType, 401, "Network Error");

                    } else if (error instanceof s) {
                        listener.onWeatherError(requestType, 100, "Network Error");

                    } else if (error instanceof j) {
                        listener.onWeatherError(requestType, 102, "Network Error");

                    } else if (error instanceof m) {
                        listener.onWeatherError(requestType, 103, "Network Error");

                    }
                }
            }
        }) {
            @Override
            protected p<String> a(k response) {
                try {
                    String utf8String = new String(response.b, "UTF-8");
                    return p.a(utf8String, com.a.a.a.g.a(response));
                } catch (Exception e) {
                }
                return null;
            }
        };

        //set maximum waiting time to fetch the request
        request.a(new com.a.a.e(5000, 0, 0f));

        request.a(false);

        try {
            if (clearAllPendingRequest)
                BaseApplication.getInstance().getRequestQueue().a(tag);
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {

        }
    }

    /**
     * Like sendRequestWithCallback, but extra is handed back unchanged on success. Errors do not
     * carry it.
     */
    public void sendRequestWithCallbackAndExtra(String url, String tag, boolean clearAllPendingRequest, final WeatherListener listener, RequestType requestType, final String extra) {
        l request = new l(0, url, new p.b<String>() {
            @Override
            public void a(String s) {
                DebugLog.logd("response: " + WeatherUtils.processResponse(s));
                if (listener != null) {
                    listener.onWeatherSuccess(requestType, WeatherUtils.processResponse(s), extra);
                }
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                Log.e("VolleyError", error.toString());

                if (listener != null) {
                    if (error instanceof t) {
                        listener.onWeatherError(requestType, 408, "Network Error");

                    } else if (error instanceof com.a.a.l) {
                        listener.onWeatherError(requestType, 201, "Network Error");

                    } else if (error instanceof com.a.a.a_2) {
                        listener.onWeatherError(requestType, 401, "Network Error");

                    } else if (error instanceof s) {
                        listener.onWeatherError(requestType, 100, "Network Error");

                    } else if (error instanceof j) {
                        listener.onWeatherError(requestType, 102, "Network Error");

                    } else if (error instanceof m) {
                        listener.onWeatherError(requestType, 103, "Network Error");

                    }
                }
            }
        }) {
            @Override
            protected p<String> a(k response) {
                try {
                    String utf8String = new String(response.b, "UTF-8");
                    return p.a(utf8String, com.a.a.a.g.a(response));
                } catch (Exception e) {
                }
                return null;
            }
        };

        //set maximum waiting time to fetch the request
        request.a(new com.a.a.e(5000, 0, 0f));

        request.a(false);

        try {
            if (clearAllPendingRequest)
                BaseApplication.getInstance().getRequestQueue().a(tag);
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {

        }
    }

    /**
     * Passes the raw body without processResponse. Failure is reported as false with the error's
     * string form, which is "null" if the error itself is null.
     */
    public void sendRequestWithContext(Context context, String url, final String tag, final boolean clearAllPendingRequest, final ResponseCallback callback) {
        l request = new l(0, url, new p.b<String>() {
            @Override
            public void a(String s) {
                if (callback != null)
                    callback.onResult(true, s);
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                if (callback != null)
                    callback.onResult(false, String.valueOf(error));
            }
        }) {
            @Override
            protected p<String> a(k response) {
                try {
                    String utf8String = new String(response.b, "UTF-8");
                    return p.a(utf8String, com.a.a.a.g.a(response));
                } catch (Exception e) {
                }
                return null;
            }
        };

        // Unlike the other senders, no com.a.a.e instance is given to request.a before this.
        request.a(false);

        try {
            if (clearAllPendingRequest)
                BaseApplication.getInstance().getRequestQueue().a(tag);
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {

        }
    }
}
