/*
 * Callbacks for activity lifecycle changes, plus one for screen rotation.
 */
package com.e1c.mobile;

public interface LifecycleListener {
    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onDestroy();

    void onRotate();
}
