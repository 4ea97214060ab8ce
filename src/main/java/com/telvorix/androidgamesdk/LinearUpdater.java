/*
 * Moves a game object by its per-millisecond velocity until it passes its target position, then
 * snaps it to that target; it also turns the object toward its target angle at its speed factor.
 * Each update returns the area to redraw: the rotated footprint before and after the change plus
 * the object's clip bounds, or null if nothing changed. After a change, once velocity is zero and
 * the angle is within a degree of the target, the object is told it has arrived.
 */
package com.telvorix.androidgamesdk;

import android.graphics.RectF;

/**
 * Translates and rotates an object.
 */
public class LinearUpdater extends ObjectUpdater {

    private transient Polygon polygon;

    /**
     * There is not enough info to set the gameObject
     * The object must set it self when the updater is passed in.
     */
    public LinearUpdater() {
    }

    /* Used by the object as a helper. */
    public LinearUpdater(GameObject gameObject) {
        super(gameObject);
    }

    private void notifyArrived() {
        gameObject.onArrived();
    }

    @Override
    public RectF update(long msElapsed, AndroidGameObjectHolder holder) {
        RectF updateBounds = getBounds();
        updateBounds.setEmpty();

        float dx = gameObject.getDx();
        float dy = gameObject.getDy();
        boolean update = false;
        if (dx != 0 || dy != 0) {
            float x = dx * msElapsed;
            float y = dy * msElapsed;
            SerializableRectF objectBounds = gameObject.getBounds();
            // The old rotated footprint goes in before the move, so the spot the object leaves is
            // also redrawn.
            updateBounds.union(getPolygon(gameObject.getAngle(), objectBounds).getBounds());
            objectBounds.offset(x, y);
            if (dx != 0) {
                float targetLeft = gameObject.getTargetX();
                // The product is positive only once the object has passed the target in its
                // direction of travel. Example: left 95, target 100, dx 0.1 and 100 ms move it to
                // 105; (105 - 100) * 0.1 > 0, so dx becomes 0 and left snaps to 100.
                if ((objectBounds.left - targetLeft) * dx > 0) {
                    gameObject.setDx(0);
                    objectBounds.offsetTo(targetLeft, objectBounds.top);
                }
            }
            if (dy != 0) {
                float targetTop = gameObject.getTargetY();
                if ((objectBounds.top - targetTop) * dy > 0) {
                    gameObject.setDy(0);
                    objectBounds.offsetTo(objectBounds.left, targetTop);
                }
            }
            update = true;
        }

        float targetAngle = gameObject.getTargetAngle();
        float angle = gameObject.getAngle();
        float delta = targetAngle - angle;
        // Casting to int ignores gaps under one degree. Example: angle 0, target 90, speed factor
        // 0.5 and 16 ms give a step of 8, so the angle becomes 8; once the remaining gap is below
        // the step, the angle is set to the target exactly.
        if ((int) Math.abs(delta) > 0) {
            updateBounds.union(getPolygon(angle, gameObject.getBounds()).getBounds());
            update = true;
            float factor = gameObject.getSpeedFactor() * msElapsed;
            // if this is a tween style angle change, do that.
            if (targetAngle > angle) {
                gameObject.setAngle(angle + factor);
            } else if (angle > targetAngle) {
                gameObject.setAngle(angle - factor);
            }
            if (Math.abs(delta) < factor) {
                gameObject.setAngle(targetAngle);
            }
        }

        // A frame with zero velocity and less than a degree left to turn changes nothing, so this
        // fires only on the frame that completes the motion.
        if (update) {
            if (gameObject.getDx() == 0 && gameObject.getDy() == 0) {
                if (Math.abs(gameObject.getTargetAngle() - gameObject.getAngle()) < 1) {
                    // we have arrived at our destination.
                    notifyArrived();
                }
            }

			/* Calculate the invalid region and invalidate it. */
            updateBounds.union(getPolygon(gameObject.getAngle(), gameObject.getBounds()).getBounds());

            RectF clipBounds = gameObject.getClipBounds();
            if (clipBounds != null) {
                updateBounds.union(clipBounds);
            }
        } else {
            return null;
        }

        return updateBounds;
    }

    protected Polygon getPolygon(float angle, SerializableRectF bounds) {
        if (polygon == null) {
            // After the first call, the cached Polygon is given the new rect and angle through
            // reuse instead of a new one being built; being transient, it is rebuilt after
            // deserialization.
            polygon = new Polygon(bounds, angle);
            return polygon;
        }
        return polygon.reuse(bounds, angle);
    }
}
