/*
 * Queued game action with an Integer id and an optional delay in milliseconds, which
 * AndroidGame.update counts down before handling it.
 */
package com.telvorix.androidgamesdk;

import java.io.Serializable;

public class AndroidGameAction implements Serializable{

	public long delay = 0;

	public AndroidGameAction(Integer id){this.actionId = id;}
	
	public AndroidGameAction(Integer id, long delay) 
	{
		this(id);
		this.delay = delay;
	}

	public Integer actionId; 
}
