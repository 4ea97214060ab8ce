/*
 * A movable, rotatable game object. It holds its current rectangle, a target position and a step
 * for each tick, and it reports which screen region it has dirtied. moveTo sets the target and
 * derives stepX and stepY, so that the axis with the longer distance moves at full speed and the
 * other moves in proportion, giving straight-line motion. An ObjectUpdater applies these steps
 * through update; a LinearUpdater is installed by default. setPosition and translate add the
 * rectangle before and after the change to a dirty rect, which update merges with the updater's
 * result and then clears. Drawing goes to an Artist, and the default one throws until a real
 * artist is set.
 */
package com.telvorix.androidgamesdk;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.Serializable;

public abstract class AndroidGameObject implements GameObject, Serializable, Cloneable {
	// Fixed at the value the JVM computed for this class when games were first saved, so
	// renaming a method doesn't make saved games unreadable.
	private static final long serialVersionUID = -1370295673282620752L;
	
	/**
	 * No zero check: in moveTo a zero divisor gives Infinity, so the shorter axis's step becomes 0
	 * instead of failing.
	 */
	private float ratio( float dividend, float divisor )
	{
		return dividend / divisor;
	}

	/**
	 * The updater, artist and bounds are set before setSpeed, because setSpeed calls moveTo, which
	 * reads bounds. With the target equal to the top-left corner, that call leaves the steps at 0.
	 */
	private final void initialize(int x, int y, int imageIndex, int width, int height) {
		this.setUpdater(new LinearUpdater(this));
		this.setArtist(new Artist()
		{
			@Override
			public void draw(Canvas canvas, AndroidBitmapManager bitmapManager) {
				throw new UnsupportedOperationException("Stub! Draw not implemented.");
			}
		});
		this.bounds = new SerializableRectF(x, y, x + width, y + height);
		
		this.imageIndex = imageIndex;
		
		this.posX = x;
		this.posY = y;
		
		float speed, scale;
		
		// Speed and speed factor scale with the bitmap width. For example, width 100 gives speed
		// 0.65 and factor 0.25. A width of zero or less falls back to 0.4 for both.
		if(width > 0)
		{
			speed = width * 0.0065f;
			scale = width * 0.0025f;
		}
		else
		{
			speed = scale = 0.4f;
		}
		
		this.setSpeed(speed);
		this.setSpeedFactor(scale);
		
		this.setMargin(1);
	}

	public AndroidGameObject(int x, int y, int index, AndroidBitmapManager bitmaps) 
	{
		if (bitmaps == null)
		{
			throw new UnsupportedOperationException(
					"AndroidBitmapManager can not be null, use alternate constructor.");
		}

		// The object's size comes from the bitmap at this index. The second getBitmap call returns
		// the same cached bitmap.
		this.initialize(x, y, index, bitmaps.getBitmap(index).getWidth(), bitmaps.getBitmap(index).getHeight());
	}

	/**
	 * The same RectF is reused on every call, so a caller that keeps the result must copy it
	 * before the next update.
	 */
	public RectF cacheRect( RectF rect )
	{
		if(this.cachedRect == null)
		{
			this.cachedRect = new RectF( rect );
		}
		else
		{
			this.cachedRect.set( rect );
		}
		return this.cachedRect;
	}
	
	
	/**
	 * Adds the current area to the dirty rect. With no rotation this is the rectangle grown by
	 * margin pixels on each side, with the edges truncated to int; with rotation it is the rotated
	 * polygon's bounding box.
	 */
	private void updateBounds() {
		
		final RectF clipBounds = this.getClipBounds();
		if(this.rotation == 0)
		{
			final int margin = this.getMargin();
			clipBounds.union( (int)this.bounds.left - margin, 
					(int)this.bounds.top - margin, 
					(int)this.bounds.right + margin, 
					(int)this.bounds.bottom + margin );
		}
		else
		{
			clipBounds.union( this.getPolygon().getBounds() );
		}
	}
	
	private int getMargin() {
		return this.margin;
	}
	
	public void setMargin( int margin )
	{
		this.margin = margin;
	}
	
	/**
	 * The polygon is refreshed from the current bounds and rotation on every call, so it never
	 * reflects an old position.
	 */
	public Polygon getPolygon()
	{
		if(this.polygon == null)
		{
			this.polygon = new Polygon( this.bounds, this.rotation );
		}
		this.polygon.setBox( this.bounds, this.rotation );
		return this.polygon;
	}

