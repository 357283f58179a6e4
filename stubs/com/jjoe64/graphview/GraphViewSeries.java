/*
 * Replacement for the early API of the jjoe64 GraphView library's data series (see GraphView).
 */
package com.jjoe64.graphview;

import com.jjoe64.graphview.GraphView.GraphViewData;

public class GraphViewSeries {

	public static class GraphViewStyle {
		/** Widest a bar is drawn, in pixels. */
		public int thickness = 3;
	}

	final GraphViewStyle style;
	final GraphViewData[] values;

	/**
	 * description is dropped here; the library keeps it for the chart's legend.
	 */
	public GraphViewSeries(String description, GraphViewStyle style, GraphViewData[] values) {
		this.style = style;
		this.values = values;
	}
}
