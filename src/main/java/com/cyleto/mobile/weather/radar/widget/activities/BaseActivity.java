/*
 * Base activity for the app's screens: it applies the app locale to its context and again after
 * configuration changes, hides the soft keyboard when a touch ends outside a focused text field,
 * and forwards activity results to each attached fragment. A static field keeps the most recently
 * created or resumed instance for code that needs a current activity. The back key closes the
 * screen through finishOnce, whose flag blocks repeated finish calls until onStop clears it. The
 * error and weather listener methods are empty here, so subclasses override only the ones they
 * need.
 */
package com.cyleto.mobile.weather.radar.widget.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyleto.mobile.weather.radar.widget.format.LocaleContextHelper;
import com.cyleto.mobile.weather.radar.widget.network.RequestType;
import com.cyleto.mobile.weather.radar.widget.network.WeatherListener;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener, WeatherListener {
    /**
     * Set in onCreate and onResume, so it holds the instance that was most recently created or
     * resumed.
     */
    private static BaseActivity currentActivity;
    /**
     * Guard for finishOnce. It is true after the first finish and cleared again in onStop.
     */
    private boolean finishing = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleContextHelper.applyLocale(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextHelper.applyLocale(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch, so the check below runs only when a text field had focus
        // as the touch arrived.
        View currentFocus = getCurrentFocus();
        boolean handled = super.dispatchTouchEvent(ev);

        if (currentFocus instanceof EditText && getCurrentFocus() != null) {
            View focusedView = getCurrentFocus();
            int location[] = new int[2];
            focusedView.getLocationOnScreen(location);
            // Converts the raw screen point into the coordinate frame of the focused view's
            // parent, which its left, right, top and bottom use. For a view at screen x 100 with
            // left 20, a raw x of 50 gives 50 + 20 - 100 = -30. That is left of 20, so the touch
            // counts as outside.
            float x = ev.getRawX() + focusedView.getLeft() - location[0];
            float y = ev.getRawY() + focusedView.getTop() - location[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < focusedView.getLeft() || x >= focusedView.getRight()
                    || y < focusedView.getTop() || y > focusedView.getBottom())) {
                // Any failure while hiding the keyboard is ignored, and the touch result is still
                // returned.
                try {
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state is not passed on, so the superclass restores nothing from it.
        super.onCreate(null);
        currentActivity = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Each non-null fragment gets the result before the superclass does. Any exception
            // thrown in the loop is dropped.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag lets finishOnce finish this screen again if it returns after being
        // stopped.
        finishing = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the screen through finishOnce, and the key is not passed on to the
            // superclass.
            case KeyEvent.KEYCODE_BACK:
                finishOnce();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    protected synchronized void finishOnce() {
        if (!finishing) {
            finishing = true;
            super.finish();
        }
    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onWeatherError(RequestType type, int errCode, String errMsg) {
    }

    @Override
    public void onWeatherSuccess(RequestType type, String response, String tag) {
    }
}
