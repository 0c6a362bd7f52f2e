/*
 * Draws text through the prepared textLayout when one is set. Otherwise it wraps the canvas and
 * hands drawing to native code.
 */
package com.e1c.mobile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

class UIText extends UIView {
	public static final Paint paint;
	static {
		// The paint is created only on API 28, and on that level create gives the view a software
		// layer that uses it.
		paint = Build.VERSION.SDK_INT == Build.VERSION_CODES.P ? new Paint() : null;
	}

	public static IView create(long nativePtr) {
		UIText result = new UIText();
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
			result.setWillNotCacheDrawing(false);
			result.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
		}
		result.nativePtr = nativePtr;
		return result;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if (textLayout != null) {
			// Padding is subtracted from both sides, so a width of 200 with padding 10 gives 180.
			int width = getWidth() - padding * 2;
			int height = getHeight() - padding * 2;
			textLayout.draw(canvas, width, height, textStyle, textAlign, padding);
		}
		else {
			GraphicsImpl g = GraphicsImpl.obtain(canvas);
			NativeOnDraw(nativePtr, g, getWidth(), getHeight());
			// The wrapper is freed after the native call returns.
			g.free();
		}
	}

	public static native void NativeOnDraw(long nativePtr, GraphicsImpl g, int w, int h);
}
