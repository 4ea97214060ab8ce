/*
 * Lays out a player's cards on an arc and keeps that layout current as cards are added, removed,
 * sorted or regrouped. Each change edits objectList and then calls positionCards, which gives
 * every card an arc point and, when angleCards is set, a fan angle. The arc point lists are built
 * lazily from xPos, yPos, radius and handCurveDown, with a separate list for eleven cards.
 */
package com.telvorix.ginrummy;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;

public class GinRummyHand extends AndroidGameObjectHolder {
	private static final long serialVersionUID = 4611465352673907781L;

	/**
	 * Read only when a point list is first built; changing it later does not rebuild a cached
	 * list.
	 */
	private double radius = 150;
	private transient ArrayList<Point> points;
	private transient ArrayList<Point> points11;

	/**
	 * When true the arc keeps points with positive sine, which lie below the centre on a canvas
	 * whose y grows downwards, and those points run right to left.
	 */
	protected boolean handCurveDown;
	protected boolean angleCards = true;
	
	
	public GinRummyHand(int x, int y) {
		super(x, y);
	}
	
	@Override
	public void draw(Canvas canvas, AndroidBitmapManager bitmapManager) {
		if (angleCards) {
			canvas.setDrawFilter(getSetfil());
			super.draw(canvas, bitmapManager);
			canvas.setDrawFilter(getRemfil());
		} else {
			super.draw(canvas, bitmapManager);
		}
	}
	
	public AndroidGameObject add(AndroidGameObject touchedObject) {
		// If ten or more cards are already held, the new card goes to the front, so an eleventh
		// card becomes index 0. positionCards runs after the insert, so the eleven-card arc is
		// chosen when it applies.
		if (objectList.size() > 9) {
			objectList.add(0,touchedObject);
		} else {
			objectList.add(touchedObject);
		}
		positionCards();
		return touchedObject;
	}

	@Override
	public AndroidGameObject add(AndroidGameObject touchedObject, AndroidGameObject tObject) {
		if (tObject == null) {
			return add(touchedObject);
		} else {
			// If tObject is absent, indexOf gives -1 and the card goes to the front. This branch
			// returns null rather than the card.
			int index = objectList.indexOf(tObject);
			objectList.add(index+1, touchedObject);
			positionCard(touchedObject, index+1);
			positionCards();
			return null;
		}
	}

	@Override
	public AndroidGameObject remove(AndroidGameObject object) {
		AndroidGameObject returnObject = super.remove(object);
		positionCards();
		return returnObject;
	}
	
	private void positionCards() {
		for (int i = 0; i < objectList.size(); i++) {
			positionCard(objectList.get(i), i);
		}
	}

	public void sortCards(int sort) {
		// Case 3 returns early because staggerByMeld positions and then offsets the cards; the
		// positionCards call below would undo those offsets.
		switch (sort) {
		case 3:
			staggerByMeld();
			return;
		case 2:
			sortByMeld();
			break;
		case 1:
			sortBySuit();
			break;
		case 0:
			sortByRank();
			break;
		}
		positionCards();

	}

	private void staggerByMeld() {
		sortByMeld();
		positionCards();
		// up flips at each new group and setNumber starts at -2, so with three groups the x
		// offsets are -20, 0 and 20 and the y moves alternate -10, 30, -10.
		boolean up = false;
		int group = -1;
		int setNumber = -2;
		for (int pass = 0; pass < size(); pass++) {
			AndroidCard androidCard = (AndroidCard) objectList.get(pass);
			final int cardGroup = androidCard.getGroup();
			if (cardGroup != group) {
				group = cardGroup;
				if (up) {
					up = false;
				} else {
					up = true;
				}
				setNumber++;
			}
			androidCard.shift(androidCard.objectRect.left + 1, androidCard.objectRect.top + 1);
			if (up) {
				androidCard.moveY(-10);	
			} else {
				androidCard.moveY(30);
			}
			androidCard.moveX(setNumber * 20);
					
		}
	}

	private void sortByMeld() {
		// Descending rank comes first; swapping only on strict inequality keeps the later group
		// sort stable, so each group stays in descending rank.
		for (int pass = 1; pass < size(); pass++) { // count how many times
			for (int card = 0; card < size() - pass; card++) {

				if (((AndroidCard) objectList.get(card)).getRank() < ((AndroidCard) objectList
						.get(card + 1)).getRank()) {
					Collections.swap(objectList, card, card + 1);
				}
			}
		}
		final RummyHand r = new RummyHand(this);
		r.setGroups(this);
		for (int pass = 1; pass < size(); pass++) { // count how many times
			for (int card = 0; card < size() - pass; card++) {

				if (((AndroidCard) objectList.get(card)).getGroup() < ((AndroidCard) objectList
						.get(card + 1)).getGroup()) {
					Collections.swap(objectList, card, card + 1);
				}
			}
		}
	}

	private void sortBySuit() {
		// If the hand was already in descending suit order no swap happens and the second pass
		// sorts ascending, so repeated calls toggle the order; sortByRank toggles the same way on
		// rank.
		boolean changed = false;
		for (int pass = 1; pass < size(); pass++) { // count how many times
			for (int card = 0; card < size() - pass; card++) {

				if (((AndroidCard) objectList.get(card)).getSuit() < ((AndroidCard) objectList
						.get(card + 1)).getSuit()) {
					Collections.swap(objectList, card, card + 1);
					changed = true;
				}
			}
		}
		if (!changed) {
			for (int pass = 1; pass < size(); pass++) { // count how many times
														// through
				for (int card = 0; card < size() - pass; card++) {

					if (((AndroidCard) objectList.get(card)).getSuit() > ((AndroidCard) objectList
							.get(card + 1)).getSuit()) {
						Collections.swap(objectList, card, card + 1);
					}
				}
			}
		}

		
	}

