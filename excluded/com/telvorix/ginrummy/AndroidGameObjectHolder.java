/*
 * Holds game objects at an anchor point in a list whose order is the drawing order. It draws each
 * bitmap into its object's rectangle, rotating the canvas when the object is angled, and passes
 * update ticks on to every object. Hit and overlap queries scan from the end of the list, so the
 * topmost, last-drawn object wins. An empty holder falls back to a box at xPos, yPos with its
 * width and height, which default to 100.
 */
package com.telvorix.ginrummy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;

public class AndroidGameObjectHolder implements Serializable {

	private static final long serialVersionUID = -8025814693628956117L;
	protected final ArrayList<AndroidGameObject> objectList = new ArrayList<AndroidGameObject>();
	public int xPos;
	public int yPos;
	private transient PaintFlagsDrawFilter setfil;
	private transient PaintFlagsDrawFilter remfil;
	protected int width;
	protected int height;

	public AndroidGameObjectHolder(int x, int y) {
		xPos = x;
		yPos = y;
	}

	/**
	 * The second argument is not used; the object is appended, so it draws on top of the others.
	 */
	public AndroidGameObject add(AndroidGameObject object,
			AndroidGameObject tObject) {
		objectList.add(object);
		return object;
	}

	public AndroidGameObject remove(AndroidGameObject object) {
		// Removes the first equal entry; an object that is absent leaves the list unchanged and is
		// still returned.
		objectList.remove(object);
		return object;
	}

	public void draw(Canvas canvas, AndroidBitmapManager bitmapManager) {
		for (AndroidGameObject gameObject : objectList) {
			Bitmap bitmap = bitmapManager.get(gameObject.imageResource);
			if (gameObject.getAngle() != 0f) {
				// save and restore confine the rotation to this object; the pivot is the centre of
				// the bitmap's own size measured from the rectangle's top-left.
				canvas.save();
				canvas.rotate(gameObject.getAngle(), gameObject.objectRect.left
						+ bitmap.getWidth() / 2f, gameObject.objectRect.top
						+ bitmap.getHeight() / 2f);

				canvas.drawBitmap(bitmap, null, gameObject.objectRect, null);
				if (gameObject.isHighLighted()) {
					canvas.drawRect(gameObject.objectRect,
							gameObject.getHighLightPaint());
				}
				canvas.restore();
			} else {
				canvas.drawBitmap(bitmap, null, gameObject.objectRect, null);
				if (gameObject.isHighLighted()) {
					canvas.drawRect(gameObject.objectRect,
							gameObject.getHighLightPaint());
				}
			}
		}
	}

	protected PaintFlagsDrawFilter getSetfil() {
		if (setfil == null) {
			setfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
		}
		return setfil;
	}

	protected PaintFlagsDrawFilter getRemfil() {
		if (remfil == null) {
			remfil = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);
		}
		return remfil;
	}

	public void update(long elapsedTime) {
		for (AndroidGameObject go : objectList) {
			go.update(elapsedTime);
		}
	}

	public boolean contains(int x, int y) {
		if (objectList.size() == 0) {
			// Inclusive box test: with xPos 10 and no width set, x values from 10 to 110 match.
			return x >= xPos && x <= xPos + getWidth() &&
					y >= yPos && y <= yPos + getHeight();
		}
		for (AndroidGameObject go : objectList) {
			if (go.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	public boolean contains(AndroidGameObject go) {
		// With objects, an overlap with any rectangle counts; when empty, the four corners of go
		// are tested against the fallback box.
		if (objectList.size() > 0) {
			for (int i = objectList.size() - 1; i >= 0; i--) {
				if (RectF.intersects(objectList.get(i).objectRect, go.objectRect)) {
					return true;
				}
			}
		}else{
			if (contains((int)go.objectRect.left, (int)go.objectRect.top))
				return true;
			if (contains((int)go.objectRect.right, (int)go.objectRect.top))
				return true;
			if (contains((int)go.objectRect.left, (int)go.objectRect.bottom))
				return true;
			if (contains((int)go.objectRect.right, (int)go.objectRect.bottom))
				return true;	
		}
		return false;
	}

	public AndroidGameObject touchedObject(int x, int y) {
		// Scans from the end so that the object drawn last, on top, is returned.
		for (int i = objectList.size() - 1; i >= 0; i--) {
			if (objectList.get(i).contains(x, y)) {
				return objectList.get(i);
			}
		}
		return null;
	}

	public AndroidGameObject intersects(AndroidGameObject go) {
		for (int i = objectList.size() - 1; i >= 0; i--) {
			if (RectF.intersects(objectList.get(i).objectRect, go.objectRect)) {
				return objectList.get(i);
			}
		}
		return null;
	}

	public AndroidGameObject intersects(AndroidGameObjectHolder goH) {
		// Tries goH's objects in list order and returns the first of this holder's objects that
		// overlaps one of them.
		for (AndroidGameObject go : goH.objectList) {
			AndroidGameObject Ago = intersects(go);
			if (Ago != null) {
				return Ago;
			}
		}
		return null;
	}

	public int size() {
		return objectList.size();
	}

	public void clearHighLights() {
		for (AndroidGameObject object : objectList) {
			object.setHighLight(false);
		}
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		// An unset or zero size becomes 100 and is stored, so later calls return the same value.
		if (width == 0) {
			width = 100;
		}
		return width;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		if (height == 0) {
			height = 100;
		}
		return height;
	}
}
