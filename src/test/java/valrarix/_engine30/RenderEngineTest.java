/*
 * Drives RenderEngine against RecordingGfx and checks the GL traffic. It covers the
 * model-view-projection uniform for a translated mesh, the draw calls of a spline path, switching
 * render targets, the ping-pong passes of the blur, and the bone pose sent for a skinned draw.
 * setUp installs the double and makes the curved-path program current. uniform() looks values up
 * through the same name-to-location numbering the double hands out.
 */
package valrarix._engine30;

import static org.junit.Assert.*;

import android.opengl.GLES20;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RenderEngineTest {
    private RecordingGfx gl;
    private RenderEngine engine;

    @Before public void setUp() {
        gl = RecordingGfx.install();
        engine = new RenderEngine();
        engine.useProgram(engine.shaders.createProgram("path", "curvedpath_vs", "curvedpath_ps"));
    }
    @After public void tearDown() { Gfx.gl = new Gfx(); }

    private float[] uniform(String name) { return gl.uniforms.get(gl.location(name)); }

    @Test
    public void drawsMeshWithCameraAndWorldMatrix() {
        Camera camera = new Camera(0);
        // Near -1 and far 1 give the orthographic camera, with x and y spanning -2..2.
        camera.setFrustum(-2, 2, -2, 2, -1, 1);
        engine.setCamera(camera);
        engine.translate(1, 0.5f, 0);
        engine.draw(engine.meshes.getMesh("fallback"));
        assertTrue(gl.log.contains("drawElements 6"));
        // The default camera looks along +z, so x is mirrored.
        assertEquals(-0.5f, uniform("u_mtx_modelviewproj")[12], 1e-6);
        // The translation lands in m[12] and m[13]. y of 0.5 over a half-height of 2 gives 0.25,
        // and x of 1 over 2 gives 0.5, mirrored to -0.5.
        assertEquals(0.25f, uniform("u_mtx_modelviewproj")[13], 1e-6);

        // A spline path draws its curve, then its start, control and end points.
        new SplineCurve(4, true).renderer.draw(engine);
        // Mode 3 is GL_LINE_STRIP, drawing 10 vertices of curve. Mode 0 is GL_POINTS, drawing 6
        // points: the start, the 4 control points and the end.
        assertTrue(gl.log.containsAll(List.of("drawArrays 3 0 10", "drawArrays 0 10 6")));
    }

    @Test
    public void blurPassesRenderIntoTargets() {
        RenderTarget scene = new RenderTarget(128, 64, GLES20.GL_TEXTURE_2D, GLES20.GL_RGBA,
                GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, 0);
        engine.setScreenSize(320, 240);
        gl.log.clear();
        engine.setRenderTarget(scene, GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT, true);
        // 16640 is GL_COLOR_BUFFER_BIT (0x4000) | GL_DEPTH_BUFFER_BIT (0x100). The viewport
        // follows the target's 128x64, not the screen.
        assertEquals(List.of("framebuffer " + scene.getFramebuffer(), "viewport 128x64", "clear 16640"), gl.log);

        BlurEffect blur = new BlurEffect(0, 0);
        blur.init(engine);
        blur.setSize(64, 32);
        blur.setIterations(3);
        blur.setSpread(2);
        gl.log.clear();
        blur.render(engine, scene.getTexture());
        // Each pass draws into one of two targets, reading what the pass before wrote.
        List<String> reads = new ArrayList<>();
        String texture = null;
        for (String line : gl.log) {
            if (line.startsWith("bindTexture")) texture = line;
            // Mode 5 is GL_TRIANGLE_STRIP with 4 vertices, one quad per pass. The texture bound
            // last before that draw is what the pass read.
            if (line.equals("drawArrays 5 0 4")) reads.add(texture);
        }
        assertEquals("bindTexture " + scene.getTexture(), reads.get(0));
        // The three passes read the scene, then A, then B, writing A, B and A again, so three
        // distinct textures appear.
        assertEquals(3, new HashSet<>(reads).size());
        assertTrue(gl.log.contains("viewport 64x32"));
        // The last value sent is a horizontal step of spread over width: 2 / 64.
        assertArrayEquals(new float[]{ 2 / 64f, 0, 0 }, uniform("u_vec3_texelsize"), 1e-6f);
        gl.log.clear();
        blur.bindTexture();
        engine.setRenderTarget(null, 0, true);
        // The result is A, which the second pass read, so bindTexture binds reads.get(1). A null
        // target returns to framebuffer 0 at the screen size, and a clear mask of 0 logs no clear.
        assertEquals(List.of(reads.get(1), "framebuffer 0", "viewport 320x240"), gl.log);
    }

    private static MeshData withTag(float fx, float fy) {
        Tag t = new Tag(1);
        t.setPosition(1, 0, 0, 0);
        t.setUp(0, 0, 1, 0);
        t.setForward(fx, fy, 0, 0);
        // One frame and one vertex with no normals. The single tag bn_arm sits at (1, 0, 0) with
        // up +z and the given forward.
        MeshData d = new MeshData(new float[3], null, null, null, null, new float[2], null, new short[3], 1);
        d.tags = new LinkedHashMap<>();
        d.tags.put("bn_arm", t);
        return d;
    }

    @Test
    public void skinnedDrawSendsBonePoseRelativeToBindPose() {
        // The bone at (1,0,0) is turned 90 degrees about z in the animation.
        MeshData anim = withTag(0, 1);
        anim.tags.put("tag_other", new Tag(1));
        SkinSource skin = new SkinSource(0, 0, 1, false);
        // The bind pose has forward +x, and the extra tag_other does not count as a bone.
        skin.bind(withTag(1, 0), anim);
        assertEquals(1, skin.getBoneCount());
        engine.drawSkinned(engine.meshes.getMesh("skinned"), skin);
        float s = (float) Math.sqrt(0.5);
        // A 90-degree turn about z is the quaternion (0, 0, sin 45, cos 45), and both values are
        // the square root of 0.5.
        assertArrayEquals(new float[]{ 0, 0, s, s }, uniform("u_vec4a_bonequat"), 1e-5f);
        // A vertex at the bone stays there: (1,0,0) turns to (0,1,0), plus (1,-1,0).
        assertArrayEquals(new float[]{ 1, -1, 0, 1 }, uniform("u_vec4a_bonepos"), 1e-5f);
    }
}
