/*
 * Runs the app's first-run path under Robolectric against the local test gateway and records what
 * a user would see. The single test builds the launcher's settings activity and runs the main
 * looper. It can then press Done and build the home activity from the intent that Done recorded.
 * Finally it prints the visible texts and renders the window, and any dialog still showing, to PNG
 * files. Two system properties choose the place the IP lookup answers with and whether Done is
 * pressed.
 */
package com.cyleto.mobile.weather.radar.widget;

import static com.cyleto.mobile.weather.radar.widget.TestLooper.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.activities.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): runs the app from its launcher activity with the gateway stand-in, prints the
 * texts on screen and writes target/start-*.png. -Dstart.done=true presses Done and shows the home
 * screen; -Dstart.place=Paris picks the gazetteer place the IP lookup answers with.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        // This must run before any activity is built, so that the host URLs the app reads from
        // system properties already point at the local gateway; the place defaults to London.
        TestGateway.start(System.getProperty("start.place", "London"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(SettingActivity.class, launcher).setup().get();
        // Three seconds of app time, which is 30 looper steps of 100 ms, give the gateway's
        // replies time to arrive before anything is captured.
        settle(3);
        if (Boolean.getBoolean("start.done")) {
            screen.findViewById(R.id.tvDone).performClick();
            // Robolectric records a started activity but does not launch it, so the home screen is
            // built by hand from that recorded intent.
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            settle(12);
        }
        show(screen.getWindow().getDecorView(), "screen");
        // Only the most recently created dialog is examined, and only when it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show(dialog.getWindow().getDecorView(), "dialog");
        }
        TestGateway.stop();
    }

    private static void show(View root, String name) throws Exception {
        System.out.println("--- " + name + " ---");
        printTexts(root);
        // A view that was never laid out has a width or height of 0, and createBitmap rejects
        // that, so each side is kept at 1 pixel or more.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist,
        // or FileOutputStream throws.
        File png = new File("target", "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- written " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Hidden views and views lying fully outside the visible area end the recursion here, so
        // none of their children are printed either.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
