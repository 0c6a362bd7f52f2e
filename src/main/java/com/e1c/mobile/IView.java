package com.e1c.mobile;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.animation.Animation;

/**
 * A view that the engine places, colours and animates in its own coordinates.
 */
public interface IView {
	void setPosition(float x, float y);

	void getPosition(PointF position);

	void setBounds(float left, float top, float right, float bottom);

	void getBounds(RectF bounds);

	void setBackgroundColor(int color);

	int getBackgroundColor();

	void setBorderColor(int color);

	int getBorderColor();

	Animation getAnimation();

	void setAnimation(Animation animation);
}
