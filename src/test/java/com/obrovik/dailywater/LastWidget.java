package com.obrovik.dailywater;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Keeps what the app last sent to all its widgets, which Robolectric's own shadow drops. */
@Implements(AppWidgetManager.class)
public class LastWidget extends ShadowAppWidgetManager {

    static RemoteViews views;

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews remoteViews) {
        views = remoteViews;
    }

    /** The widget as the home screen would show it. */
    static FrameLayout shown() {
        FrameLayout host = new FrameLayout(RuntimeEnvironment.getApplication());
        host.addView(views.apply(RuntimeEnvironment.getApplication(), host));
        return host;
    }
}
