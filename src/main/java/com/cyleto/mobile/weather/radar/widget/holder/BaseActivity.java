/*
 * Base for the app's activities. It applies the app locale to the base context and again on each
 * configuration change, hides the soft keyboard when a touch ends outside the focused field, and
 * passes activity results to all fragments. onCreate builds a MaterialDialog and registers the
 * activity with four AdConstants notifiers for cache clearing, refresh, loading and network state.
 * onDestroy dismisses the dialogs, clears them and unregisters from the same four, so subclasses
 * must call super in both methods to keep registration balanced. The callback methods are empty
 * defaults for subclasses to override.
 */
package com.cyleto.mobile.weather.radar.widget.holder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyleto.mobile.weather.radar.widget.format.LocaleContextHelper;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.weather.AdConstants;
import com.cyleto.mobile.weather.radar.widget.weather.callback.cache.CacheClearCallback;
import com.cyleto.mobile.weather.radar.widget.weather.callback.load.LoadCallback;
import com.cyleto.mobile.weather.radar.widget.weather.callback.network.NetworkStateCallback;
import com.cyleto.mobile.weather.radar.widget.weather.callback.refresh.RefreshCallback;

import java.util.Iterator;

public abstract class BaseActivity extends AppCompatActivity implements ActivityContract, CacheClearCallback,
        RefreshCallback, LoadCallback, NetworkStateCallback {
    private MaterialDialog dialog;
    private ProgressDialog progressDialog;

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Applied again because a configuration change can bring back the system locale.
        LocaleContextHelper.applyLocale(this);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the context up front so resources resolve in the chosen locale from the first
        // lookup.
        super.attachBaseContext(LocaleContextHelper.applyLocale(context));
    }

    // Hides the soft keyboard when a touch ends outside the focused text field
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Focus is read before dispatch, so the check below only applies when a text field already
        // had focus.
        View currentFocus = getCurrentFocus();
        // The event is always dispatched first, and its result is returned no matter what the
        // keyboard handling does.
        boolean dispatchTouchEvent = super.dispatchTouchEvent(motionEvent);
        if (currentFocus instanceof EditText && getCurrentFocus() != null) {
            View focusedView = getCurrentFocus();
            int[] location = new int[2];
            focusedView.getLocationOnScreen(location);
            // Converts screen coordinates to the field's parent coordinates, e.g. a field with
            // left 20 drawn at screen x 50 and a touch at raw x 10 gives 10 + 20 - 50 = -20, which
            // is left of 20 and so outside.
            float rawX = (motionEvent.getRawX() + focusedView.getLeft()) - location[0];
            float rawY = (motionEvent.getRawY() + focusedView.getTop()) - location[1];
            // The keyboard is hidden only when a touch ends outside the field.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && (rawX < focusedView.getLeft() || rawX >= focusedView.getRight() || rawY < focusedView.getTop() || rawY > focusedView.getBottom())) {
                // Errors from the input method service are swallowed and the keyboard just stays
                // up.
                try {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
        return dispatchTouchEvent;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        createDialog();
        AdConstants.WeatherCacheClearer.register(this);
        AdConstants.WeatherRefresher.register(this);
        AdConstants.WeatherLoadNotifier.register(this);
        AdConstants.NetworkStateNotifier.register(this);
    }

    // Forwards the result to every attached fragment
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each non-null fragment gets the result before the activity's own handling in super.
        Iterator<Fragment> it = getSupportFragmentManager().getFragments().iterator();
        while (it.hasNext()) {
            Fragment fragment = it.next();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void createDialog() {
        // Created on each onCreate and released again in onDestroy.
        dialog = WeatherUtils.createDialog(this);
    }

    /**
     * Does nothing when no progress dialog exists or it is already hidden.
     */
    public void hideProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    public void dismissDialog() {
        // Dismiss errors, such as a window that is already gone, are swallowed.
        if (this.dialog != null && this.dialog.isShowing()) {
            try {
                this.dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        dismissDialog();
        // Clearing both references keeps the finished activity from holding its dialogs.
        dialog = null;
        progressDialog = null;
        // Mirrors the four registrations in onCreate; super.onDestroy runs last.
        AdConstants.WeatherCacheClearer.unregister(this);
        AdConstants.WeatherRefresher.unregister(this);
        AdConstants.WeatherLoadNotifier.unregister(this);
        AdConstants.NetworkStateNotifier.unregister(this);
        super.onDestroy();
    }

    /**
     * Returns the activity itself as a Context.
     */
    public Context getActivityContext() {
        return this;
    }

    /**
     * Called by BaseFrameView when it is built with this activity as context; empty by default.
     */
    public void onViewAttached() {
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onNetworkConnected() {
    }

    @Override
    public void onNetworkDisconnected() {
    }
}
