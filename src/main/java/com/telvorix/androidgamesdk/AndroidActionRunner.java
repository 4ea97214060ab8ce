/*
 * Serializable callback holding deferred work; AndroidGameObject.onArrived calls run when one is
 * set.
 */
package com.telvorix.androidgamesdk;

import java.io.Serializable;

public abstract class AndroidActionRunner implements Serializable {
	public abstract void run();
}
