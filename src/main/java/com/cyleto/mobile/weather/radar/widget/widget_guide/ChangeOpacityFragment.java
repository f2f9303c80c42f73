/*
 * Lets the user pick the opacity of the transparent widget background with a seek bar, previewing
 * it live on an image and saving only when Apply is pressed. onCreateView binds the views and
 * loads the stored opacity into both the bar and the preview. onViewCreated then attaches the bar
 * listener and shows or hides the dark background image from a shared preference. onApply writes
 * the bar value back as a fraction and refreshes the widgets.
 */
package com.cyleto.mobile.weather.radar.widget.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.cyleto.mobile.weather.radar.widget.format.WeatherUtils;
import com.cyleto.mobile.weather.radar.widget.widgets.WidgetSettings;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

public class ChangeOpacityFragment extends Fragment {

    @BindView(R.id.iv_background)
    ImageView ivBackground;
    @BindView(R.id.iv_background_preview)
    ImageView ivBackgroundPreview;
    @BindView(R.id.seek_bar_opacity)
    AppCompatSeekBar seekBarOpacity;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    private Context context;

    Unbinder unbinder;

    public static ChangeOpacityFragment newInstance(){
        Bundle args = new Bundle();
        ChangeOpacityFragment fragment = new ChangeOpacityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_widget_opacity, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // The stored opacity is a fraction; multiplied by 100 and truncated it gives the bar
        // position, so 0.75 becomes 75 and 0.756 also becomes 75. This runs before the listener is
        // attached, so the preview alpha is set directly on the next line.
        seekBarOpacity.setProgress((int) (WidgetSettings.getTransparentWidgetOpacity(context) * 100));
        ivBackgroundPreview.setAlpha(WidgetSettings.getTransparentWidgetOpacity(context));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Change opacity
        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromTouch) {
                // The bar is read instead of the progress argument. 40 gives alpha 0.4. This only
                // changes the preview; nothing is saved here.
                ivBackgroundPreview.setAlpha(seekBarOpacity.getProgress() / 100.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // The preference defaults to false, so when the key was never written the dark image is
        // hidden.
        if (!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_apply)
    void onApply() {
        // Progress 75 is saved as 0.75. The widgets are then redrawn so they pick up the new
        // value, and a toast confirms it.
        WidgetSettings.setTransparentWidgetOpacity(context, seekBarOpacity.getProgress() / 100.0f);
        WeatherUtils.refreshWidgets(context);

        UtilsLib.showToast(context, context.getString(R.string.msg_set_opacity_successfully));
    }

    @OnClick(R.id.rl_container)
    void fakeClick(){

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null, so updateDarkBackground must not be called until
        // the view is created again.
        unbinder.unbind();
    }
}
