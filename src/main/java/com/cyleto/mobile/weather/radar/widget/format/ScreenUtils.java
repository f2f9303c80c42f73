package com.cyleto.mobile.weather.radar.widget.format;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * Helper method to get screen width
     * @param context App context
     * @return Screen width
     */
    public static int getScreenWidth(Context context) {
        // A null context gives width 0, so callers must handle zero.
        if (context == null) return 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // The width is in pixels for the display's current orientation.
        return displayMetrics.widthPixels;
    }

}
