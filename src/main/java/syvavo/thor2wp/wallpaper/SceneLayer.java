package syvavo.thor2wp.wallpaper;

import android.view.MotionEvent;

import syvavo.thor2wp.SpeechPhraseBuilder;
import valrarix._engine30.BufferUtil;
import valrarix._engine30.Quaternion;
import valrarix._engine30.RenderEngine;

/**
 * A scene layer. Used for 3D wallpaper scenes and UI.
 */
public class SceneLayer
{
	/**
	 * Gradient stops sampled by battery level in onBatteryLevel.
	 */
	private static final Quaternion[] batteryColors =
	{
		new Quaternion(1.f, 0.f, 0.f, 1.f),
		new Quaternion(1.f, .5f, .5f, 1.f),
		new Quaternion(0.5f, 0.5f, 0.5f, 0.5f),
		new Quaternion(0.9f, 0.9f, 0.9f, 0.25f),
		new Quaternion(1.f, 1.f, 1.f, 0.f),
	};

	/**
	 * Color tint of the layer; follows the battery level.
	 */
	protected final Quaternion color;

	/**
	 * Speaks the battery announcements.
	 */
	protected SpeechPhraseBuilder announcer;

	/**
	 * Has the device run on battery since the last full announcement?
	 */
	private boolean hasDischarged;
	
	/**
	 * May the low battery announcement be made again?
	 */
	private boolean canAnnounceLow;
	
	/**
	 * Constructor.
	 */
	public SceneLayer()
	{
		color = new Quaternion();

		hasDischarged = false;
		canAnnounceLow = true;
	}

	/**
	 * Called when resizing the canvas.
	 * 
	 * @param engine - a reference to the engine.
	 * @param width - the new canvas width.
	 * @param height - the new canvas height.
	 */
	public void onResize(RenderEngine engine, int width, int height)
	{
	}

	/**
	 * Called when the layer's resources should be set up.
	 * 
	 * @param engine - a reference to the engine.
	 */
	public void onReady(RenderEngine engine)
	{
	}

	/**
	 * Called once per frame to draw the layer.
	 */
	public void onDraw(RenderEngine engine)
	{
	}

	/**
	 * Called once per frame while active.
	 * 
	 * @param delta - the elapsed time since the last frame.
	 */
	public void onTick(float delta)
	{
	}

	/**
	 * Called when the count of missed calls rises.
	 */
	public void onMissedCall()
	{
	}

	/**
	 * Called when the count of unread Gmail rises.
	 */
	public void onEmail()
	{
	}

	/**
	 * Called when the background has moved relative to the layer.
	 * 
	 * @param xDelta - the incremental change on the x axis.
	 * @param xTotal - the value of the offset along the x axis.
	 */
	public void onOffset(float xDelta, float xTotal)
	{
	}
	
	/**
	 * Called when the battery level changes.
	 * 
	 * @param level - the battery level, from 0 to 1.
	 * @param charging - true if the device is charging.
	 */
	public void onBatteryLevel(float level, boolean charging)
	{
		// Flash the color
		BufferUtil.sampleGradient(color, level, batteryColors, true);
		
		// announcer must be set through setAnnouncer before any battery level arrives. The
		// full announcement needs charging, a level of exactly 1, and some discharge seen since
		// the last announcement, so it plays once per cycle.
		if(charging)
		{
			if(1.f == level && hasDischarged)
			{
				announcer.announceBatteryFull();
				hasDischarged = false;
			}
			
			canAnnounceLow = true;
		}
		else
		{
			// Rearmed by charging or by reaching 30%. For example, 14% announces, 12% stays
			// silent, 31% rearms, and 15% announces again.
			canAnnounceLow = canAnnounceLow || level >= 0.3f;
			
			if(level <= 0.15f && canAnnounceLow)
			{
				announcer.announceBatteryLow();
				canAnnounceLow = false;
			}
						
			hasDischarged = true;
		}
	}
	
	/**
	 * Called when the user touches the screen.
	 * 
	 * @param event - the touch event.
	 * @param width - the width of the canvas.
	 * @param height - the height of the canvas.
	 */
	public void onTouch(MotionEvent event, int width, int height)
	{
	}
	
	/**
	 * Called when unloading the layer.
	 */
	public void onUnload(RenderEngine engine)
	{
	}
	
	/**
	 * Sets the announcer used for battery announcements.
	 * 
	 * @param announcer - a speech phrase builder.
	 */
	public final void setAnnouncer(SpeechPhraseBuilder announcer)
	{
		this.announcer = announcer;
	}
	
	/**
	 * Called when the count of unread SMS rises.
	 */
	public void onSms()
	{
	}
}
