/*
 * Builds a table of named animation clips for a scene and lets subclasses draw meshes and read tag
 * positions through lookups that fill in as clips become ready. loadAnimations reads and registers
 * each mesh from getAnimationNames. On its first build only, it reads one source per entry in
 * names and binds a SkinSource from that source to every loaded mesh. The ready callbacks
 * (SceneLoadListener, DefaultLoadListener) write into engineAnimations and nodeMaps. drawMesh,
 * applyTag, getNodeMap and getEngineAnimation read those maps, so a key gives null until its
 * listener has run.
 */
package syvavo.thor2wp.wallpaper;

import valrarix._engine30.Log2;
import valrarix._engine30.MeshData;
import valrarix._engine30.MeshManager;
import valrarix._engine30.RenderEngine;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.SkinSource;
import valrarix._engine30.Tag;
import valrarix._engine30.Vec3;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class AnimatedScene
{

    /**
     * Clips keyed by the plain animation name, which is the source's name after it is rewritten
     * below; filled only on the first build.
     */
    private final HashMap<String, AnimClip> animations = new HashMap<String, AnimClip>();
    /**
     * Package-visible so the load listeners can register entries; keyed by mesh name, or by the
     * empty name for a standalone clip.
     */
    final HashMap<String, SkinSource> engineAnimations = new HashMap<String, SkinSource>();
    /**
     * Tag tables from the animation source, under the same keys as engineAnimations.
     */
    final HashMap<String, LinkedHashMap<String, Tag>> nodeMaps = new HashMap<String, LinkedHashMap<String, Tag>>();

    /**
     * Plain animation names, used both to build the file names to read and as clip keys.
     */
    private final String[] names;

    /**
     * Prefix for animation file names, which are built as prefix + "_anim_" + name.
     */
    protected abstract String getScenePrefix();

    public AnimatedScene(String[] names)
    {
        this.names = names;
    }

    public void update(float deltaTime)
    {
    }

    public final AnimClip getAnimation(String name)
    {
        return animations.get(name);
    }

    public void loadAnimations(RenderEngine renderer)
    {
        final String[] plainNames = getAnimationNames();

        // Sized for every name, but meshCount only grows on a successful read, so the first
        // meshCount slots hold the loaded meshes with no gaps.
        final MeshData[] meshes = new MeshData[plainNames.length];
        int meshCount = 0;
        for (final String name : plainNames)
        {
            try
            {
                final MeshData data = MeshManager
                        .readModel(name);
                meshes[meshCount] = data;
                renderer.meshes.createMesh(data, true, null);
                meshCount++;
            }
            catch (IOException e)
            {
                // A failed read is logged and the mesh is left out; later meshes move down one
                // slot.
                Log2.warn("Error reading " + name
                        + " - skipping animation creation");
            }
        }

        // This check comes after the mesh loop, so a repeat call still reads and registers meshes
        // but keeps the clips already built.
        if (animations.isEmpty() == false)
        {
            // Animations were already built
            return;
        }

        {
            MeshData[] animationSources = new MeshData[names.length];
            int animationCount = 0;
            for (String animationName : names)
            {
                StringBuilder actualName = new StringBuilder();

                // For example, prefix "scene_thor_camera" and name "idle" give
                // "scene_thor_camera_anim_idle".
                actualName.append(getScenePrefix());
                actualName.append("_anim_");
                actualName.append(animationName);

                try
                {
                    final MeshData data = MeshManager
                            .readModel(actualName.toString());

                    // Changing the name so we can refer to it more easier
                    // later on
                    data.name = animationName;
                    // Failed reads leave no gap here either; only the first animationCount slots
                    // are used.
                    animationSources[animationCount++] = data;
                }
                catch (IOException e)
                {
                    Log2.warn("Error reading " + animationName
                            + " - skipping animation creation");
                }
            }

            for (int i = 0; i < animationCount; i++)
            {
                AnimClip mainAnimation = null;

                // With two or more meshes, a parent clip gets one child per mesh; with exactly one
                // mesh, that mesh's adapter becomes the clip itself (see the else branch).
                if (meshCount > 1)
                {
                    mainAnimation = new AnimClip();
                }

                MeshData description = animationSources[i];

                int frameCount = description.getCentroidFrame();
                // For example, 48 frames give 2.0 seconds; the engine animation then spans frames
                // 0 to 47.
                float animDur = frameCount / 24.0f; // 24 frames per second

                SkinSource engAnim;
                AnimClip anim;
                for (int meshIndex = 0; meshIndex < meshCount; meshIndex++)
                {
                    MeshData data = meshes[meshIndex];
                    // Each mesh gets its own SkinSource, so every mesh keeps separate playback
                    // state for the same source.
                    engAnim = new SkinSource(0, frameCount - 1, animDur, false);
                    engAnim.bind(data, description);
                    anim = new EngineAnimationAdapter(engAnim);
                    // When this clip reports ready, the listener registers this mesh's SkinSource
                    // and the source's tags under the mesh's name.
                    anim.addListener(new SceneLoadListener(this, data, engAnim, description));

                    if (mainAnimation != null)
                    {
                        mainAnimation.addChild(anim);
                    }
                    else
                    {
                        mainAnimation = anim;
                    }
                }
                // Without any loaded mesh, a standalone engine animation is
                // used instead
                if (mainAnimation == null)
                {
                    engAnim = new SkinSource(0, frameCount - 1, animDur, false);
                    mainAnimation = new EngineAnimationAdapter(engAnim);
                    // This listener registers under the empty name, which is the key CameraScene
                    // reads its tags from.
                    mainAnimation.addListener(new DefaultLoadListener(this, engAnim, description));
                }
                // A name whose source failed to load gets no clip, so getAnimation returns null
                // for it.
                animations.put(description.name, mainAnimation);
            }
        }
    }

    public final void prepareScene(RenderEngine renderer, ExtraRenderer extraRenderer)
    {
        // Passes a null shader to the hook.
        onPrepareScene(renderer, extraRenderer, null);
    }

    /**
     * Hook for subclasses; the default does nothing.
     */
    public void onPrepareScene(RenderEngine renderer,
                                     ExtraRenderer extraRenderer,
                                     ShaderProgram shader)
    {
    }

    protected final void drawMesh(RenderEngine renderer, String name)
    {
        // Both lookups use name, so the mesh must be cached and its clip ready before drawing.
        renderer.drawSkinned(renderer.meshes.getMesh(name), getEngineAnimation(name));
    }

    protected final void applyTag(Vec3 v,
                                        String animationName,
                                        String tagName)
    {
        // Writes into v the tag's position, blended between the current and next frame of the clip
        // registered under animationName. The node map for that name must already be registered
        // and must contain tagName.
        LinkedHashMap<String, Tag> tagMap = getNodeMap(animationName);
        Tag t = tagMap.get(tagName);
        SkinSource anim = getEngineAnimation(animationName);
        t.fillPosition(v, anim.getCurrentFrame(), anim.getNextFrame(), anim.getBlend());
    }

    /**
     * Names of the meshes that loadAnimations reads and binds every animation to.
     */
    protected abstract String[] getAnimationNames();

    protected final LinkedHashMap<String, Tag> getNodeMap(String name)
    {
        return nodeMaps.get(name);
    }

    protected final SkinSource getEngineAnimation(String name)
    {
        return engineAnimations.get(name);
    }

}
