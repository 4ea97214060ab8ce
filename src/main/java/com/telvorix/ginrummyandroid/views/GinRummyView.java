/*
 * Game view whose createLayout repeats the surface view's computation. The layout takes the
 * available width and height, the shared bitmap manager singleton is given the same size, and x
 * and y become the width and height of bitmap 54.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.androidgamesdk.GameLayout;
import com.telvorix.androidgamesdk.views.AndroidGameView;
import com.telvorix.ginrummyandroid.GinRummyBitmapManager;

public class GinRummyView extends AndroidGameView {

	public GinRummyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public GameLayout createLayout(final int availableWidth, final int availableHeight) {
		GameLayout layout = new GameLayout();
		layout.height = availableHeight;
        layout.width = availableWidth;
		
		AndroidBitmapManager bitmapManager = GinRummyBitmapManager.getInstance();
		// The size is set first, so the reference bitmap is fetched only after the manager holds
		// the new dimensions.
		bitmapManager.setHeight(availableHeight);
		bitmapManager.setWidth(availableWidth);
		// measure a reference bitmap
		Bitmap reference = bitmapManager.getBitmap(54);
		layout.y = reference.getHeight();
        layout.x = reference.getWidth();

		return layout;
	}
}
