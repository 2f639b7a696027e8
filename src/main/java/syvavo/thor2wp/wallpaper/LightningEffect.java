/*
 * Animates and draws a lightning bolt as a four-point spline that runs from the target position to
 * the base position. strikeAt scatters the control points and restarts the clock. update then
 * moves each point between its two scattered positions for half a second, and render draws only
 * while the strike is active. Set both end positions before strikeAt, since it reads them.
 */
package syvavo.thor2wp.wallpaper;

import valrarix._engine30.BufferUtil;
import valrarix._engine30.Quaternion;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.RenderEngine;
import valrarix._engine30.SplineCurve;
import valrarix._engine30.Vec3;

public class LightningEffect
{
	private final static int boneCount = 4;
	
	private final SplineCurve skeleton;
	
	private final Vec3 targetPosition;
	private final Vec3 basePosition;

	private final Vec3[] bonePositions;
	private final Vec3[] boneOffsets;
	
	public final float duration = 0.5f;
	
	private float elapsed;
	
	private final Quaternion tint;
	private final Quaternion baseColor;

	public LightningEffect()
	{
		skeleton = new SplineCurve(boneCount, true);

		targetPosition = new Vec3();
		basePosition = new Vec3();
		
		bonePositions = new Vec3[boneCount];
		boneOffsets = new Vec3[boneCount];
		
		// Starting at duration leaves the effect on its last active frame, so the first update
		// with a positive delta ends it until strikeAt is called.
		elapsed = duration;

		tint = new Quaternion(1.f, 1.f, 1.f, 1.f);
		baseColor = new Quaternion(1.f, 1.f, 1.f, 1.f);
		
		skeleton.renderer.setSegments(20);
		skeleton.renderer.setStartSize(0);
		skeleton.renderer.setEndSize(0);
		skeleton.renderer.setEndWidth(0);
		
		for(int i = 0; i < boneCount; i++)
		{
			bonePositions[i] = new Vec3();
			boneOffsets[i] = new Vec3();
		}
		
		setColor(0.9f, 0.9f, 1.f);
	}

	public void update(float delta)
	{
		if(isActive())
		{
			for(int i = 0; i < boneCount; i++)
			{
				Vec3 begin = bonePositions[i];
				Vec3 end = boneOffsets[i];
				// The eased factor stops at 1 once elapsed reaches 0.5, which equals duration, so
				// the points settle exactly as the strike ends; for example, elapsed 0.25 gives
				// ease(0.5).
				float f = BufferUtil.ease(Math.min(elapsed / 0.5f, 1.f));
				
				float x = BufferUtil.lerp(end.x, begin.x, f);
				float y = BufferUtil.lerp(end.y, begin.y, f);
				float z = BufferUtil.lerp(end.z, begin.z, f);
				
				skeleton.setPoint(i, x, y, z);
			}
		}
		
		elapsed += delta;
	}

	/**
	 * The target becomes the spline's start point; a later change moves that end at once but not
	 * the points already scattered by strikeAt.
	 */
	public void setTargetPosition(float x, float y, float z)
	{
		skeleton.setStart(x, y, z);
		targetPosition.set(x, y, z);
	}
	
	public void setBasePosition(float x, float y, float z)
	{
		skeleton.setEnd(x, y, z);
		basePosition.set(x, y, z);
	}
	
	public void setWidth(int width)
	{
		skeleton.renderer.setStartWidth(width);
	}
	
	public void render(RenderEngine e)
	{
		if(isActive())
		{
			skeleton.renderer.draw(e);
		}
	}

	public void strikeAt(Vec3 offset)
	{
		for(int i = 0; i < boneCount; i++)
		{
			Vec3 begin = bonePositions[i];
			Vec3 end = boneOffsets[i];
			// Places the four points at 1/6, 2/6, 3/6 and 4/6 of the way from base to target, so
			// none lands on the target end.
			float f = (i + 1) / 6.f;
			
			float x = BufferUtil.lerp(basePosition.x, targetPosition.x, f);
			float y = BufferUtil.lerp(basePosition.y, targetPosition.y, f);
			float z = BufferUtil.lerp(basePosition.z, targetPosition.z, f);
			
			begin.set(x, y, z);
			begin.add
			(
				RandomUtil.range(-offset.x, offset.x),
				RandomUtil.range(-offset.y, offset.y),
				RandomUtil.range(-offset.z, offset.z)
			);
			
			end.set(x, y, z);
			// The end jitter spans twice the offset, so each point starts widely scattered and
			// update pulls it in toward its tighter begin position.
			end.add
			(
				RandomUtil.range(-offset.x * 2.f, offset.x * 2.f),
				RandomUtil.range(-offset.y * 2.f, offset.y * 2.f),
				RandomUtil.range(-offset.z * 2.f, offset.z * 2.f)
			);
		}
		
		// Resetting elapsed makes isActive true and restarts the blend in update from the end
		// positions.
		elapsed = 0.f;
	}
	
	public boolean isActive()
	{
		return elapsed <= duration;
	}
	
	public float getProgress()
	{
		// Gives a value from 0 to 1; elapsed 0.25 gives 0.5, and any time past duration gives 1.
		return BufferUtil.clamp(elapsed / duration, 0.f, 1.f);
	}
	
	public void setColor(float r, float g, float b)
	{
		tint.set(r, g, b, 1.f);
		
		skeleton.renderer.setColors(tint, baseColor);
	}
}
