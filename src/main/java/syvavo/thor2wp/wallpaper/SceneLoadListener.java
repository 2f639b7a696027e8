package syvavo.thor2wp.wallpaper;

import valrarix._engine30.MeshData;
import valrarix._engine30.SkinSource;

/**
 * Registers the engine animation and tags of a mesh in the scene when the
 * animation becomes ready.
 */
class SceneLoadListener extends EmptyAnimationListener {

    private final SkinSource engineAnimation;
    private final MeshData frame;
    private final MeshData sourceFrames;
    final AnimatedScene scene;

    SceneLoadListener(AnimatedScene scene, MeshData frame,
                      SkinSource engineAnimation, MeshData sourceFrames) {
        this.scene = scene;
        this.frame = frame;
        this.engineAnimation = engineAnimation;
        this.sourceFrames = sourceFrames;
    }

    @Override
    public void onReady(AnimClip animation) {
        // Keyed by mesh name, which applyTag and drawMesh look up. A later clip bound to the
        // same mesh replaces the entry.
        scene.engineAnimations.put(frame.name, engineAnimation);
        scene.nodeMaps.put(frame.name, sourceFrames.tags);
    }

}
