package syvavo.thor2wp.wallpaper;

import valrarix._engine30.be;
import valrarix._engine30.ca;
import valrarix._engine30.cf;
import valrarix._engine30.cu;

class LightingPass implements ExtraRenderer {
	final ThorWallpaper owner;
	
	LightingPass(ThorWallpaper owner) {
		this.owner = owner;
	}

	@Override
	public void draw(ca renderer, cf shader) {
		// Ambient and highlight colours both come from the same lightning value k, so they change
		// together.
		final float k = cu.b(owner.lightning.getProgress());
		float bk = cu.a(0.05f, 0.15f, k);
		float hba = cu.a(0.95f, 2.95f, k);
		shader.a(42, bk, bk, bk, 1.0f);
		shader.a(43, hba, hba, hba, 1.0f);
		be view = renderer.e();
		view.a(owner.sunPosition, owner.sunDirection);
		owner.sunPosition.b();
		shader.a(52, owner.sunPosition);
		// Overwrites the shared lightTransform; onUpdate rebuilds it before its next use.
		owner.thunderMotion.getCameraPosition(owner.lightTransform);
		view.a(owner.lightTransform, owner.lightTransform);
		shader.a(32, owner.lightTransform);
	}
}
