/*
 * Hosts at most one ad view as a child, centres it within this view on each layout, and forwards
 * app start, stop, rotate and destroy events to native code. create registers the view as a
 * lifecycle listener, and detachNative unregisters it and removes the child, so these two calls
 * bracket its lifetime.
 */
package com.e1c.mobile;

import android.view.Display;
import android.view.View;
import android.view.WindowManager;

class UIAdView extends UIView implements LifecycleListener {

	public View adView;
	
	public static IView create(long nativePtr) {
		UIAdView view = new UIAdView();
		view.nativePtr = nativePtr;
		// Keeps focus from reaching the ad's descendants.
		view.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		App.sActivity.addLifecycleListener(view);
		return view;
	}

	/**
	 * Measures the ad to at most the display width with unconstrained height, then centres it in a
	 * areaWidth × areaHeight area, clamped to 0. For example, areaWidth 1080 and width 320 give px 380.
	 */
	private void layoutAdView(int areaWidth, int areaHeight) {
		if (adView != null) {
			WindowManager wm = App.sActivity.getWindowManager();
			Display d = wm.getDefaultDisplay();
			int width = d.getWidth();
			int height = d.getHeight();
			adView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
			int w = adView.getMeasuredWidth();
			int h = adView.getMeasuredHeight();
			int px = Math.max(0, (areaWidth - w) / 2);
			int py = Math.max(0, (areaHeight - h) / 2);
			adView.layout(px, py, px + w, py + h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The child's position comes only from layoutAdView. The edge arguments passed in are not
		// used.
		layoutAdView(getWidth(), getHeight());
	}

	@Override
	public final void detachNative() {
		App.sActivity.removeLifecycleListener(this);
		if (adView != null) {
			removeView(adView);
			adView = null;
		}
		// The listener is removed and the child dropped before the superclass detach runs.
		super.detachNative();
	}

	@Override
	public final void onDestroy() {
		NativeOnAppDestroy(nativePtr);
		// Drops the reference without removing the child view.
		adView = null;
	}

	@Override
	public final void onPause() {
	}

	@Override
	public final void onResume() {
	}

	@Override
	public final void onRotate() {
		NativeOnAppRotate(nativePtr);
	}

	@Override
	public final void onStart() {
		NativeOnAppStart(nativePtr);
	}

	@Override
	public final void onStop() {
		NativeOnAppStop(nativePtr);
	}

	public void setAdView(View value) {
		// Setting the same view again does nothing. Passing null removes the current child and
		// leaves none.
		if (adView != value)
		{
			if (adView != null)
			{
				removeView(adView);
				adView = null;
			}
			adView = value;
			if (value != null)
				addView(value);
		}
	}

	public static native void NativeOnAppDestroy(long nativePtr);
	public static native void NativeOnAppRotate(long nativePtr);
	public static native void NativeOnAppStart(long nativePtr);
	public static native void NativeOnAppStop(long nativePtr);
}
