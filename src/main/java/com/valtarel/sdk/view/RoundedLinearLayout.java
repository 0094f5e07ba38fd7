/*
 * Linear layout that clips everything View.draw produces to a rounded rectangle with one radius
 * for both axes: the background, its own content and the children.
 */
package com.valtarel.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose background and children are clipped to a rounded rectangle.
 * cornerRadius is in pixels; call invalidate() after changing it.
 */
public class RoundedLinearLayout extends LinearLayout {

	public float cornerRadius;
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();

	public RoundedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// draw() must run even without a background, so the children are clipped too.
		setWillNotDraw(false);
	}

	@Override
	public void draw(Canvas canvas) {
		// The canvas state is saved around the clip so the clip does not leak past this view's
		// drawing.
		int saveCount = canvas.save();
		clipPath.reset();
		bounds.set(0, 0, getWidth(), getHeight());
		// A cornerRadius of 0, the default, gives a plain rectangular clip.
		clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
		canvas.clipPath(clipPath);
		// super.draw paints the background, content and children, all inside the clip.
		super.draw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
