/*
 * Stand-in for Flutter's platform views controller (Flutter is not rebuilt here). When the Dart
 * side (played by the start and tests) asks for a platform view, it creates it through the
 * factory registered for the view type, with the creation parameters, and shows it in the
 * activity.
 */
package io.flutter.plugin.platform;

import android.app.Activity;
import android.view.ViewGroup;

public class PlatformViewsController {
    private final Activity activity;
    private final PlatformViewRegistry registry = new PlatformViewRegistry();

    public PlatformViewsController(Activity activity) {
        this.activity = activity;
    }

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    public PlatformView createForDart(String viewType, int viewId, Object creationParams) {
        // An unregistered view type throws NullPointerException here, whereas Flutter throws
        // IllegalStateException.
        PlatformView view = registry.factories.get(viewType).create(activity, viewId, creationParams);
        activity.addContentView(view.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
