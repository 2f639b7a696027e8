/*
 * Loads and draws the animated Thor character in two texture passes, and reads arm tag positions
 * from it. loadAnimations builds the thor shader and loads the torso and leg texture sets.
 * onPrepareScene then binds the torso set for the head, torso, hands and eyes, and the leg set for
 * the legs and cape. The float at location 40 is 32.5 for every mesh except the eyes, which get
 * 50.
 */
package syvavo.thor2wp.wallpaper;

import valrarix._engine30.RenderEngine;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Vec3;

public class ThorScene
extends AnimatedScene
{
	/**
	 * Returned by getAnimationNames. These are the six meshes that onPrepareScene draws, each
	 * one once.
	 */
	private static final String[] thorMeshNames = {"scene_thor_thor_mesh_head", "scene_thor_thor_mesh_eyes", "scene_thor_thor_mesh_torso", "scene_thor_thor_mesh_hands", "scene_thor_thor_mesh_legs", "scene_thor_thor_mesh_cape"}; 
	
	public ThorScene(String[] animations)
	{
		super(animations);
	}
		
	@Override
	protected String getScenePrefix() { return "scene_thor_thor"; }

	@Override
	public void loadAnimations(RenderEngine engine)
	{
		super.loadAnimations(engine);
		
    	// Create the character shader.
    	engine.shaders.createProgram("thor", "uber_vs", "uber_ps", "#define ANIM_BONES", "#define NUM_WEIGHTS 3", "#define LIGHT_DIRECTIONAL");

		// Load the textures.
		engine.textures.loadTexture("thor_leg_d");
		engine.textures.loadTexture("thor_leg_n");
		engine.textures.loadTexture("thor_leg_s");
		
		engine.textures.loadTexture("thor_torso_d");
		engine.textures.loadTexture("thor_torso_n");
		engine.textures.loadTexture("thor_torso_s");
	}

	@Override
	public void onPrepareScene(RenderEngine engine, ExtraRenderer extras, ShaderProgram shader)
	{
		// Passing null uses the thor program built in loadAnimations, so that method must have run
		// first.
		if(null == shader) shader = engine.shaders.getProgram("thor");
		
		engine.useProgram(shader);
		// Extras draw with the program active but before any uniform or texture here is set, so
		// the values below replace any they write to the same locations.
		if(null != extras) extras.draw(engine, shader);

		shader.setFloat(40, 32.5f);

		shader.setTexture(15, 0);
		engine.textures.bindTexture("thor_torso_d");
		shader.setTexture(16, 1);
		engine.textures.bindTexture("thor_torso_n");
		shader.setTexture(18, 2);
		engine.textures.bindTexture("thor_torso_s");
		
		drawMesh(engine, "scene_thor_thor_mesh_head");
		drawMesh(engine, "scene_thor_thor_mesh_torso");
		drawMesh(engine, "scene_thor_thor_mesh_hands");
		
		// Only the eyes get 50, the same value the hammer uses. Restoring 32.5 afterwards keeps
		// the legs and cape at the body's value.
		shader.setFloat(40, 50.f);
		drawMesh(engine, "scene_thor_thor_mesh_eyes");
		shader.setFloat(40, 32.5f);
		
		// Legs and cape share the leg textures, so these must be bound before either mesh is
		// drawn.
		shader.setTexture(15, 0);
		engine.textures.bindTexture("thor_leg_d");
		shader.setTexture(16, 1);
		engine.textures.bindTexture("thor_leg_n");
		shader.setTexture(18, 2);
		engine.textures.bindTexture("thor_leg_s");
		
		drawMesh(engine, "scene_thor_thor_mesh_legs");
		drawMesh(engine, "scene_thor_thor_mesh_cape");
	}
	
	@Override
	protected String[] getAnimationNames()
	{
		return thorMeshNames;
	}
	
	/**
	 * Fills the caller's vector instead of returning a new one; both arm tags are read from the
	 * torso mesh.
	 */
	public void getLeftArmPosition(Vec3 position)
	{
		applyTag(position, "scene_thor_thor_mesh_torso", "bn_l_arm");
	}
	
	public void getRightArmPosition(Vec3 position)
	{
		applyTag(position, "scene_thor_thor_mesh_torso", "bn_r_arm");
	}

}
