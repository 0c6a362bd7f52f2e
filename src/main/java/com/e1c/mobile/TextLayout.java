package com.e1c.mobile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * The text of a UIView, broken into lines as wide as the room inside the view's padding.
 */
public class TextLayout {
	private final CharSequence text;
	private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	public TextLayout(CharSequence text) {
		this.text = text;
	}

	/**
	 * Draws the text in the width × height area that starts padding pixels in from the top left;
	 * what does not fit is clipped.
	 */
	public void draw(Canvas canvas, int width, int height, int textStyle, Layout.Alignment textAlign, int padding) {
		paint.setTypeface(Typeface.defaultFromStyle(textStyle));
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(width, 0))
				.setAlignment(textAlign).build();
		canvas.save();
		canvas.clipRect(padding, padding, padding + width, padding + height);
		canvas.translate(padding, padding);
		layout.draw(canvas);
		canvas.restore();
	}
}
