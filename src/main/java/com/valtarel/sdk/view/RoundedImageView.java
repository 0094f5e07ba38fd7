/*
 * Image view that clips what it draws to a rounded rectangle covering its current size. The radii
 * set through setCornerRadius both start at 0, which gives a plain rectangular clip.
 */
package com.valtarel.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content is clipped to a rounded rectangle with the given x and y corner radii.
 */
public class RoundedImageView extends ImageView {

	private float radiusX;
	private float radiusY;
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCornerRadius(float radiusX, float radiusY) {
		this.radiusX = radiusX;
		this.radiusY = radiusY;
		// Redraws so the new radii take effect right away.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The clip is pushed onto a saved canvas state and popped after drawing, so it does not
		// carry over to later drawing.
		int saveCount = canvas.save();
		// The path and rect are reused and rebuilt on every draw, so the clip follows size changes
		// without new allocations.
		clipPath.reset();
		bounds.set(0, 0, getWidth(), getHeight());
		clipPath.addRoundRect(bounds, radiusX, radiusY, Path.Direction.CW);
		canvas.clipPath(clipPath);
		// Only the view's content is clipped. The background is drawn by View.draw before onDraw,
		// so it is not clipped.
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
