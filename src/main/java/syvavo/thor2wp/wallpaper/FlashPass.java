/*
 * Supplies the colour for one mesh pass: slot 42 gets white with zero alpha while owner.lightning
 * is active, otherwise owner.color.
 */
package syvavo.thor2wp.wallpaper;

import valrarix._engine30.RenderEngine;
import valrarix._engine30.ShaderProgram;

class FlashPass implements ExtraRenderer {
	final ThorWallpaper owner;
	
	FlashPass(ThorWallpaper owner) {
		this.owner = owner;
	}

	@Override
	public void draw(RenderEngine renderer, ShaderProgram shader) {
		if (owner.lightning.isActive()) {
			shader.setVec4(42, 1.0f, 1.0f, 1.0f, 0.0f);
		} else {
			shader.setVector4(42, owner.color);
		}
	}
}
