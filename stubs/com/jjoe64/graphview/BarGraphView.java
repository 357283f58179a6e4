/*
 * Replacement for the early API of the jjoe64 GraphView library's bar chart (see GraphView), with
 * the statics that the project had added to it: the bars drawn last, for hit-testing, and the
 * entries that the bars stand for.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BarGraphView extends GraphView {

	/**
	 * The bars drawn last, in drawing order: for the i-th bar, points[2][i] is its data x (the
	 * index into labelList), points[4][i] and points[5][i] its left and right edge in pixels from
	 * the edge of the value label column.
	 */
	public static float[][] points = new float[6][0];
	/** The entry that each bar stands for, at the bar's data x. */
	public static List<Map.Entry<String, String[]>> labelList = new ArrayList<Map.Entry<String, String[]>>();

	private static final int BAR_COLOUR = Color.rgb(30, 136, 229);

	public BarGraphView(Context context, String title) {
		super(context, title);
	}

	/** One bar per data point inside the shown range, centred in its slot, as high as its y. */
	@Override
	protected void drawSeries(Canvas canvas, float graphWidth, float graphHeight, double maxY) {
		float slotWidth = (float) (graphWidth / viewportSize);
		List<float[]> drawn = new ArrayList<float[]>();
		for (GraphViewSeries s : series) {
			for (GraphViewData data : s.values) {
				if (data == null || data.valueX < viewportStart || data.valueX >= viewportStart + viewportSize) {
					continue;
				}
				float barWidth = Math.min(s.style.thickness, slotWidth * 0.8f);
				float left = (float) ((data.valueX - viewportStart) * slotWidth) + (slotWidth - barWidth) / 2;
				float right = left + barWidth;
				float top = maxY > 0 ? graphHeight - (float) (data.valueY / maxY * graphHeight) : graphHeight;
				int textColour = paint.getColor();
				// Every bar gets this one colour here; the library's bars take their series
				// style's colour.
				paint.setColor(BAR_COLOUR);
				canvas.drawRect(left, top, right, graphHeight, paint);
				paint.setColor(textColour);
				String label = formatLabel(data.valueX, true);
				canvas.drawText(label == null ? "" : label, left, graphHeight + paint.getTextSize() * 1.5f, paint);
				drawn.add(new float[] { (float) data.valueX, left, right });
			}
		}
		float[][] drawnPoints = new float[6][drawn.size()];
		for (int i = 0; i < drawn.size(); i++) {
			drawnPoints[2][i] = drawn.get(i)[0];
			drawnPoints[4][i] = drawn.get(i)[1];
			drawnPoints[5][i] = drawn.get(i)[2];
		}
		points = drawnPoints;
	}
}
