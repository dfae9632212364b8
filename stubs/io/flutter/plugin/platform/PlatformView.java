/* Stand-in for Flutter's platform view (Flutter is not rebuilt here): an Android view shown in Dart's layout. */
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();

    /**
     * Abstract here; in Flutter, this and the input-connection hooks have empty defaults.
     */
    void onFlutterViewAttached(View flutterView);

    void onFlutterViewDetached();

    void onInputConnectionLocked();

    void onInputConnectionUnlocked();
}
