/*
 * Replacement for the early API of the jjoe64 GraphView chart library, which Charts is written
 * against (the registry serves only its 4.x releases, another API). Written from what Charts does
 * with it: a chart of one or more series over a shown x range, with a 100-pixel column of value
 * labels at its left; a horizontal drag moves the range, a two-finger pinch resizes it.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain View here, whereas the library's GraphView is a LinearLayout holding separate views for
 * labels and graph.
 */
public abstract class GraphView extends View {

	public static class GraphViewData {
		final double valueX;
		final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	/** Width in pixels of the column of value labels at the chart's left. */
	protected static final float LABEL_COLUMN_WIDTH = 100;
	private static final int VALUE_LABELS = 4;

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	protected double viewportStart;
	protected double viewportSize;
	private final String title;
	private boolean scrollable;
	private boolean scalable;
	private float lastTouchX;
	private float lastSpan;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
		paint.setColor(Color.GRAY);
	}

	public void addSeries(GraphViewSeries graphViewSeries) {
		series.add(graphViewSeries);
		invalidate();
	}

	/** Shows the x range from start to start + size. */
	public void setViewPort(double start, double size) {
		viewportStart = start;
		viewportSize = size;
		invalidate();
	}

	/** The shown x range as {start, size}. */
	public double[] getViewPort() {
		return new double[] { viewportStart, viewportSize };
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setScalable(boolean scalable) {
		this.scalable = scalable;
	}

	/** The text of an x label (isValueX) or of a value label. */
	protected String formatLabel(double value, boolean isValueX) {
		return new DecimalFormat("#0.##").format(value);
	}

	/**
	 * Draws the series into an area graphWidth by graphHeight pixels whose top left is the canvas
	 * origin; maxY is drawn at the top.
	 */
	protected abstract void drawSeries(Canvas canvas, float graphWidth, float graphHeight, double maxY);

	@Override
	protected void onDraw(Canvas canvas) {
		float lineHeight = paint.getTextSize() * 1.5f;
		float titleHeight = title.length() > 0 ? lineHeight : 0;
		if (titleHeight > 0) {
			canvas.drawText(title, LABEL_COLUMN_WIDTH, paint.getTextSize(), paint);
		}
		float graphHeight = getHeight() - titleHeight - lineHeight;
		// The scale always starts at 0 here; the library's bottom is the lowest y in the data.
		double maxY = 0;
		for (GraphViewSeries s : series) {
			for (GraphViewData data : s.values) {
				if (data != null) {
					maxY = Math.max(maxY, data.valueY);
				}
			}
		}
		for (int i = 0; i <= VALUE_LABELS; i++) {
			float y = titleHeight + graphHeight * (VALUE_LABELS - i) / VALUE_LABELS;
			canvas.drawText(formatLabel(maxY * i / VALUE_LABELS, false), 0, y, paint);
		}
		canvas.save();
		canvas.translate(LABEL_COLUMN_WIDTH, titleHeight);
		drawSeries(canvas, getWidth() - LABEL_COLUMN_WIDTH, graphHeight, maxY);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scalable && event.getPointerCount() > 1) {
			float span = Math.abs(event.getX(0) - event.getX(1));
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastSpan > 0 && span > 0) {
				viewportSize = Math.max(1, viewportSize * lastSpan / span);
				invalidate();
			}
			lastSpan = span;
			return true;
		}
		lastSpan = 0;
		if (!scrollable) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			double unitsPerPixel = viewportSize / (getWidth() - LABEL_COLUMN_WIDTH);
			moveViewPortTo(viewportStart + (lastTouchX - event.getX()) * unitsPerPixel);
		}
		lastTouchX = event.getX();
		return true;
	}

	/** Moves the shown range to start, kept between the first and the last data x. */
	private void moveViewPortTo(double start) {
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			for (GraphViewData data : s.values) {
				if (data != null) {
					minX = Math.min(minX, data.valueX);
					maxX = Math.max(maxX, data.valueX);
				}
			}
		}
		// Here start can go as far as the last x itself, leaving most of the range empty; the
		// library stops where the range's end meets the last x.
		viewportStart = Math.max(minX, Math.min(maxX, start));
		invalidate();
	}
}
