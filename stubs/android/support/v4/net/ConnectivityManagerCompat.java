// Stand-in for the Android Support Library 27 (support-compat): android.support.v4.net.ConnectivityManagerCompat.
// Called at run time by the served android-job library.
package android.support.v4.net;

import android.net.ConnectivityManager;

public final class ConnectivityManagerCompat {
    private ConnectivityManagerCompat() {
    }

    public static boolean isActiveNetworkMetered(ConnectivityManager cm) {
        return cm.isActiveNetworkMetered();
    }
}
