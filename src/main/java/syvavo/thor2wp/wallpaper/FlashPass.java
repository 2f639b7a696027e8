package syvavo.thor2wp.wallpaper;

import valrarix._engine30.ca;
import valrarix._engine30.cf;

class FlashPass implements ExtraRenderer {
	final ThorWallpaper owner;
	
	FlashPass(ThorWallpaper owner) {
		this.owner = owner;
	}

	@Override
	public void draw(ca renderer, cf shader) {
		// While lightning is active, colour 42 is forced to white with zero alpha.
		if (owner.lightning.isActive()) {
			shader.a(42, 1.0f, 1.0f, 1.0f, 0.0f);
		} else {
			shader.a(42, owner.color);
		}
	}
}
