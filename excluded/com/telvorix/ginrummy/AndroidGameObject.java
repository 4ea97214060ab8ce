/*
 * Moves a sprite on a float rectangle toward a destination and turns it toward a target angle over
 * time. move sets a velocity for each axis so that both axes arrive together. update advances
 * position and angle by the elapsed milliseconds and snaps to the target when it overshoots. On
 * the frame where everything settles, the optional action runner fires. Hit tests use the plain
 * rectangle when the angle is zero and a rotated polygon otherwise.
 */
package com.telvorix.ginrummy;

import android.graphics.Color;
import android.graphics.Paint;

import java.io.Serializable;

public class AndroidGameObject implements Serializable, Cloneable {

	private static final long serialVersionUID = -7440304664468703545L;

	/**
	 * Speed in pixels per millisecond along the axis with the longer distance.
	 */
	private static final float BASE_VELOCITY = .4f;
	public SerializableRectF objectRect;
	private float vx;
	private float vy;
	private float dstX;
	private float dstY;
	public int imageResource;
	private transient AndroidActionRunner androidActionRunner;
	private float angle;
	public float dstAngle;
	/**
	 * Change per millisecond in the angle that the holder passes to canvas.rotate.
	 */
	private static final float ANGLE_VELOCITY = .2f;
	private boolean highLight;
	private transient Paint highLightPaint;

	@Override
	protected AndroidGameObject clone() {
		AndroidGameObject clone;
		try {
			clone = (AndroidGameObject) super.clone();
			// super.clone shares the rectangle, so the clone gets a new one; if anything fails,
			// the result is null.
			clone.objectRect = new SerializableRectF(objectRect.left,
					objectRect.top, objectRect.right, objectRect.bottom);
			clone.dstAngle = this.dstAngle;
			clone.angle = this.angle;
			clone.dstX = this.dstX;
			clone.dstY = this.dstY;
		} catch (Exception e) {
			clone = null;
		}
		return clone;
	}

	public AndroidGameObject(int xPos, int yPos, int imageResource,
			AndroidBitmapManager bitmapManager) {
		this.imageResource = imageResource;
		// The size comes from the image's bitmap, and with no manager objectRect stays unset.
		if (bitmapManager != null) {
			int w = bitmapManager.get(imageResource).getWidth();
			int h = bitmapManager.get(imageResource).getHeight();
			objectRect = new SerializableRectF(xPos, yPos, xPos + w, yPos + h);
		}
	}

	public void move(float destinationX, float destinationY) {
		// Already at the target, so the old velocities and destination are kept.
		if (destinationX == objectRect.left && destinationY == objectRect.top) {
			return;
		}
		this.dstY = destinationY;
		this.dstX = destinationX;
		if (dstX > objectRect.left) {
			vx = BASE_VELOCITY;
		} else {
			vx = -BASE_VELOCITY;
		}
		if (dstY > objectRect.top) {
			vy = BASE_VELOCITY;
		} else {
			vy = -BASE_VELOCITY;
		}
		// Scales the shorter axis so both axes arrive together: from (0,0) to (100,50), vx is 0.4,
		// the ratio is 2 and vy is 0.2, so both take 250 ms. A zero distance divides by infinity
		// and leaves that velocity at zero.
		float yDist = Math.abs(dstY - objectRect.top);
		float xDist = Math.abs(dstX - objectRect.left);
		if (yDist > xDist) {
			vx /= getRatio(yDist, xDist);
		} else {
			vy /= getRatio(xDist, yDist);
		}
	}

	public void moveCenter(float destinationX, float destinationY) {
		move(destinationX - objectRect.width() / 2f,
				destinationY - objectRect.height() / 2f);
	}

	/**
	 * Jumps at once and makes this spot the new destination, so moveX and moveY count from it;
	 * shift moves without touching dstX and dstY.
	 */
	public void place(float left, float top) {
		objectRect.offsetTo(left, top);
		dstY = top;
		dstX = left;
	}

	public void shift(float left, float top) {
		objectRect.offsetTo(left, top);
	}

	/**
	 * Offsets from the destination rather than the current position, so repeated calls during a
	 * move add up.
	 */
	public void moveY(int y) {
		move(dstX, dstY + y);
	}

	public void moveX(int x) {
		move(dstX + x, dstY);
	}

	private float getRatio(float longerDistance, float shorterDistance) {
		float ratio = longerDistance / shorterDistance;
		return ratio;
	}

	public void update(long elapsedTime) {
		boolean changeMade = false;
		if (vx != 0f || vy != 0f) {
			changeMade = true;
			float xDistance = vx * elapsedTime;
			float yDistance = vy * elapsedTime;
			objectRect.offset(xDistance, yDistance);
			// A positive product means the edge has passed dstX in the direction of travel; for
			// example, vx 0.4, dstX 100 and left 102 give 0.8. The velocity then stops and the
			// edge snaps to the target.
			if (vx != 0f && ((objectRect.left - dstX) * vx > 0.0f)) {
				vx = 0f;
				objectRect.offsetTo(dstX, objectRect.top);
			}
			if (vy != 0f && ((objectRect.top - dstY) * vy > 0.0f)) {
				vy = 0f;
				objectRect.offsetTo(objectRect.left, dstY);
			}
		}
		if (dstAngle != angle) {
			changeMade = true;
			if (dstAngle > angle) {
				angle += elapsedTime * ANGLE_VELOCITY;
			} else if (angle > dstAngle) {
				angle -= elapsedTime * ANGLE_VELOCITY;
			}
			// Once the remaining gap is smaller than one frame's turn, the angle snaps to the
			// target, which stops it from oscillating.
			if (Math.abs(dstAngle - angle) < elapsedTime * ANGLE_VELOCITY) {
				angle = dstAngle;
			}
		}
		// changeMade requires movement in this frame, so the action fires only on the frame where
		// everything settles and not on later idle frames.
		if (changeMade && vx == 0.0f && vy == 0.0f && dstAngle == angle) {
			lastUpdate();
		}
	}

	public void lastUpdate() {
		if (androidActionRunner != null) {
			androidActionRunner.run();
		}
	}

	public boolean contains(int X, int Y) {
		return angle == 0f ? objectRect.contains(X, Y) : new Polygon(objectRect, angle)
				.contains(X, Y);
	}

	public float getAngle() {
		return angle;
	}

	public void setActionRunner(AndroidActionRunner androidActionRunner) {
		this.androidActionRunner = androidActionRunner;
	}

	public AndroidActionRunner getActionRunner() {
		return androidActionRunner;
	}

	public void setHighLight(boolean b) {
		this.highLight = b;
	}

	public boolean isHighLighted() {
		return highLight;
	}
	/**
	 * @return the highLightPaint
	 */
	public Paint getHighLightPaint() {
		// Created on first use because the field is transient and is null after deserialization.
		if(highLightPaint == null){
			highLightPaint = new Paint();
			highLightPaint.setColor(Color.BLACK);
			highLightPaint.setAlpha(100);
		}
		return highLightPaint;
	}
}
