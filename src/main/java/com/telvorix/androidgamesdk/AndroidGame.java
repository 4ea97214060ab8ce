/*
 * Runs the game loop's state. It collects touch events and actions from any thread, then drains
 * them on update, advances the game objects and tracks which screen region needs redrawing.
 * onTouchEvent queues touches under a lock. On update, processTouchEvents turns each touch into an
 * action through the TouchHandler, queued actions go to the subclass's handleAction, and objects
 * are updated with the elapsed time. bounds accumulates the dirty region: the full screen after a
 * layout change, otherwise the union of the rectangles each object returns. update does nothing
 * until setLayout has run the one-time initialize. Listeners are transient and are attached
 * through addListeners.
 */
package com.telvorix.androidgamesdk;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.telvorix.androidgamesdk.listeners.ListenerBundle;
import com.telvorix.androidgamesdk.listeners.MessageListener;
import com.telvorix.androidgamesdk.listeners.SettingsChangeListener;
import com.telvorix.androidgamesdk.listeners.SoundListener;
import com.telvorix.androidgamesdk.listeners.ViewUpdateListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public abstract class AndroidGame implements Serializable{

	/**
	 * Sets the full-screen bounds now and also sets the flag, so the next update reports the full
	 * screen again.
	 */
	public void invalidateBounds() {
		this.layoutDirty = true;
		this.getBounds().set( 0, 0, this.width, this.height );
	}
	
	/**
	 * Indicates if AndroidGame is Initialized
	 * @return true if the {@code AndroidGame} is initialized.
	 */
	public boolean isInitialized()
	{
		return this.initialized;
	}

	/**
	 * Resets {@code AndroidGame} input.
	 * <p>Clears the queued touch events and stops the game thread if there is one.</p> 
	 */
	public void resetInput()
	{
		// Each drained event goes back to the AndroidTouchEvent pool rather than being left for
		// garbage collection.
		synchronized (this.touchEvents) {
			AndroidTouchEvent event = this.touchEvents.poll();
			while(event != null)
			{
				AndroidTouchEvent.recycle(event);
				event = this.touchEvents.poll();
			}
		}
		if(this.thread != null)
		{
			this.thread.stopAndWait();
		}
	}
	
	/**
	 * Indicate that the layout of the game has changed and needs to update.
	 */
	public void requestLayout()
	{
		this.layoutDirty = true;
	}
	
	/**
	 * The sizes reach the bitmap manager first, where a height change clears the cached bitmaps.
	 * The first call runs initialize instead of onLayoutChanged, and every call repositions the
	 * objects and marks the whole screen dirty.
	 */
	public final void setLayout(GameLayout layout)
	{
		this.layout = layout;
		int height = layout.height;
		int width = layout.width;
		Log.d("MyApp", "Height " + Integer.toString(height) );
		boolean dirty = false;
		// Compared before setHeight and setWidth overwrite the stored size.
		if(width != this.width || height != this.height)
		{
			dirty = true;
		}
		this.setHeight(height);
		this.setWidth(width);
		// On the first layout, onLayoutChanged is skipped even when the size differs, because
		// initialize handles the setup.
		if(!this.initialized)
		{
			this.initialize();
			this.initialized = true;
		}
		else if(dirty)
		{
			this.onLayoutChanged(layout);
		}
		this.layoutDirty = true;
		this.layoutObjects(layout);
	}
	
	protected abstract void onLayoutChanged(GameLayout layout);

	/**
	 * Handle touch events.
	 * <p>Queues the event to be processed on the next update.</p>
	 * @param event input from user
	 * @return true if the event was successfully stored.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only the action and coordinates are copied into a pooled AndroidTouchEvent, so the
		// MotionEvent itself is not kept.
		synchronized (this.touchEvents) {
			return this.touchEvents.add(AndroidTouchEvent.obtain(event.getAction(), event.getX(),
					event.getY()));
		}
	}
	
	/**
	 * Implemented by subclasses to handle queued actions.
	 * @param action the action to handle.
	 */
	protected abstract void handleAction(AndroidGameAction action);

	/**
	 * Removes only the first queued action whose id equals id, and returns false if there is none.
	 * A null id matches nothing, because equals(null) is false.
	 */
	public final boolean removeAction(Integer id)
	{
		synchronized (this.actions)
		{
			final int size = actions.size();
			AndroidGameAction foundAction = null;
			for(int i = 0; i < size; ++i)
			{
				final AndroidGameAction action = actions.get(i);
				if(action != null 
						&& action.actionId != null 
						&& action.actionId.equals(id))
				{
					foundAction = action;
					break;
				}
			}
			if(foundAction != null)
			{
				actions.remove(foundAction);
				return true;				
			}
		}
		return false;
	}
	/**
	 * Saves the old state in previousState before switching.
	 */
	protected void setState(int state)
	{
		this.previousState = this.state;
		this.state = state;
	}
	
	/**
	 * getBitmapManager may create the manager here through createBitmapManager, so the manager
	 * then receives the height.
	 */
	protected void setHeight(int height)
	{			
		this.height = height;
		if(this.getBitmapManager() != null)
		{
			this.getBitmapManager().setHeight(height);
		}
	}
	
	protected void setWidth(int width)
	{	
		this.width = width;
		if(this.getBitmapManager() != null)
		{
			this.getBitmapManager().setWidth(width);
		}
	}
	
	protected abstract void drawForeground(Canvas g);

	protected abstract void drawBackground(Canvas g);
	
	public void setTouchHandler(TouchHandler handler)
	{
		this.touchHandler = handler;
	}
	
	/**
	 * soundListeners stays null until addListeners has run, so this must be called after it.
	 */
	protected void notifySoundListeners(boolean sound)
	{
		for(SoundListener l : this.soundListeners)
		{
			l.onSoundChanged(sound);
		}
	}
	
	public final void setUserInterface(UserInterface userInterface)
	{
		this.userInterface = userInterface;
		this.attachUserInterface( userInterface );
	}

	protected abstract void attachUserInterface( UserInterface userInterface );
	
	/**
	 * Primary listeners are notified before secondary ones. Either list may still be null, and
	 * then it is skipped.
	 */
	protected void notifyViewUpdate(int textViewId, String text)
	{
		if(this.viewUpdateListeners != null)
		{
			for(ViewUpdateListener l : this.viewUpdateListeners)
			{
				l.onViewUpdate(textViewId, text);
			}
		}
		if(this.secondaryViewUpdateListeners != null)
		{
			for(ViewUpdateListener l : this.secondaryViewUpdateListeners)
			{
				l.onViewUpdate(textViewId, text);
			}
		}
	}

	/**
	 * State 0 does nothing. State 2 marks the whole screen dirty and keeps resetting startTime, so
	 * the time spent in it is not passed as delta once the game leaves it. Any other state runs
	 * one tick: dirty bounds, touches, due actions, then object updates.
	 */
	public final void update()
	{
		if(this.initialized)
		{
			switch(this.getState())
			{
				default : 
					// The bounds start empty unless a layout change is pending, so only the object
					// updates below add to the dirty region.
					if(this.layoutDirty)
					{
						this.getBounds().set(0, 0, this.width, this.height);
						this.layoutDirty = false;
					}
					else
					{
						this.getBounds().setEmpty();
					}
					this.processTouchEvents();
					synchronized (this.actions) {
						AndroidGameAction action = this.actions.poll();
						while(action != null)
						{
							// The delay counts down by the time since the last tick, because
							// startTime is only advanced below. For example, a 500 ms delay after
							// 16 ms becomes 484. The action goes back to the head of the queue and
							// draining stops, so the actions behind it wait too.
							if(action.delay > 0)
							{
								action.delay = action.delay - (System.currentTimeMillis() - this.startTime);
								this.actions.addFirst(action);	
								break;
							}
							this.handleAction(action);
							action = this.actions.poll();
						}
					}
					final long time = System.currentTimeMillis();
					final long delta = time - this.startTime;
					// Moves startTime to the current time, and the delta is the elapsed
					// milliseconds since the previous tick.
					this.startTime += delta;
					this.updateObjects(delta);
					break;
				case 2  :
					// draw also lays a translucent black overlay over everything while the state
					// is 2.
					this.getBounds().set(0, 0, this.width, this.height);
					this.startTime = System.currentTimeMillis();
					break;
				case 0 :
					// state 0 leaves the game untouched
					break;
			}
		}
	}
	
	public final void postActionId(int id)
	{
		this.postAction( new AndroidGameAction( id ) );
	}
	
	/**
	 * A null action is dropped, which lets a TouchHandler return null when a touch produces no
	 * action.
	 */
	public final void postAction(AndroidGameAction action)
	{
		if(action == null)
		{
			return;
		}
		this.addAction(action, false);
	}
	
	public final void addAction(AndroidGameAction action, boolean unique) 
	{
		synchronized (this.actions) 
		{
			// When unique is set, the action is skipped if any queued action has an equal non-null
			// id. An action with a null id is always added.
			if(unique)
			{
				final int size = actions.size();
				for(int i = 0; i < size; ++i)
				{
					final AndroidGameAction a = actions.get(i);
					if(a != null && a.actionId != null && a.actionId.equals(action.actionId))
					{
						return;
					}
				}
			}
			this.actions.add( action );
		}
	}
	
	/**
	 * The five listener lists are created on first use, and each non-null listener in the bundle
	 * is appended. Passing the same bundle twice registers its listeners twice.
	 */
	public void addListeners(ListenerBundle listenerBundle)
	{
		if(this.secondaryViewUpdateListeners == null)
		{
			this.secondaryViewUpdateListeners = new ArrayList<ViewUpdateListener>();
		}
		if(this.messageListeners == null)
		{
			this.messageListeners = new ArrayList<MessageListener>();
		}
		if(this.settingsListeners == null)
		{
			this.settingsListeners = new ArrayList<SettingsChangeListener>();
		}
		if(this.soundListeners == null)
		{
			this.soundListeners = new ArrayList<SoundListener>();
		}
		if(this.viewUpdateListeners == null)
		{
			this.viewUpdateListeners = new ArrayList<ViewUpdateListener>();
		}
		if(listenerBundle.secondaryViewUpdateListener != null)
		{
			this.secondaryViewUpdateListeners.add(listenerBundle.secondaryViewUpdateListener);
		}
		if(listenerBundle.messageListener != null)
		{
			this.messageListeners.add(listenerBundle.messageListener);
		}
		if(listenerBundle.settingsChangeListener != null)
		{
			this.settingsListeners.add(listenerBundle.settingsChangeListener);
		}
		if(listenerBundle.soundListener != null)
		{
			this.soundListeners.add(listenerBundle.soundListener);
		}
		if(listenerBundle.viewUpdateListener != null)
		{
			this.viewUpdateListeners.add(listenerBundle.viewUpdateListener);
		}
		if(listenerBundle.userInterface != null)
		{
			setUserInterface(listenerBundle.userInterface);
		}
	}
	
	/**
	 * Positions the game objects for the given layout.
	 * @param gameLayout updated layout of the game.
	 */
	protected final void layoutObjects(GameLayout gameLayout)
	{
		HashMap<Integer, MapPoint> points;
		if(gameLayout.isWide())
		{
			points = this.createCustomPoints(gameLayout);
		}
		else
		{
			points = this.createDefaultPoints(gameLayout);
		}
		
		for(AndroidGameObjectHolder gameObjectHolder : this.gameObjects)
		{
			final MapPoint mapPoint = points.get(gameObjectHolder.getId());
			if(mapPoint != null)
			{
				mapPoint.applyTo(gameObjectHolder);
			}
		}
		
	}
	
	protected void sendMessage(int messageId, DialogData data)
	{
		if(this.messageListeners != null)
		{
			for(MessageListener ml : this.messageListeners)
			{
				ml.onMessage(messageId, data);
			}
		}
	}
	
	protected void sendUserInterfaceEvent(int eventId)
	{
		if(this.userInterface != null)
		{
			this.userInterface.onUserInterfaceEvent(eventId);
		}
	}

	/**
	 * The order of drawing decides layering: the cleared background first, then the objects in
	 * list order (later entries on top), then the foreground. In state 2 a black layer with alpha
	 * 100 of 255 dims the frame.
	 */
	public synchronized void draw(Canvas canvas) {
		
		this.clearCanvas(canvas);	
		this.drawBackground(canvas);
		
		final int size = this.gameObjects.size();
		final AndroidBitmapManager bitmapManager = this.getBitmapManager();
		for(int i = 0; i < size; ++i)
		{
			this.gameObjects.get(i).draw(canvas, bitmapManager);
		}
		this.drawForeground(canvas);
		if(this.state == 2)
		{
			canvas.drawColor(Color.argb(100, 0, 0, 0));
		}
	}

	/**
	 * Synchronized on the game, like draw, so subclass setup cannot overlap a frame being drawn.
	 */
	protected final synchronized void initialize()
	{
		this.onInitialize();
	}
	
	protected abstract void onInitialize();

	/**
	 * The touchEvents lock is held while the handler runs and while postAction takes the actions
	 * lock, so these two locks are always taken in that order here. The handler receives the
	 * layout from the last setLayout.
	 */
	public final void processTouchEvents()
	{
		synchronized (this.touchEvents) {
			AndroidTouchEvent event = this.touchEvents.poll();
			while(event != null)
			{
				this.postAction(this.touchHandler.handleTouch(AndroidGame.this, event, layout));
				AndroidTouchEvent.recycle(event);
				event = this.touchEvents.poll();
			}			
		}
	}
	
	/**
	 * Each holder's update returns the region it changed, and these regions are unioned into the
	 * bounds that update reset for this tick.
	 */
	public void updateObjects(long delta)
	{
		final RectF bounds = this.getBounds();
		final int size = this.gameObjects.size();
		for(int i = 0; i < size; ++i)
		{
			bounds.union(this.gameObjects.get(i).update(delta));
		}
	}
	
	protected void clearCanvas(Canvas canvas)
	{
		canvas.drawColor(Color.BLACK);

	}
	
	protected abstract HashMap<Integer, MapPoint> createCustomPoints(GameLayout gameLayout);
	
	protected abstract HashMap<Integer, MapPoint> createDefaultPoints(GameLayout gameLayout);
	
	protected abstract AndroidBitmapManager createBitmapManager();
	
	/**
	 * Transient, so after deserialization the manager is created again on first use.
	 */
	protected AndroidBitmapManager getBitmapManager() {
		if(this.bitmapManager == null)
		{
			this.bitmapManager = this.createBitmapManager();
		}
		return bitmapManager;
	}
	
	/**
	 * Created lazily at the current size; it is transient, so it is rebuilt after deserialization.
	 */
	public RectF getBounds() {
		if(this.bounds == null)
		{
			this.bounds = new RectF(0, 0, width, height);
		}
		return bounds;
	}

	public ArrayList<AndroidGameObjectHolder> getGameObjects() {
		return gameObjects;
	}
	
	public int getState()
	{
		return state;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public UserInterface getUserInterface()
	{
		return this.userInterface;
	}

	/**
	 * Wall-clock time of the last tick in milliseconds; update measures delta and action delays
	 * against it.
	 */
	protected long startTime;
	
	/**
	 * Only states 0 and 2 have special handling in update and draw; every other value runs the
	 * normal tick.
	 */
	protected int state, previousState;
	
	protected ArrayList<AndroidGameObjectHolder> gameObjects = new ArrayList<AndroidGameObjectHolder>();

	private boolean initialized = false;

	private transient ArrayList<MessageListener> messageListeners;

	/**
	 * Filled by onTouchEvent and drained by processTouchEvents and resetInput, all while holding
	 * its own lock.
	 */
	private final PooledLinkedList<AndroidTouchEvent> touchEvents = new PooledLinkedList<AndroidTouchEvent>();

	private transient AndroidBitmapManager bitmapManager;
	
	private transient ArrayList<SettingsChangeListener> settingsListeners;
	private transient ArrayList<SoundListener> soundListeners;
	private transient ArrayList<ViewUpdateListener> viewUpdateListeners;
	private transient ArrayList<ViewUpdateListener> secondaryViewUpdateListeners; 
	private transient UserInterface userInterface;
	/**
	 * FIFO queue guarded by its own lock. A delayed action at the head holds back every action
	 * behind it.
	 */
	private final LinkedList<AndroidGameAction> actions = new LinkedList<AndroidGameAction>();
	private transient AndroidGameThread thread;
	private TouchHandler touchHandler = new NullTouchHandler();
	private transient RectF bounds;
	/**
	 * Set by layout changes and cleared by the next update once it has marked the full screen
	 * dirty.
	 */
	private boolean layoutDirty;
	private int height, width;
	private transient GameLayout layout;
}
