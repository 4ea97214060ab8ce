package com.telvorix.androidgamesdk;

import android.graphics.RectF;

/**
 * The abstraction of a simple game object.
 */
public interface GameObject extends Updates {
    /**
     * @return a bitmap id corresponding to an idem in the bitmap manager.
     */
    int getBitmapId();

    /**
     * May be null. LinearUpdater skips it in that case.
     */
    RectF getClipBounds();

    SerializableRectF getBounds();

    float getAngle();

    void setAngle(float angleDegrees);

    float getTargetAngle();

    boolean isOutlined();

    void onArrived();

    float getSpeedFactor();

    float getTargetY();

    float getTargetX();

    /**
     * Velocity is per millisecond; LinearUpdater multiplies it by elapsed ms.
     */
    float getDx();

    void setDx(float dx);

    float getDy();

    void setDy(float dy);
}
