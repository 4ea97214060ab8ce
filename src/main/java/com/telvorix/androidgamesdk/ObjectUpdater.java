package com.telvorix.androidgamesdk;

import android.graphics.RectF;

import java.io.Serializable;

/**
 * ObjectUpdater Class
 * Base class for {@link Updates} implementations that work on a
 * {@link GameObject} and need a reusable bounds rect.
 */
public abstract class ObjectUpdater implements Updates, Serializable {
	/**
	 * This stays null when the no-argument constructor is used.
	 */
	protected GameObject gameObject;
	private transient RectF bounds = new RectF();
	
	/**
	 * The bounds rect is transient, so it is recreated after deserialization.
	 */
	protected RectF getBounds(){
		// After deserialization the transient field is null, so it is recreated on first use.
		if(bounds == null){
			bounds = new RectF();
		}
		return bounds;
	}
	
	/**
	 * Default Non-Param Constructor
	 */
	public ObjectUpdater(){}
	

	/**
	 * Standard Constructor
	 * @param gameObject The game object
	 */
	public ObjectUpdater(GameObject gameObject) {
		this.gameObject = gameObject;
	}
	
}
