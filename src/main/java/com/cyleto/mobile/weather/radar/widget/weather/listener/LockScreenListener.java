package com.cyleto.mobile.weather.radar.widget.weather.listener;

/**
 * The lock-screen setting was switched; source tells which screen switched it.
 */
public interface LockScreenListener {
    /**
     * isLock is the setting's new state after the switch.
     */
    void onLockStateChanged(boolean isLock, String source);
}
