/*
 * Plain data holder for one pie slice: label, percent, colour, count.
 */
package com.telvorix.ginrummy;

public class PieItem {
	public String label;
	public float percent;
	public int color;
	public int count;
}