	/**
	 * Sets only the target; the rectangle itself is moved later by the updater. The steps are
	 * recomputed only when the target is at least 1 pixel away on an axis after int truncation,
	 * otherwise the old steps remain. Example at speed 2 from (0,0) to (30,10): both steps start
	 * at 2, then xDiff 30 > yDiff 10, so stepY = 2 / 3 ≈ 0.667, keeping the 3:1 direction.
	 */
	public void moveTo(float destX, float destY) {
		this.posY = destY;
		this.posX = destX;
		if ((int) Math.abs(destX - bounds.left) > 0
				|| (int) Math.abs(destY - bounds.top) > 0) 
		{
			if (posX > bounds.left) {
				stepX = speed;
			} 
			else 
			{
				stepX = -speed;
			}
			if (posY > bounds.top) 
			{
				stepY = speed;
			} 
			else 
			{
				stepY = -speed;
			}
			final float yDiff = Math.abs(posY - bounds.top);
			final float xDiff = Math.abs(posX - bounds.left);
			
			if(yDiff > xDiff)
			{
				stepX = stepX / this.ratio(yDiff, xDiff );
			}
			else
			{
				stepY = stepY / this.ratio(xDiff, yDiff);
			}
		}
	}

	/**
	 * Targets the top-left corner that puts the rectangle's center on the given point.
	 */
	public void centerOn(float centerX, float centerY) {
		this.moveTo( 
				centerX - ( this.bounds.width() / 2 ), 
				centerY - ( this.bounds.height() / 2 ) );
	}
	
	/**
	 * Moves immediately. The old and new rectangles are both marked dirty, and the target becomes
	 * the new spot. The steps are left unchanged.
	 */
	public void setPosition(float x, float y)
	{
		this.updateBounds();

		this.bounds.offsetTo(x, y);
		this.posX = x;
		this.posY = y;
		this.updateBounds();
	}
	
	public void setActionRunner(AndroidActionRunner runner)
	{
		this.actionRunner = runner;
	}
	
	public final void setSpeedFactor(float scale) {
		this.scale = scale;
	}

	/**
	 * Re-runs moveTo so the steps toward the current target match the new speed. This is skipped
	 * while bounds is still null during construction.
	 */
	public final void setSpeed(float speed) {
		this.speed = speed;
		if (this.bounds != null) {
			this.moveTo(this.posX, this.posY);
		}
	}

	/**
	 * Accepts angles with no positive fractional part, so 90 passes and 90.5 throws. The value is
	 * stored before the check.
	 */
	public void setTargetAngle(float angle) 
	{
		this.angle = angle;
		if (angle - (int) angle > 0)
		{
			throw new UnsupportedOperationException("Bad Angle");
		}
	}
	
	
	
	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setArtist( Artist artist )
	{
		this.artist = artist;
	}

	public void setUpdater(ObjectUpdater updater) 
	{
		this.updater = updater;
	}

	/**
	 * The offset is applied to the current target, not to the rectangle, so repeated calls add up
	 * before the updater catches up.
	 */
	public void translate(float deltaX, float deltaY) 
	{
		this.updateBounds();
		this.moveTo(this.posX + deltaX, this.posY + deltaY);
		this.updateBounds();
	}
	
	/**
	 * Returns the updater's region merged with any pending dirty rect, only the dirty rect if the
	 * updater returned null, or null if neither exists. The dirty rect is cleared each time, so
	 * each region is reported only once.
	 */
	@Override
	public RectF update( long delta, AndroidGameObjectHolder holder)
	{
		RectF cleanRect = this.updater.update(delta, holder);
		final RectF dirty = this.getClipBounds();
		if(cleanRect != null)
		{
			cleanRect = this.cacheRect( cleanRect );
			if(!dirty.isEmpty()) {
				cleanRect.union( dirty );
			}
		}
		else if(!dirty.isEmpty())
		{
			cleanRect = this.cacheRect( dirty );
		}
		dirty.setEmpty();
		return cleanRect;
	}
	
	@Override
	public float getDx() {
		return this.stepX;
	}

	@Override
	public boolean isOutlined() 
	{
		return this.active;
	}

	@Override
	public float getTargetY() {
		return this.posY;
	}
	
	@Override
	public void setAngle(float angle) {
		this.rotation = angle;		
	}