	private void sortByRank() {
		boolean changed = false;
		for (int pass = 1; pass < size(); pass++) { // count how many times
			for (int card = 0; card < size() - pass; card++) {

				if (((AndroidCard) objectList.get(card)).getRank() < ((AndroidCard) objectList
						.get(card + 1)).getRank()) {
					Collections.swap(objectList, card, card + 1);
					changed = true;
				}
			}
		}
		if (!changed) { // if can't decrement, increment
			for (int pass = 1; pass < size(); pass++) { // count how many times
														// through
				for (int card = 0; card < size() - pass; card++) {

					if (((AndroidCard) objectList.get(card)).getRank() > ((AndroidCard) objectList
							.get(card + 1)).getRank()) {
						Collections.swap(objectList, card, card + 1);
					}
				}
			}
		}
	}

	private void positionCard(AndroidGameObject androidGameObject, int index) {
		ArrayList<Point> pointList;
		if (objectList.size() == 11) {
			pointList = getPoints11();
		} else {
			pointList = getPoints();
		}
		// Index 5 maps to the middle point. With 53 steps the half circle keeps 26 points, so a
		// ten-card hand uses position index + 8: index 0 gets point 8 and index 9 gets point 17.
		int position = pointList.size() / 2 + (index - 5);
	
		float destinationX = (float)pointList.get(position).x;
		float destinationY = (float)pointList.get(position).y;
		androidGameObject.moveCenter(destinationX, destinationY);
		setAngle(androidGameObject, index);
	}

	protected void setAngle(AndroidGameObject androidGameObject, int index) {
		if (angleCards) {
			/**
			 * if an 11 card hand
			 * 
			 * 0 1 2 3 4 : 5 6 7 8 9 :: 10
			 * -5-4-3-2-1:: 0 1 2 3 4
			 * angle -75=-5*15, -60, -45, -30, -15, 0 ,
			 * 
			 ************************ if a 10 card hand
			 * 0 1 2 3 4 5 6 7 8 9 -5-4-3-2-1..0 1 2 3 4
			 */
			
			float newAngle;
			if (objectList.size() == 11) {
				newAngle = (index - 5) * 15;
			} else {
				if (index < 5) {
					newAngle = (index - 5) * 15;
				} else {
					newAngle = (index - 5) * 15;
				}
			}
			
			androidGameObject.dstAngle = newAngle;
		}
	}

	public void setAngleCards(boolean angleCards) {
		this.angleCards = angleCards;
		// Targets are zeroed here because setAngle stops assigning them while angling is off.
		if (!angleCards) {
			for (AndroidGameObject ago : objectList) {
				ago.dstAngle = 0;
			}
		}
		positionCards();
	}
	
	private ArrayList<Point> circlePoints(Point centerP, double rad, int numberOfPoints) {
		// Points follow increasing theta, and only those with the required sign of sine survive;
		// the point at theta 0 has sine 0 and is dropped either way.
		double alpha = (2 * Math.PI) / numberOfPoints;
		ArrayList<Point> pointsList = new ArrayList<Point>(numberOfPoints) ;
		double X, Y;
		for (int i = 0; i < numberOfPoints; i++) {
			double theta = alpha * i;
			boolean addPoint;
			if (handCurveDown) {
				addPoint = (rad*Math.sin(theta) > 0 ? true : false);
			} else {
				addPoint = (rad*Math.sin(theta) < 0 ? true : false);
			}
			
			if (addPoint) {				
				X = rad * Math.cos(theta) + centerP.x;
				Y = rad * Math.sin(theta) + centerP.y;
				Point p = new Point(X, Y);
				pointsList.add(p);
			}
		}
		
		return pointsList;
	}
	
	public void setRadius(double radius) {
		this.radius = radius;
	}

	public double getRadius() {
		return radius;
	}

	public GinRummyHand copy() {
		// The copy shares the same card objects at the same position; radius, curve and angle
		// settings keep their defaults.
		GinRummyHand copyHand = new GinRummyHand(xPos, yPos);
		copyHand.objectList.addAll(objectList);
		return copyHand;
	}

	protected class Point {
		double x;
		double y;

		public Point(double X, double Y) {
			x = X;
			y = Y;
		}
	}

	public void setPoints(ArrayList<Point> points) {
		this.points = points;
	}

	public ArrayList<Point> getPoints() {
		if (points == null) {
			points = circlePoints(new Point(xPos, yPos), radius, 53);
		}
		return points;
	}

	public void setPoints11(ArrayList<Point> points11) {
		this.points11 = points11;
	}

	public ArrayList<Point> getPoints11() {
		if (points11 == null) {
			// Fifty-six steps give closer points, so eleven cards span about the same arc as ten:
			// 10 gaps of 360/56 degrees is about 64, against 9 gaps of 360/53, about 61.
			points11 = circlePoints(new Point(xPos, yPos), radius, 56);
		}
		return points11;
	}
}
