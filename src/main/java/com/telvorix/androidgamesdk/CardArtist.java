/*
 * Draws cards exactly as BaseObjectArtist does, adding no behavior of its own.
 */
package com.telvorix.androidgamesdk;

public class CardArtist extends BaseObjectArtist {
    public CardArtist(GameObject object) {
        super(object);
    }
}
