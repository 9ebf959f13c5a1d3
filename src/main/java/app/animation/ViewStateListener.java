/*
 * Callback pair that receives the typed view when it exits and when it enters.
 */
package app.animation;

import android.view.View;

public interface ViewStateListener<T extends View> {

  void onExit(T view);

  void onEnter(T view);
}
