/*
 * Playing card object whose index is split into a suit (index / 13) and a rank from 1 to 13 (index
 * % 13 + 1). For example, index 27 gives suit 2 and rank 2. An index of -1 sets both to -1.
 * Drawing is handled by a CardArtist.
 */
package com.telvorix.androidgamesdk;

public class AndroidCard extends AndroidGameObject {
	
	public AndroidCard(int left, int top, int index, AndroidBitmapManager bitmapManager) {
		super(left, top, index, bitmapManager);
		this.initCard(index);
	}

	private void setRankAndSuit(int cardIndex) {
		if(cardIndex != -1)
		{
			this.suit = cardIndex / 13;
			this.rank = (cardIndex % 13) + 1;
		}
		else
		{
			this.suit = -1;
			this.rank = -1;
		}
	}

	private void initCard(int index) {
		this.index = index;
		this.setRankAndSuit(index);
		this.setArtist(new CardArtist(this));
	}

	public Card toCard() {
		return new Card(this.rank, this.suit);
	}
	
	public boolean matchesCard(Card card)
	{
		return card.rank == this.rank && card.suit == this.suit;
	}

	public int getIndex() {
		return index;
	}

	public int getRank() {
		return rank;
	}

	public int getSuit() {
		return suit;
	}

	/**
	 * Rank and suit are not recomputed here, so they keep the values from construction.
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	public int rank, suit;
	
	public int index;
}
