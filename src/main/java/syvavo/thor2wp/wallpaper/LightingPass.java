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
		// Ambient and highlight colours both come from the same lightning value k, so they change
		// together.
		final float k = BufferUtil.ease(owner.lightning.getProgress());
		float bk = BufferUtil.lerp(0.05f, 0.15f, k);
		float hba = BufferUtil.lerp(0.95f, 2.95f, k);
		shader.setVec4(42, bk, bk, bk, 1.0f);
		shader.setVec4(43, hba, hba, hba, 1.0f);
		Matrix2 view = renderer.getViewMatrix();
		view.transform(owner.sunPosition, owner.sunDirection);
		owner.sunPosition.normalize();
		shader.setVector4(52, owner.sunPosition);
		// Overwrites the shared lightTransform; onTick rebuilds it before its next use.
		owner.thunderMotion.getCameraPosition(owner.lightTransform);
		view.transformPoint(owner.lightTransform, owner.lightTransform);
		shader.setVector3(32, owner.lightTransform);
	}
}
