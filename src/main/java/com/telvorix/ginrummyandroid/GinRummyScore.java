/*
 * Serializable holder for two public integers, a score and a bonus.
 */
package com.telvorix.ginrummyandroid;

import java.io.Serializable;

public class GinRummyScore implements Serializable {
    public int score;
    public int bonus;
}
