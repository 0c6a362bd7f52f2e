/*
 * Wraps an ActionMode.Callback so the app can use it as its own callback type. Menu events pass
 * straight through, while destruction and preparation add window bookkeeping. Two methods are
 * looked up by reflection once, in the constructor; each stays null where absent and is checked
 * before use. When the mode ends, the wrapped callback runs first, then the app's action-mode
 * state is cleared, the window callback is told, and the decor view is asked to refit its system
 * windows.
 */
package com.e1c.mobile;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Method;

public final class ActionModeWrapper implements App.IActionModeCallback2 {
    public final ActionMode.Callback callback;
    public final App app;
    public final Method fitSystemWindowsMethod;
    public final Method contentRectMethod;

    public ActionModeWrapper(App app, ActionMode.Callback callback) {
        this.app = app;
        this.callback = callback;

        Method method = null;
        try {
            // Null when View lacks this method, and every later refit step is then skipped.
            method = View.class.getMethod("requestFitSystemWindows");
        } catch (Throwable ignored) {

        }
        fitSystemWindowsMethod = method;

        method = null;
        try {
            // Found only if the wrapped callback's class has a public onGetContentRect with this
            // exact signature; otherwise onGetContentRect falls back to the view's own bounds.
            method = this.callback.getClass().getMethod("onGetContentRect", ActionMode.class, View.class, Rect.class);
        } catch (Throwable ignored) {

        }
        contentRectMethod = method;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(mode, item);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return callback.onCreateActionMode(mode, menu);
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        callback.onDestroyActionMode(mode);
        app.finishActionMode();
        app.actionMode = null;

        Window window = app.getWindow();
        boolean isDead = false;
        try {
            // Looked up by reflection; if the lookup or the call fails, isDead stays false and the
            // window callback is still notified.
            isDead = (boolean) Window.class.getMethod("isDestroyed").invoke(window);
        } catch (Throwable ignored) {

        }
        if (window.getCallback() != null && !isDead) {
            try {
                // A window callback built without onActionModeFinished throws AbstractMethodError,
                // which is swallowed so teardown still reaches the refit step.
                window.getCallback().onActionModeFinished(mode);
            } catch (AbstractMethodError e) {
            }
        }

        if (fitSystemWindowsMethod != null) {
            try {
                fitSystemWindowsMethod.invoke(window.getDecorView());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onGetContentRect(ActionMode mode, View view, Rect outRect) {
        if (contentRectMethod != null) {
            try {
                contentRectMethod.invoke(callback, mode, view, outRect);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            if (view != null) {
                // Example: a 320x48 view yields the rect (0, 0, 320, 48).
                outRect.set(0, 0, view.getWidth(), view.getHeight());
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (fitSystemWindowsMethod != null) {
            try {
                // The refit runs before the wrapped callback prepares its menu.
                fitSystemWindowsMethod.invoke(app.getWindow().getDecorView());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return callback.onPrepareActionMode(mode, menu);
    }

}
