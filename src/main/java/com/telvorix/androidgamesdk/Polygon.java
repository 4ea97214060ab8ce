package com.telvorix.androidgamesdk;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Class to holder a 4 sided convex polygon like a square, rotated square or
 * rectangle.
 * 
 * Essentially this is a collision specific object that uses a version of the ray
 * casting "point in polygon" algorithm to determine if a point falls within a
 * {@link Polygon}.
 * 
 * The rotated corners are kept as integer arrays of vertexes that are used in
 * the ray casting algorithm.
 * 
 */
public class Polygon {
	/**
	 * getBounds reuses this object, so every call returns the same instance and overwrites it.
	 */
	private final RectF bounds;
	private final int vertexCount;// 4 points (4-sided convex polygon
								// (quadrilateral))
	private final Matrix matrix;// translations and rotation information
	private final int[] xs;// the x coordinates of each vertex
	private final int[] ys;// the y coordinates of each vertex
	private final float[] coords;// the coordinates for matrix transform
									// operations
	
	public RectF getBounds() {
		// This starts from vertex 0 and unions the rest. For example, corners (0,0), (4,1), (3,5)
		// and (-1,3) give left -1, top 0, right 4 and bottom 5.
		bounds.set(xs[0], ys[0], xs[0], ys[0]);
		for (int i = 1; i < vertexCount; i++) {
			bounds.union(xs[i], ys[i]);
		}
		return bounds;
	}

	/**
	 * Does this polygon contain this point?
	 * 
	 * Uses the point-in-polygon ray casting algorithm.
	 * 
	 * @param x1
	 *            The x of the point to check
	 * @param y1
	 *            The y of the point to check
	 * @return is in the poly?
	 */
	public boolean contains(float x1, float y1) {
		boolean inside = false;
		for (int i = 0, j = vertexCount - 1; i < vertexCount; j = i++) {
			// One end of the edge is strictly below y1 and the other is at or above it, so ys[j] -
			// ys[i] is never zero in the division below.
			if ((ys[i] < y1 && ys[j] >= y1) || (ys[j] < y1 && ys[i] >= y1)) {
				// This is the x where the edge crosses y1. Each crossing left of x1 flips inside.
				if (xs[i] + (y1 - ys[i]) / (ys[j] - ys[i]) * (xs[j] - xs[i]) < x1) {
					inside = !inside;
				}
			}
		}
		return inside;
	}

	/**
	 * Sets the bounds and rotation of this quad-poly based on a regular Rect
	 * object.
	 * 
	 * Operates off the left/right, top/bottom
	 * 
	 * @param rect
	 *            The actual rectangle object we're based off of
	 * @param degrees
	 *            The degrees to rotate
	 */
	protected void setBox(RectF rect, float degrees) {
		if (degrees < 0) {// if angle is negative convert to the
							// equivalent positive angle
			degrees += 360;
		}
		float right = rect.right;// our bounds for this rect
		float left = rect.left;// ^^
		float top = rect.top;// /
		float bottom = rect.bottom;// /
		// The rotation is about the rect's centre, so 0 degrees leaves the corners where they are.
		matrix.setRotate(degrees, left + rect.width() / 2, top
				+ rect.height() / 2);// Creates a rotation transformation for
										// the matrix
		coords[0] = right;// Assigns our x point for this rect's top right
		coords[1] = top;// Assigns our y point for this rect's top right
		coords[2] = left;// ^ for top left
		coords[3] = top;// ^ for top left
		coords[4] = left;// ^ for bottom left
		coords[5] = bottom;// ^ for bottom left
		coords[6] = right;// ^ for bottom right
		coords[7] = bottom;// ^ for bottom right

		matrix.mapPoints(coords);// Applies our rotation transformation to these
									// points

		xs[0] = (int) coords[0]; // set the now offset x and y coordinates of
									// each point of the quad poly
		xs[1] = (int) coords[2];
		xs[2] = (int) coords[4];
		xs[3] = (int) coords[6];

		ys[0] = (int) coords[1];
		ys[1] = (int) coords[3];
		ys[2] = (int) coords[5];
		ys[3] = (int) coords[7];
	}

	/**
	 * Public constructor that builds a 4-sided convex polygon (quadrilateral)
	 * (i.e. a rectangle)
	 * 
	 * @param rect
	 *            The original/base {@link RectF}
	 * @param initialDeg
	 *            The original degrees of rotation
	 */
	public Polygon(RectF rect, float initialDeg) {
		vertexCount = 4;
		bounds = new RectF(rect);
		coords = new float[8];
		matrix = new Matrix();
		xs = new int[vertexCount];
		ys = new int[vertexCount];
		setBox(rect, initialDeg);
	}
	
	/**
	 * This recomputes the corners in place without allocating. The bounds rect is refreshed only
	 * by getBounds.
	 */
	public Polygon reuse(RectF rect, float degrees){
		setBox(rect, degrees);
		return this;
	}

}
