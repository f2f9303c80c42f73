/*
 * Handles the broadcasts it is registered for (BootUpReceiver registers screen on, screen off and
 * user present) by requesting voice-call audio focus and acting on the focus callbacks. A full
 * loss, a duckable loss or a gain starts LockScreenService when saved addresses exist; on Android
 * O and later it starts as a foreground service. A plain transient loss checks the audio mode 100
 * ms later and stops the lock screen during ringing or a call. When the lock-screen setting is
 * off, the broadcast stops the lock screen instead. onReceive must set audioManager before
 * requestFocus reads it.
 */
package com.cyleto.mobile.weather.radar.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.cyleto.mobile.weather.radar.widget.database.ApplicationModules;
import com.cyleto.mobile.weather.radar.widget.database.PreferenceHelper;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.service.LockScreenService;
import com.utility.DebugLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LockScreenReceiver extends BroadcastReceiver {
    private AudioManager audioManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PreferenceHelper.isLockScreenEnable(context)) {
            String action = intent.getAction();
            DebugLog.loge("action: " + action);
            // The manager is stored per broadcast; startLockScreenService clears it after one use,
            // so handleAudioMode gets its own.
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The application context goes to the focus listener, which keeps it and may be called
            // after this broadcast has been handled.
            this.requestFocus(context.getApplicationContext(), action);
        } else {
            WeatherUtils.stopLockScreen(context);
        }
    }

    private void startLockScreenService(Context context, String action) {
        if (context == null) return;
        try {
            DebugLog.loge("");
            Intent intent = new Intent(context, LockScreenService.class);
            // With no saved address the service is not started, but the focus request below still
            // runs.
            if (!ApplicationModules.getAddressList(context).isEmpty()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(intent);
                } else {
                    context.startForegroundService(intent);
                }
            }

            // Only the first focus callback after a broadcast makes this extra request without a
            // listener, because the field is set to null right after it.
            if (audioManager != null) {
                audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
                audioManager = null;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Needs the audioManager field set by onReceive first; if the field is null, this call throws.
     */
    public void requestFocus(Context context, final String action) {
        AudioManager.OnAudioFocusChangeListener audioChangeListener = focusChange -> LockScreenReceiver.this.onFocusChanged(context, action, focusChange);
        audioManager.requestAudioFocus(audioChangeListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Focus changes other than these four are ignored.
     */
    private void onFocusChanged(final Context context, final String action, int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            startLockScreenService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Each transient loss creates a single-thread executor that ends after its one task.
            ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
            executorService.schedule(() -> LockScreenReceiver.this.handleAudioMode(context), 100, TimeUnit.MILLISECONDS);
            // By default, shutdown still lets the already scheduled delayed task run, and the
            // thread ends after that task.
            executorService.shutdown();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            startLockScreenService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            startLockScreenService(context, action);
        }
    }

    /**
     * Gets a fresh manager because the field may already be null when this delayed task runs.
     */
    private void handleAudioMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        DebugLog.loge("onAudioFocusChange defer mode = " + audioManager.getMode());
        // Ringing or an active call stops the lock screen; normal and other modes leave it alone.
        switch (audioManager.getMode()) {
            case AudioManager.MODE_RINGTONE:
            case AudioManager.MODE_IN_CALL:
                WeatherUtils.stopLockScreen(context);
        }
    }
}
