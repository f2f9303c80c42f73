/*
 * Swaps the fragment shown in one container. replaceFragment either records the swap on the back
 * stack under the tag, so Back undoes it, or first empties the back stack so the new fragment
 * becomes the root.
 */
package com.cyleto.mobile.weather.radar.widget.format;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentNavigator {

    public static void replaceFragment(Fragment fragment, boolean backStackEnabled, String tag, FragmentManager fragmentManager, int fragmentContainerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(fragmentContainerId, fragment, tag);
        if (backStackEnabled)
            transaction.addToBackStack(tag);
        else
            clearBackStack(fragmentManager);
        transaction.commit();
    }

    public static void clearBackStack(FragmentManager fragmentManager) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        // Any entries still counted are dropped together: popping with a null name and INCLUSIVE
        // clears the whole stack.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
