/*
 * A RectF marked Serializable, built from its four edges through RectF's constructor.
 */
package com.telvorix.androidgamesdk;

import android.graphics.RectF;

import java.io.Serializable;

public class SerializableRectF extends RectF implements Serializable {

	public SerializableRectF(float left, float top, float right, float bottom) {
		super(left, top, right, bottom);
	}

}
