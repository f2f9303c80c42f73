package com.cyleto.mobile.weather.radar.widget.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.c.a.c_2;
import com.c.a.g.e;
import com.c.a.g_2;
import com.cyleto.mobile.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.utility.DebugLog;

/**
 * A single pager page showing one WidgetGuide's text and image, passed in through the arguments as
 * a Parcelable.
 */
public class PagerWidgetGuideItem extends i {

    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;

    private WidgetGuide guide;

    Unbinder unbinder;

    public static PagerWidgetGuideItem newInstance(WidgetGuide guide) {
        Bundle args = new Bundle();
        // This key must match the one read back in the override below.
        args.putParcelable("widgetGuide", guide);
        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.g(args);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Without arguments, guide stays null, and the view setup below throws on
        // guide.description.
        if (i() != null) {
            guide = i().getParcelable("widgetGuide");
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        tvStepDescription.setText(guide.description);
        loadImage(k(), guide.iconResId, ivStepOfGuide);
    }

    public void loadImage(Context context, int resourceId, ImageView imageView) {
        // Any exception from the image loading chain is logged and swallowed, leaving the view
        // without an image.
        try {
            c_2.b(context)
                    .a(resourceId)
                    .a(new e()
                            .h()
                            .a(resourceId)
                            .a(g_2.IMMEDIATE))
                    .a(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void g() {
        super.g();
        // A second unbind on the same binding throws IllegalStateException.
        unbinder.unbind();
    }
}
