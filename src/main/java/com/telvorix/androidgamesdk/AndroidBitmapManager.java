/*
 * Caches one bitmap per image index, which subclasses create on demand, and offers static helpers
 * that round corners, rasterize a drawable and scale. getBitmap fills a slot lazily through the
 * abstract createBitmap, and rebuilds the slot when the cached bitmap has been recycled. A height
 * change in setHeight recycles and clears every cached slot, so each bitmap is rebuilt at the new
 * size on its next getBitmap call. setWidth only stores its value. The array length comes from
 * getBitmapCount, which the constructor calls.
 */
package com.telvorix.androidgamesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

public abstract class AndroidBitmapManager {

	public static Bitmap roundCorners( Bitmap bm )
	{
		return roundCornersWithConfig(bm, Config.ARGB_8888);
	}
	
	/**
	 * Builds an opaque rounded rectangle with a 4-pixel corner radius, then paints the source
	 * through it. Pixels outside the rounded shape stay transparent.
	 */
	public static Bitmap roundCornersWithConfig( Bitmap bm, Config config)
	{
		Bitmap ret = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), config);
		Canvas canvas = new Canvas( ret );
		  
        // Only this color's full alpha matters: SRC_IN keeps the source's color and scales it by
        // the alpha already drawn here.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 4;
 
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the corners outside the rounded rectangle
        // have zero alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
 
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, rect, rect, paint);
        
        return ret;
	}
	
	/**
	 * Not serialized; getBitmaps allocates a fresh array when this is null, for example after
	 * deserialization.
	 */
	private transient Bitmap[] bitmaps;
	
	private Context context;
	
	/**
	 * Renders at the drawable's intrinsic size. A drawable with no intrinsic size reports -1, and
	 * Bitmap.createBitmap throws for any size that is not positive.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, Config config) {   
        int width = drawable.getIntrinsicWidth();        
        int height = drawable.getIntrinsicHeight();       
  
        Bitmap mutableBitmap = Bitmap.createBitmap(width, height, config);  
        Canvas canvas = new Canvas(mutableBitmap);     
        drawable.setBounds(0, 0, width, height);     
        drawable.draw(canvas);  
        
        return mutableBitmap;     
	} 
	
	public AndroidBitmapManager(Context context)
	{
		super();
		this.context = context;
		// getBitmapCount runs here, before the subclass constructor body, so its result must not
		// depend on subclass instance fields.
		allocateBitmaps(this.getBitmapCount());
	}
	
	private final void allocateBitmaps(int size)
	{
		this.bitmaps = new Bitmap[size];
	}
	
	/**
	 * index must lie in 0 to getBitmapCount() - 1. A slot that is empty or holds a recycled bitmap
	 * (for example after setHeight) is refilled by createBitmap first.
	 */
	public Bitmap getBitmap(int index)
	{
		Bitmap[] bitmaps = this.getBitmaps();
		if(bitmaps[index] == null || bitmaps[index].isRecycled())
		{
			bitmaps[index] = this.createBitmap(index);
		}
		return this.bitmaps[index];
		
	}
	
	protected abstract Bitmap createBitmap(int imageIndex);
	
	protected abstract int getBitmapCount();
	
	public Bitmap[] getBitmaps() 
	{
		if(this.bitmaps == null)
		{
			this.bitmaps = new Bitmap[this.getBitmapCount()];
		}
		return bitmaps;
	}

	public Context getContext() {
		return context;
	}
	
	public int getHeight()
	{
		return this.height;
	}
	
	public int getWidth()
	{
		return this.width;
	}
	
	protected Bitmap scaleBitmap(Bitmap bitmap, int width, int height)
	{
		return this.scaleBitmapWithConfig(bitmap, width, height, Config.ARGB_8888);			
	}
	
	/**
	 * A null source rect stretches the whole input to fill width by height without keeping the
	 * aspect ratio, so 100x50 scaled to 200x200 doubles the width and quadruples the height. The
	 * input bitmap is not recycled.
	 */
	protected Bitmap scaleBitmapWithConfig(Bitmap bitmap, int width, int height, Config config)
	{
		Rect dst = new Rect(0, 0, width, height);
		final Bitmap scaledBitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(scaledBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, null, dst, paint);
		return scaledBitmap;
	}
	
	public void setHeight(int height)
	{
		// A height change recycles every cached bitmap, so getBitmap rebuilds them at the new
		// size.
		if(this.height != height)
		{
			if(this.bitmaps != null)
			{
				for(int i = 0; i < this.bitmaps.length; ++i)
				{
					if(this.bitmaps[i] != null)
					{
						this.bitmaps[i].recycle();
						this.bitmaps[i] = null;
					}
				}
			}
			
		}
		this.height = height;
	}

	public void setWidth(int width)
	{
		// A zero width is only logged and is still stored below.
		if(width == 0)
		{
			Log.e("BitmapManager", "Width must be > 0");
		}
		this.width = width;
	}
	
	/**
	 * Both are 0 until the setters run; AndroidGame.setLayout feeds them from the layout.
	 */
	protected int width, height;
}
