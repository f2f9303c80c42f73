/*
 * Shows one step of the widget guide: a description and an image. newInstance stores the
 * WidgetGuide as a parcelable argument, onCreate reads it back into guide, and onViewCreated sets
 * the text and loads the drawable through Glide. Because the guide travels in the arguments, the
 * page can be rebuilt when the pager adapter destroys and restores it.
 */
package com.cyleto.mobile.weather.radar.widget.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.utility.DebugLog;

public class PagerWidgetGuideItem extends Fragment {

    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;

    private WidgetGuide guide;

    Unbinder unbinder;

    public static PagerWidgetGuideItem newInstance(WidgetGuide guide) {
        Bundle args = new Bundle();
        // This key must match the one read in onCreate.
        args.putParcelable("widgetGuide", guide);
        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            guide = getArguments().getParcelable("widgetGuide");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // guide is only set when arguments exist; pages built through newInstance always have
        // them.
        tvStepDescription.setText(guide.description);
        loadImage(getContext(), guide.iconResId, ivStepOfGuide);
    }

    public void loadImage(Context context, int resourceId, ImageView imageView) {
        try {
            // The same resource is both the image and its placeholder, so the step picture shows
            // while the request runs. centerCrop fills the view and crops the edges if the aspect
            // ratios differ. Any exception from the request is logged, and the view is left as it
            // was.
            Glide.with(context)
                    .load(resourceId)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(resourceId)
                            .priority(Priority.IMMEDIATE))
                    .into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
