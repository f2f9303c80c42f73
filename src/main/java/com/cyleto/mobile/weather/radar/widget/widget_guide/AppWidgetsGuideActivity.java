/*
 * Lists home-screen widget sizes in a two-column grid and switches to a how-to guide fragment when
 * a card or the menu action is chosen. onCreate binds the views, fills previewItems with sixteen
 * fixed entries and hands that same list to AppWidgetPreviewAdapter. It then shows or hides the
 * dark background. The activity is the adapter's click listener, so every card tap and the guide
 * menu item lead to showWidgetGuide. That method clears the back stack, pushes the guide fragment,
 * renames the toolbar and hides the guide menu item. Back reverses the title and menu change while
 * a fragment is on the stack, and a settings menu item starts AppWidgetSettingActivity.
 */
package com.cyleto.mobile.weather.radar.widget.widget_guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.AppConfig;
import com.cyleto.mobile.weather.radar.widget.format.AdLoader;
import com.cyleto.mobile.weather.radar.widget.format.FragmentNavigator;
import com.cyleto.mobile.weather.radar.widget.format.LocaleContextHelper;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.weather.AdConstants;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideActivity extends AppCompatActivity implements AppWidgetPreviewAdapter.OnPreviewClickListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.rv_app_widgets)
    RecyclerView rvAppWidgets;
    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    /**
     * Set to this activity in onCreate and used wherever a Context is passed.
     */
    private Context context;
    /**
     * Owned here and shared with the adapter by reference, so it is filled before the grid is
     * built.
     */
    private List<WidgetPreviewInfo> previewItems = new ArrayList<>();
    private AppWidgetPreviewAdapter adapter;
    /**
     * Kept from onCreateOptionsMenu. It is null until the menu is created, hence the null checks
     * before the guide item is toggled.
     */
    private Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_weather_widget);
        this.context = this;
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The list is filled before the adapter is built, so the first layout pass already sees
        // all sixteen items.
        loadWidgets();
        setupRecyclerView();
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // Reads the same preference key as the settings screen, false when absent. Only the image
        // visibility changes here.
        boolean isBackgroundEnabled = SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isBackgroundEnabled) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextHelper.applyLocale(newBase));
    }

    public void setupRecyclerView() {
        this.adapter = new AppWidgetPreviewAdapter(this.context, this.previewItems, this);
        // With two columns, the sixteen previews fill eight rows: the regular sizes take the first
        // four rows and the transparent ones the last four.
        this.rvAppWidgets.setLayoutManager(new GridLayoutManager(this.context, 2));
        this.rvAppWidgets.setAdapter(this.adapter);
    }

    private void loadWidgets() {
        // Clearing first keeps a second call from doubling the list.
        this.previewItems.clear();
        String widgetName = this.getString(R.string.lbl_widget);
        String transparentName = this.getString(R.string.lbl_transparent_widget);
        // Each label is the widget string plus the size in brackets, for example widgetName + "
        // [4x1]". The third argument is fetched from WeatherUtils.getDefaultWidgetSetting again
        // for every entry.
        this.previewItems.add(new WidgetPreviewInfo(R.drawable.widget_preview_4x1, widgetName + " [4x1]", WeatherUtils.getDefaultWidgetSetting()));
        this.previewItems.add(new WidgetPreviewInfo(R.drawable.widget_preview_4x2, widgetName + " [4x2]", WeatherUtils.getDefaultWidgetSetting()));
        this.previewItems.add(new WidgetPreviewInfo(R.drawable.widget_preview_4x3, widgetName + " [4x3]", WeatherUtils.getDefaultWidgetSetting()));
        this.previewItems.add(new WidgetPreviewInfo(R.drawable.widget_preview_4x4, widgetName + " [4x4]", WeatherUtils.getDefaultWidgetSetting()));
        this.previewItems.add(new WidgetPreviewInfo(R.drawable.widget_preview_5x1, widgetName + " [5x1]", WeatherUtils.getDefaultWidgetSetting()));
        this.previewItems.add(new WidgetPreviewInfo(R.drawable.widget_preview_5x2, widgetName + " [5x2]", WeatherUtils.getDefaultWidgetSetting()));
        this.previewItems.add(new WidgetPreviewInfo(R.drawable.widget_preview_5x3, widgetName + " [5x3]", WeatherUtils.getDefaultWidgetSetting()));
        this.previewItems.add(new WidgetPreviewInfo(R.drawable.widget_preview_5x4, widgetName + " [5x4]", WeatherUtils.getDefaultWidgetSetting()));
        // The second eight entries repeat the same sizes with the transparent-widget label and
        // drawables.
        this.previewItems.add(new WidgetPreviewInfo(R.drawable.preview_transparent_widget_4x1, transparentName + " [4x1]", WeatherUtils.getDefaultWidgetSetting()));
        this.previewItems.add(new WidgetPreviewInfo(R.drawable.preview_transparent_widget_4x2, transparentName + " [4x2]", WeatherUtils.getDefaultWidgetSetting()));
        this.previewItems.add(new WidgetPreviewInfo(R.drawable.preview_transparent_widget_4x3, transparentName + " [4x3]", WeatherUtils.getDefaultWidgetSetting()));
        this.previewItems.add(new WidgetPreviewInfo(R.drawable.preview_transparent_widget_4x4, transparentName + " [4x4]", WeatherUtils.getDefaultWidgetSetting()));
        this.previewItems.add(new WidgetPreviewInfo(R.drawable.preview_transparent_widget_5x1, transparentName + " [5x1]", WeatherUtils.getDefaultWidgetSetting()));
        this.previewItems.add(new WidgetPreviewInfo(R.drawable.preview_transparent_widget_5x2, transparentName + " [5x2]", WeatherUtils.getDefaultWidgetSetting()));
        this.previewItems.add(new WidgetPreviewInfo(R.drawable.preview_transparent_widget_5x3, transparentName + " [5x3]", WeatherUtils.getDefaultWidgetSetting()));
        this.previewItems.add(new WidgetPreviewInfo(R.drawable.preview_transparent_widget_5x4, transparentName + " [5x4]", WeatherUtils.getDefaultWidgetSetting()));
    }

    /**
     * The back stack is cleared before the guide fragment goes into fragment_container, so entries
     * left from earlier calls are dropped.
     */
    public synchronized void showWidgetGuide() {
        FragmentNavigator.clearBackStack(getSupportFragmentManager());
        FragmentNavigator.replaceFragment(AppWidgetsGuideFragment.newInstance(), true, "AppWidgetsGuideFragment", getSupportFragmentManager(), R.id.fragment_container);
        this.getSupportActionBar().setTitle(R.string.lbl_how_to_add_widget);
        // The guide item stays hidden while the guide shows, and onBackPressed shows it again. If
        // the menu does not exist yet, this step is skipped.
        if (optionsMenu != null)
            optionsMenu.findItem(R.id.action_widget_guide).setVisible(false);
    }

    private void loadAds() {
        if (AppConfig.adsEnabled) {
            AdLoader.loadAd(frAdsContainer, AdConstants.bannerAdUnitId);
        }
    }

    @Override
    public void onPreviewClick() {
        this.showWidgetGuide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on each resume, so the banner is requested again after returning from settings.
        loadAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.widget_guide_menu, menu);
        // Returning true shows the menu. Keeping the reference lets later calls hide or show the
        // guide item.
        this.optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_widget_guide) {
            showWidgetGuide();
            return true;
        } else if (id == R.id.action_widget_settings) {
            // Settings open as a separate activity, so this activity's back stack, title and menu
            // are left unchanged.
            Intent intent = new Intent(context, AppWidgetSettingActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While an entry is on the back stack, the grid state (guide item visible, grid title) is
        // restored before super pops the entry. With no entry, super closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (optionsMenu != null)
                optionsMenu.findItem(R.id.action_widget_guide).setVisible(true);
            getSupportActionBar().setTitle(R.string.lbl_app_widgets);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow is handled exactly like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
