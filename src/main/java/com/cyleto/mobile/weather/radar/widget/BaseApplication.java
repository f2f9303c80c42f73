/*
 * Application subclass that keeps a static reference to itself, builds one shared Volley request
 * queue on demand, and tracks whether the main screen is paused through static flags. On process
 * start, onCreate stores the instance and first checks whether the app is being replaced, killing
 * the process if so. Otherwise it registers the job creator, sets the preference mode, resets and
 * re-initializes the news overlay, re-registers the clock receiver, and on older Android versions
 * may start the ongoing notification.
 */
package com.cyleto.mobile.weather.radar.widget;

import android.os.Build;
import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evernote.android.job.JobManager;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.AlarmScheduler;
import com.cyleto.mobile.weather.radar.widget.job.AppJobCreator;
import com.cyleto.mobile.weather.radar.widget.news.NewsOverlayHelper;
import com.cyleto.mobile.weather.radar.widget.widgets.WidgetProviderBase;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class BaseApplication extends MultiDexApplication {
    /**
     * Static and unsynchronized; only pause() and resume() change it. Until MainActivity first
     * resumes, no activity is visible.
     */
    private static boolean paused = true;

    /**
     * True while MainActivity exists (between its onCreate and onDestroy).
     */
    public static boolean IS_MAIN_ACTIVITY;

    public static final String TAG = "BaseApplication";

    public static boolean isPaused() {
        return paused;
    }

    public static void pause() {
        BaseApplication.paused = true;
    }

    public static void resume() {
        BaseApplication.paused = false;
    }

    /**
     * Created on the first getRequestQueue call from the application context, then reused for
     * every later request; the lazy check is not synchronized.
     */
    private RequestQueue requestQueue;

    private static BaseApplication instance;

    public static boolean debugEnabled;

    public BaseApplication() {
    }

    /**
     * Normally returns the object that onCreate stored; only if called before that does it
     * construct a new BaseApplication here.
     */
    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries some tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the replacement check, so getInstance returns this object even on the path
        // that kills the process.
        instance = this;
        if (isBeingReplaced()) {
            return;
        }
        JobManager.create(this).addJobCreator(new AppJobCreator());

        SharedPreference.setPreferenceMode(this, SharedPreference.PreferenceMode.MODE_PRIVATE);

        NewsOverlayHelper.reset(this);
        NewsOverlayHelper.init(this);
        // Each of these pairs clears earlier state first and then sets it up again.
        WidgetProviderBase.unregisterClockReceiver(this);
        WidgetProviderBase.registerClockReceiver(this);

        // notification
        boolean isShowNotification = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        // Runs only below Android O (API 26), and only if the preference is on; on O and later
        // this path starts nothing.
        if (isShowNotification && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            AlarmScheduler.startOngoingNotification(this);

    }

    /**
     * check if application is replacing by another
     *
     * @return true if it is replacing, false otherwise
     */
    private boolean isBeingReplaced() {
        // A null Resources is taken as the sign of replacement; the process is killed, so none of
        // onCreate's later setup runs.
        if (getResources() == null) {
            DebugLog.loge("app is replacing...kill");
            Process.killProcess(Process.myPid());
            return true;
        }
        return false;
    }
}
