package syvavo.thor2wp.wallpaper;

import valrarix._engine30.BufferUtil;
import valrarix._engine30.Matrix2;
import valrarix._engine30.RenderEngine;
import valrarix._engine30.ShaderProgram;

class LightingPass implements ExtraRenderer {
	final ThorWallpaper owner;
	
	LightingPass(ThorWallpaper owner) {
		this.owner = owner;
	}

	@Override
	public void draw(RenderEngine renderer, ShaderProgram shader) {
		// Ambient and highlight colours both come from the same flash value, so they change
		// together.
		final float flash = BufferUtil.ease(owner.lightning.getProgress());
		float ambient = BufferUtil.lerp(0.05f, 0.15f, flash);
		float highlight = BufferUtil.lerp(0.95f, 2.95f, flash);
		shader.setVec4(42, ambient, ambient, ambient, 1.0f);
		shader.setVec4(43, highlight, highlight, highlight, 1.0f);
		Matrix2 view = renderer.getViewMatrix();
		view.transform(owner.sunPosition, owner.sunDirection);
		owner.sunPosition.normalize();
		shader.setVector4(52, owner.sunPosition);
		// Overwrites the shared lightTransform; onTick rebuilds it before its next use.
		owner.cameraMotion.getCameraPosition(owner.lightTransform);
		view.transformPoint(owner.lightTransform, owner.lightTransform);
		shader.setVector3(32, owner.lightTransform);
	}
}
