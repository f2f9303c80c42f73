package com.cyleto.mobile.weather.radar.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, where Volley replies and Rx observeOn(mainThread) arrive, in 100 ms steps of app time. */
public final class TestLooper {
    private TestLooper() {
    }

    public static void waitFor(BooleanSupplier condition) {
        waitFor("timed out", condition);
    }

    /** Runs the looper until the condition holds, then asserts it; gives up after 60 s of app time and 30 s of real time. */
    public static void waitFor(String message, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        // The loop stops only once both limits have passed. Each step also sleeps 30 ms, so 600
        // steps take at least 18 s of real time.
        for (int i = 0; !condition.getAsBoolean() && (i < 600 || System.currentTimeMillis() < end); i++) step();
        assertTrue(message, condition.getAsBoolean());
    }

    /** Runs the looper for the given seconds of app time. */
    public static void settle(double seconds) {
        // Ten steps per second: 3 s is 30 steps. Anything under 0.05 s rounds to no step.
        for (long i = Math.round(seconds * 10); i > 0; i--) step();
    }

    /** 100 ms of app time, then a short real sleep for the replies of other threads. */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // The real sleep gives other threads time to post their replies to the looper.
            Thread.sleep(30);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
