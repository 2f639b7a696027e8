/*
 * Base class for a scene drawn on a wallpaper's GL thread: the constructor captures an application
 * context and creates the RenderEngine, and subclasses override the lifecycle and event hooks.
 * setSize stores the surface size, passes it to the engine's viewport and only then calls
 * onSizeChanged, so overrides see the new size. onContextCreated and onDrawFrame are abstract;
 * every other hook does nothing by default.
 */
package valrarix._engine30;

import android.content.Context;

/**
 * The renderer a wallpaper engine runs on its GL thread: it gets the context, size, offset and
 * battery events and draws one frame at a time through its RenderEngine.
 */
public abstract class SceneRenderer
{
	/**
	 * The render context the scene draws through.
	 */
	public final RenderEngine engine;
	
	/**
	 * The application context.
	 */
	protected final Context context;
	
	/**
	 * Written only by setSize and read through the final getters.
	 */
	private int width;
	private int height;
	
	/**
	 * Both final fields are set here once, before any hook can run.
	 */
	public SceneRenderer()
	{
		context = AppContext.getContext();
		engine = new RenderEngine();
	}
	
	public final int getWidth()
	{
		return width;
	}
	
	public final int getHeight()
	{
		return height;
	}
	
	/**
	 * @return the number of frames per second to draw.
	 */
	public float getFrameRate()
	{
		// Default rate; subclasses may override to draw more or less often.
		return 30.f;
	}
	
	/**
	 * Called when the surface gets a new size, on the GL thread.
	 */
	public final void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		// The engine records the size for returning to the screen target and sets the GL viewport
		// to it.
		engine.setScreenSize(width, height);
		// Called last, after the fields and viewport already hold the new size.
		onSizeChanged();
	}
	
	/**
	 * Called once when the renderer starts running.
	 */
	public void onStart()
	{
	}
	
	/**
	 * Called once when the renderer stops for good.
	 */
	public void onDestroy()
	{
	}
	
	/**
	 * Called on the GL thread for each new GL context.
	 */
	public abstract void onContextCreated();
	
	/**
	 * Called on the GL thread after the size changed; getWidth and getHeight hold the new size.
	 */
	protected void onSizeChanged()
	{
	}
	
	/**
	 * Called on the GL thread to draw one frame.
	 */
	public abstract void onDrawFrame();
	
	/**
	 * Called when the home screen scrolls.
	 * 
	 * @param delta - the change of the x offset.
	 * @param totalDelta - the x offset, 0 to 1.
	 */
	public void onOffsetChanged(float delta, float totalDelta)
	{
	}
	
	/**
	 * Called when the battery level changes.
	 * 
	 * @param level - the battery level, 0 to 1.
	 * @param charging - true while charging.
	 */
	public void onBatteryLevel(float level, boolean charging)
	{
	}
}
