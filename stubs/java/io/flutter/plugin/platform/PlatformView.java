// Stand-in for the Flutter engine's PlatformView: an Android view that the engine shows in the Flutter UI.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
