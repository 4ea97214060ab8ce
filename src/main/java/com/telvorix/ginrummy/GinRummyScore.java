/*
 * Serializable record of a score and a result, with constants for GIN, KNOCK and UNDERKNOCK.
 */
package com.telvorix.ginrummy;

import java.io.Serializable;

public class GinRummyScore implements Serializable {

	private static final long serialVersionUID = -2145981752925333985L;

	public static final int GIN = 1;
	public static final int KNOCK = 2;
	public static final int UNDERKNOCK = 3;

	public int score;
	public int result;
	
}
