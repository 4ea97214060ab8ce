/*
 * Builds the game layout for the surface view. Width and height take the available size, which is
 * also pushed into the shared bitmap manager singleton. The layout's x and y then take the pixel
 * size of bitmap 54 as that manager returns it.
 */
package com.telvorix.ginrummyandroid.views;

import android.graphics.Bitmap;

import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.androidgamesdk.GameLayout;
import com.telvorix.androidgamesdk.views.AndroidGameSurfaceView;
import com.telvorix.ginrummyandroid.GinRummyBitmapManager;

public class GinRummySurfaceView extends AndroidGameSurfaceView {

	@Override
	public GameLayout createLayout(final int availableWidth, final int availableHeight) {
		GameLayout layout = new GameLayout();
		layout.height = availableHeight;
        layout.width = availableWidth;
		
		AndroidBitmapManager bitmapManager = GinRummyBitmapManager.getInstance();
		// Changing the singleton's size here affects every other user of the manager.
		bitmapManager.setHeight(availableHeight);
		bitmapManager.setWidth(availableWidth);
		// measure a reference bitmap
		Bitmap reference = bitmapManager.getBitmap(54);
		layout.y = reference.getHeight();
        layout.x = reference.getWidth();

		return layout;
	}
}
