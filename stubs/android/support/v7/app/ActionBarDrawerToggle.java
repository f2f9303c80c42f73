// Stand-in for the Android Support Library 27 (appcompat-v7): android.support.v7.app.ActionBarDrawerToggle.
// Ties a DrawerLayout to a Toolbar's navigation button: while the drawer indicator is enabled the
// button (and the home menu item) opens and closes the start drawer; disabled, the toolbar keeps
// its own navigation icon.
package android.support.v7.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final DrawerLayout mDrawerLayout;
    private final Toolbar mToolbar;
    private final Drawable mHomeAsUpIndicator;
    private final int mOpenDrawerContentDescRes;
    private final int mCloseDrawerContentDescRes;
    private boolean mDrawerIndicatorEnabled = true;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mDrawerLayout = drawerLayout;
        mToolbar = toolbar;
        mHomeAsUpIndicator = toolbar.getNavigationIcon();
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
        // With the indicator disabled a click here does nothing, while the library hands it to the
        // listener set with setToolbarNavigationClickListener.
        toolbar.setNavigationOnClickListener(v -> {
            if (mDrawerIndicatorEnabled) {
                toggle();
            }
        });
    }

    public void syncState() {
        if (mDrawerIndicatorEnabled) {
            mToolbar.setNavigationContentDescription(mDrawerLayout.isDrawerOpen(GravityCompat.START)
                    ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
        }
    }

    /**
     * This stub never draws the library's drawer-arrow icon, so enabling the indicator again
     * leaves the toolbar's current icon in place.
     */
    public void setDrawerIndicatorEnabled(boolean enable) {
        if (enable != mDrawerIndicatorEnabled) {
            if (!enable) {
                mToolbar.setNavigationIcon(mHomeAsUpIndicator);
                mToolbar.setNavigationContentDescription(0);
            }
            mDrawerIndicatorEnabled = enable;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && mDrawerIndicatorEnabled) {
            toggle();
            return true;
        }
        return false;
    }

    /**
     * Unlike the library, this toggle does not check the drawer lock mode, so it opens a drawer
     * that is locked closed.
     */
    private void toggle() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (mDrawerIndicatorEnabled) {
            mToolbar.setNavigationContentDescription(mCloseDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (mDrawerIndicatorEnabled) {
            mToolbar.setNavigationContentDescription(mOpenDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
