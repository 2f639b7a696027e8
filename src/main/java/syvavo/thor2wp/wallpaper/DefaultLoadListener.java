/*
 * Registers the standalone engine animation and the source's tag table under the empty name once
 * the clip reports ready. loadAnimations attaches it only when no mesh loaded.
 */
package syvavo.thor2wp.wallpaper;

import valrarix._engine30.MeshData;
import valrarix._engine30.SkinSource;

class DefaultLoadListener extends EmptyAnimationListener {

    private final SkinSource engineAnimation;
    private final MeshData sourceFrame;
    final AnimatedScene scene;

    DefaultLoadListener(AnimatedScene scene, SkinSource engineAnimation,
                        MeshData sourceFrame) {
        this.scene = scene;
        this.engineAnimation = engineAnimation;
        this.sourceFrame = sourceFrame;
    }

    @Override
    public void onReady(AnimClip animation) {
        scene.engineAnimations.put("", engineAnimation);
        scene.nodeMaps.put("", sourceFrame.tags);
    }

}
