package com.e1c.mobile;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * The canvas that the engine paints on, pooled: obtain takes a free instance, free returns it.
 */
public final class GraphicsImpl {
	public static final List<GraphicsImpl> cache = new ArrayList<>();
	public Canvas canvas;

	public static GraphicsImpl obtain(Canvas canvas) {
		GraphicsImpl g;
		synchronized (cache) {
			g = cache.isEmpty() ? new GraphicsImpl() : cache.remove(cache.size() - 1);
		}
		g.canvas = canvas;
		return g;
	}

	public void free() {
		canvas = null;
		synchronized (cache) {
			cache.add(this);
		}
	}
}
