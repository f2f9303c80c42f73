// Stand-in for the maker's com.cyleto.mobile.lib.LibInitializer (written from its caller): starts the
// library for this launch of the app, counting the launch for BaseLib's rate dialog.
package com.cyleto.mobile.lib;

import android.content.Context;

import com.utility.SharedPreference;

public class LibInitializer {

    public static void init(Context context) {
        int launches = SharedPreference.getInt(context, BaseLib.KEY_LAUNCH_COUNT, 0);
        SharedPreference.setInt(context, BaseLib.KEY_LAUNCH_COUNT, launches + 1);
    }
}
