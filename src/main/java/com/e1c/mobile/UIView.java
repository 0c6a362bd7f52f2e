package com.e1c.mobile;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * The engine's view: placed in its parent at the bounds it keeps, with a background colour, a
 * one-pixel border and, for text, a text layout.
 */
public class UIView extends ViewGroup implements IView {
	public long nativePtr;
	public TextLayout textLayout;
	public int textStyle;
	public Layout.Alignment textAlign = Layout.Alignment.ALIGN_NORMAL;
	public int padding;
	private final RectF bounds = new RectF();
	private final Paint borderPaint = new Paint();
	private int borderColor;

	public UIView() {
		super(App.sActivity);
		setWillNotDraw(false);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void detachNative() {
		nativePtr = 0;
	}

	/**
	 * Moves the view, keeping its size.
	 */
	@Override
	public void setPosition(float x, float y) {
		setBounds(x, y, x + bounds.width(), y + bounds.height());
	}

	@Override
	public void getPosition(PointF position) {
		position.set(bounds.left, bounds.top);
	}

	@Override
	public void setBounds(float left, float top, float right, float bottom) {
		bounds.set(left, top, right, bottom);
		layout(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
	}

	@Override
	public void getBounds(RectF bounds) {
		bounds.set(this.bounds);
	}

	/**
	 * The parent draws a view's animation, so it is redrawn for the animation to start.
	 */
	@Override
	public void setAnimation(Animation animation) {
		super.setAnimation(animation);
		if (getParent() instanceof View)
			((View) getParent()).invalidate();
	}

	@Override
	public int getBackgroundColor() {
		Drawable background = getBackground();
		return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
	}

	@Override
	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	@Override
	public int getBorderColor() {
		return borderColor;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int index = getChildCount() - 1; index >= 0; index--) {
			View child = getChildAt(index);
			if (child instanceof UIView) {
				RectF childBounds = ((UIView) child).bounds;
				child.layout(Math.round(childBounds.left), Math.round(childBounds.top),
						Math.round(childBounds.right), Math.round(childBounds.bottom));
			}
		}
	}

	/**
	 * The border is drawn over the children, so that none covers it.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (Color.alpha(borderColor) != 0) {
			borderPaint.setColor(borderColor);
			canvas.drawRect(0.5f, 0.5f, getWidth() - 0.5f, getHeight() - 0.5f, borderPaint);
		}
	}

	public static native void NativeOnAnimationEnd(long nativeHandle, boolean finished);
}
