package com.cyleto.mobile.weather.radar.widget.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A MaterialDialog that the app builds shows, and its positive button runs the app's callback. */
@RunWith(RobolectricTestRunner.class)
public class ActionLauncherTest {

    @Test
    public void autoStartDialogsPositiveButtonOpensSettingsAndCallsBack() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<DialogAction> clicks = new ArrayList<>();
        ActionLauncher.showAutoStartDialog(activity, (dialog, which) -> clicks.add(which));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R.string.lbl_auto_start_manager),
                shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[POSITIVE]", clicks.toString());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertFalse(ActionLauncher.shouldShowEnableAutoStart(activity));
    }
}
