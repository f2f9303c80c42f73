package com.cyleto.mobile.weather.radar.widget.weather.listeners;

/**
 * What the lock-screen pages ask of the lock-screen host.
 */
public interface LockScreenActionListener {
    /**
     * A list on a page is being touched: the pager must not take the gesture.
     */
    void onInteraction();

    /**
     * The unlock bar is being touched: the swipe layout must not take the gesture.
     */
    void onUnlockBarTouch();

    /**
     * Pages only ask for the unlock here; the host carries it out.
     */
    void unlock();
}
