/*
 * Loads and draws the animated hammer mesh, and reads the lightning tag position from its
 * animation. loadAnimations must run first, because it builds the mjolnir shader and loads the
 * three hammer textures that onPrepareScene binds by name.
 */
package syvavo.thor2wp.wallpaper;

import valrarix._engine30.RenderEngine;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Vec3;

public class MjolnirScene
extends AnimatedScene
{
	private static final String[] meshNames = {"scene_thor_mjolnir_mesh"};
	
	public MjolnirScene(String[] animations)
	{
		super(animations);
	}
	
	@Override
	protected String getScenePrefix() { return "scene_thor_mjolnir"; }

	@Override
	public void loadAnimations(RenderEngine engine)
	{
		super.loadAnimations(engine);
		
    	// Create the shader.
    	engine.shaders.createProgram("mjolnir", "uber_vs", "uber_ps", "#define ANIM_BONES", "#define NUM_WEIGHTS 3", "#define LIGHT_DIRECTIONAL");

		// Load the textures.
		engine.textures.loadTexture("hammer_d");
		engine.textures.loadTexture("hammer_n");
		engine.textures.loadTexture("hammer_s");
	}

	@Override
	public void onPrepareScene(RenderEngine engine, ExtraRenderer extras, ShaderProgram shader)
	{
		// Passing null uses the mjolnir program built in loadAnimations.
		if(null == shader) shader = engine.shaders.getProgram("mjolnir");
		
		engine.useProgram(shader);
		// Extras run with the program active but before the values below are set, so those values
		// replace any that extras write to the same locations.
		if(null != extras) extras.draw(engine, shader);
		
		shader.setFloat(40, 50.f);

		// Each setTexture call comes just before the bind it pairs with, in the same order that
		// ThorScene uses.
		shader.setTexture(15, 0);
		engine.textures.bindTexture("hammer_d");
		shader.setTexture(16, 1);
		engine.textures.bindTexture("hammer_n");
		shader.setTexture(18, 2);
		engine.textures.bindTexture("hammer_s");
		
		drawMesh(engine, "scene_thor_mjolnir_mesh");
	}

	@Override
	public String[] getAnimationNames()
	{
		return meshNames;
	}
	
	public void getLightningPosition(Vec3 position)
	{
		applyTag(position, "scene_thor_mjolnir_mesh", "tag_lightning");
	}
}
