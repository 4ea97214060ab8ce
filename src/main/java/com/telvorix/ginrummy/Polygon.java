/*
 * Tests whether a point lies inside a polygon by even-odd ray crossing. One constructor takes
 * vertex arrays directly; the other rotates a rectangle's corners about its centre to get four
 * vertices.
 */
package com.telvorix.ginrummy;

import android.graphics.Matrix;
import android.graphics.RectF;

public class Polygon {
	private final int polySides;
	private final int[] polyX;
	private final int[] polyY;

	public float[] mapPoints;

	public Polygon(int[] x, int[] y, int s) {
		polyX = x;
		polyY = y;
		polySides = s;
	}

	public Polygon(RectF objectRect, float drawAngle) {
		if (drawAngle < 0) {
			// Negative angles are moved into the 0 to 360 range first, so -30 becomes 330.
			drawAngle += 360;
		}
		float r = objectRect.right;
		float l = objectRect.left;
		float t = objectRect.top;
		float b = objectRect.bottom;

		mapPoints = new float[8];
		final Matrix m = new Matrix();
		m.setRotate(drawAngle, objectRect.width() / 2 + l, objectRect.height() / 2 + t);

		float[] polyMap = new float[] { r, t, l, t, l, b, r, b };
		m.mapPoints(polyMap);

		mapPoints = polyMap;

		// Corners are truncated to int here, while mapPoints keeps the float values.
		this.polyX = new int[] { (int) polyMap[0], (int) polyMap[2], (int) polyMap[4], (int) polyMap[6] };
		this.polyY = new int[] { (int) polyMap[1], (int) polyMap[3], (int) polyMap[5], (int) polyMap[7] };
		this.polySides = 4;
	}

	public boolean contains(float x, float y) {
		int i, j = polySides - 1;
		boolean oddTransitions = false;

		for (i = 0; i < polySides; i++) {
			// The half-open test skips horizontal edges, so the divisor below is never zero. For
			// the square 0..10 and point (5,5), only the left edge crosses at x 0, which is left
			// of 5, so the result is true.
			if ((polyY[i] < y && polyY[j] >= y || polyY[j] < y && polyY[i] >= y)) {
				if (polyX[i] + (y - polyY[i]) / (polyY[j] - polyY[i]) * (polyX[j] - polyX[i]) < x) {
					oddTransitions = !oddTransitions;
				}
			}
			j = i;
		}
		return oddTransitions;
	}
}