	@Override
	public void setDy(float speedY) {
		this.stepY = speedY;
	}
	
	@Override
	public float getTargetAngle() {
		return this.angle;
	}
	
	@Override
	public int getBitmapId() {
		return this.imageIndex;
	}
	
	@Override
	public float getAngle() {
		return this.rotation;
	}

	@Override
	public float getSpeedFactor() {
		return this.scale;
	}
	
	@Override
	public SerializableRectF getBounds() {
		return this.bounds;
	}
	
	@Override
	public RectF getClipBounds()
	{
		if(this.dirtyRect == null)
		{
			this.dirtyRect = new RectF();
		}
		return this.dirtyRect;
	}
	
	@Override
	public void onArrived() 
	{
		if(this.actionRunner != null)
		{
			this.actionRunner.run();
		}		
	}
	
	@Override
	public void setDx(float dx) {
		this.stepX = dx;
	}

	@Override
	public float getTargetX() {		
		return this.posX;
	}
	
	@Override
	public float getDy() {
		return this.stepY;
	}

	@Override
	public AndroidGameObject clone() 
	{
		try
		{
			final AndroidGameObject clone = (AndroidGameObject) super.clone();
			// Bounds get their own copy, and the change listener is rebuilt for the clone. Other
			// references, including the cached and dirty rects, are shared with the original.
			clone.bounds = new SerializableRectF(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom);
			clone.setTargetAngle(this.getTargetAngle());
			clone.rotation = this.rotation;
			clone.posX = this.posX;
			clone.posY = this.posY;
			clone.changeListener = null;
			return clone;
		}
		catch(Exception e)
		{
			// Any exception, including setTargetAngle rejecting a fractional target angle, makes
			// clone return null.
			return null;
		}
	}

	/**
	 * Uses a plain rectangle test while unrotated, and the rotated polygon otherwise.
	 */
	public boolean containsPoint(int x, int y) {
		boolean contains = false;
		if(this.rotation == 0)
		{
			contains = this.bounds.contains(x, y);
		}
		else
		{
			contains = this.getPolygon().contains(x, y);
		}
		return contains;
	}

	/**
	 * Created lazily. Changes to left or top go through setPosition, so they mark dirty areas and
	 * reset the target. Changes to width or height resize the bounds directly without marking
	 * anything dirty. The old values passed in are ignored.
	 */
	public ChangeListener getChangeListener()
	{
		if(this.changeListener == null)
		{
			this.changeListener = new ChangeListener()
			{
				@Override
				public void onLeftChanged(int oldPos, int newPos) {
					AndroidGameObject.this.setPosition(newPos, AndroidGameObject.this.bounds.top);
				}

				@Override
				public void onWidthChanged(int oldWidth, int newWidth) {
					AndroidGameObject.this.bounds.set( AndroidGameObject.this.bounds.left,
							AndroidGameObject.this.bounds.top,
							AndroidGameObject.this.bounds.left + newWidth,
							AndroidGameObject.this.bounds.bottom);
				}

				@Override
				public void onTopChanged(int oldPos, int newPos) {
					AndroidGameObject.this.setPosition(AndroidGameObject.this.bounds.left, newPos);
				}

				@Override
				public void onHeightChanged(int oldHeight, int newHeight) {
					AndroidGameObject.this.bounds.set(
							AndroidGameObject.this.bounds.left,
							AndroidGameObject.this.bounds.top,
							AndroidGameObject.this.bounds.right,
							AndroidGameObject.this.bounds.top + newHeight);
				}				
			};
		}
		return this.changeListener;
	}
	
	/**
	 * Current on-screen rectangle, which the updater moves toward posX and posY.
	 */
	public SerializableRectF bounds;

	public Artist getArtist()
	{
		return this.artist;
	}
	
	private int margin;

	private transient Polygon polygon;
	private ChangeListener changeListener;
	/**
	 * posX and posY are the target corner, stepX and stepY the movement per update, rotation the
	 * current angle, and angle the target angle.
	 */
	private float posY, posX, angle, scale, speed, stepX, stepY, rotation;
	private int imageIndex;
	
	private boolean active;
	private ObjectUpdater updater;
	private Artist artist;
	private transient RectF cachedRect;
	/**
	 * Transient, so getClipBounds creates it again when it is null.
	 */
	private transient RectF dirtyRect;
	private transient AndroidActionRunner actionRunner;
}
