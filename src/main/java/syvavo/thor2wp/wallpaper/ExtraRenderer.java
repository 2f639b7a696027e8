package syvavo.thor2wp.wallpaper;

import valrarix._engine30.RenderEngine;
import valrarix._engine30.ShaderProgram;

public interface ExtraRenderer
{
	/**
	 * Runs with the scene's shader active, before the scene's meshes are drawn.
	 */
	void draw(RenderEngine engine, ShaderProgram shader);
}
