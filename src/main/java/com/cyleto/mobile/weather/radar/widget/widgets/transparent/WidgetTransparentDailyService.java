/*
 * Hands the widget host a new TransparentDailyViewsFactory for each request, built from this
 * service and the request's intent.
 */
package com.cyleto.mobile.weather.radar.widget.widgets.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetTransparentDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TransparentDailyViewsFactory(this, intent);
    }
}
