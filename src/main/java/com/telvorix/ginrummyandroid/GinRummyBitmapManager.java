/*
 * Builds the game's bitmaps on demand by index for a process-wide manager, which must be created
 * through initialize before getInstance returns it. Indices 53 to 57 map to fixed drawables. Every
 * other index is resolved through the card asset table, falling back to a missing-card image when
 * that gives -1. Index 0 is sized from the screen and sets the size that all card-sized bitmaps
 * are scaled to.
 */
package com.telvorix.ginrummyandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.cards.CardAssets;

public class GinRummyBitmapManager extends AndroidBitmapManager {

	private static GinRummyBitmapManager instance;
	
	private GinRummyBitmapManager(Context context){
		super(context);
		
	}
		
	@Override
	protected int getBitmapCount(){
		return 60;
	}
		
	public static final GinRummyBitmapManager getInstance(){
		return instance;
	}
	
	/**
	 * A repeated call logs an error and keeps the first instance.
	 */
	public static void initialize(Context context){
		if (instance == null){
			instance = new GinRummyBitmapManager(context);
		}else{
			Log.e("BitmapManager", "Double init");
		}
	}

	@Override
	protected Bitmap createBitmap(int index) {
		Bitmap retval = null;
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		boolean scaleToScreen = false;
		boolean scaleToCardSize = false;
		int id = -1;
		switch(index){
		case 53:
			id = android.R.color.transparent;
			scaleToScreen = true;
			break;
		case 54:
			id = R.drawable.blankcard;
			scaleToCardSize = true;
			break;
		case 55:
			id = R.drawable.emptyspace;
			scaleToCardSize = true;
			break;
		case 56:
			id = R.drawable.knockpile;
			scaleToCardSize = true;
			break;
		case 57:
			id = R.drawable.knockpile_active;
			scaleToCardSize = true;
			break;
		default:
			id = CardAssets.getCardDrawable(index);
			scaleToCardSize = index != 0;
			break;
		}
		if (id == -1)
			id = R.drawable.missing_card;
		Drawable d = getContext().getResources().getDrawable(id);
		Bitmap originalBitmap;
		// Index 53 names a colour, not an image: a screen-sized bitmap of that colour stands in.
		if (d instanceof ColorDrawable){
			originalBitmap = Bitmap.createBitmap(getWidth(), getHeight(), config);
			originalBitmap.eraseColor(((ColorDrawable)d).getColor());
		}else{
			originalBitmap = ((BitmapDrawable)d).getBitmap();
		}
		
		// Every image except the 53 backdrop gets rounded corners and ARGB_8888; the backdrop is
		// converted to RGB_565, which has no alpha channel.
		if (index != 53){
			Bitmap b = AndroidBitmapManager.roundCorners(originalBitmap);
			Drawable dback = new BitmapDrawable(getContext().getResources(), b);		
			retval = AndroidBitmapManager.drawableToBitmap(dback, config);
		}else{
			Drawable dback = new BitmapDrawable(originalBitmap);
			retval = AndroidBitmapManager.drawableToBitmap(dback, Bitmap.Config.RGB_565);
		}
		if (index == 0) {
			// Averages how the screen compares with a 320 by 480 baseline; a 640 by 960 screen
			// gives a factor of 2 and a 102 by 138 bitmap.
			float scaleFactor = (getWidth() / 320f + getHeight() / 480f) / 2f;
			retval = scaleBitmap(retval, Math.round(51f * scaleFactor), Math.round(69f * scaleFactor));
		}
		
		//scale to proper size
		if (scaleToScreen){
			retval = scaleBitmap(retval, getWidth(), getHeight());
		} else if (scaleToCardSize){
			// Index 0 is the size reference, and it never sets scaleToCardSize, so building it
			// does not ask for itself.
			retval = scaleBitmap(retval, getBitmap(0).getWidth(), getBitmap(0).getHeight());
		}		
		return retval;
	}

}
