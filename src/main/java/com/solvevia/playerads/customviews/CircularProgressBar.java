/*
 * Draws a countdown ring: a gray track circle, a yellow arc that sweeps clockwise from twelve
 * o'clock in proportion to mProgress over mMaxProgress, and the progress number centred inside.
 * Each setter stores its value and calls invalidate, so the next onDraw repaints from the fields.
 */
package com.solvevia.playerads.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The countdown ring: a track, an arc for progress of max, and the progress number in the middle. */
public class CircularProgressBar extends View {

	/**
	 * Public, and read directly by callers; writing mProgress here skips the invalidate that
	 * setProgress does, so the ring does not repaint until something else invalidates it.
	 */
	public int mProgress, mMaxProgress = 100;
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 3 dp stroke, converted to pixels by the screen density.
		float stroke = 3 * getResources().getDisplayMetrics().density;
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(stroke);
		trackPaint.setColor(Color.GRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(stroke);
		arcPaint.setColor(Color.YELLOW);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.BLACK);
	}

	public void setMaxProgress(int maxProgress) {
		mMaxProgress = maxProgress;
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on the oval's edge, so insetting by its full width keeps all of it
		// inside the view.
		float inset = trackPaint.getStrokeWidth();
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawOval(bounds, trackPaint);
		// The arc starts at -90 degrees, the top of the ring. Math.max keeps a zero or negative
		// max from dividing by zero; for example, progress 3 of 5 sweeps 216 degrees.
		canvas.drawArc(bounds, -90, 360f * mProgress / Math.max(mMaxProgress, 1), false, arcPaint);
		// The text is half the ring's height; shifting the baseline by half of descent plus ascent
		// centres the glyphs vertically.
		textPaint.setTextSize(bounds.height() / 2);
		canvas.drawText(String.valueOf(mProgress), bounds.centerX(),
				bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}
}
