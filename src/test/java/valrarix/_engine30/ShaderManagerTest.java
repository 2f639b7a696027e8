/*
 * Checks ShaderManager against a RecordingGfx installed as the graphics backend. Programs are
 * built from .glsl assets with nested includes, and the given define lines are put first. Programs
 * are cached by name, replaced by a default program on any failure, and built anew after
 * unloadAll.
 */
package valrarix._engine30;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShaderManagerTest {
    /**
     * Puts a fresh Gfx back into the shared static after each test, so the recording backend does
     * not carry into later tests.
     */
    @After public void tearDown() { Gfx.gl = new Gfx(); }

    @Test
    public void buildsFromAssetsWithIncludesAndFallsBackToDefault() throws Exception {
        RecordingGfx gl = RecordingGfx.install();
        RecordingGfx.addAssets("t_vs.glsl", "#include t_common.glsl\nvoid main() {}\n",
                "t_ps.glsl", "precision mediump float;\n#include t_common\n",
                "t_common.glsl", "varying vec4 v_c;\n#include t_inner.glsl\n",
                "t_inner.glsl", "attribute vec4 a_position;\n");
        ShaderManager shaders = new ShaderManager();

        ShaderProgram p = shaders.createProgram("t", "t_vs", "t_ps", "#define A", "#define B");
        // The defines come first, one to a line. Each include line is replaced by the included
        // text and keeps its own newline, so the two nested levels leave two blank lines before
        // main.
        assertEquals("#define A\n#define B\nvarying vec4 v_c;\nattribute vec4 a_position;\n\n\nvoid main() {}\n",
                gl.attached.get(p.getProgramId()).get(0));
        // Index 0 of a program's attached list is the vertex source and index 1 the fragment
        // source; for the fragment source only the prefix is checked here.
        assertTrue(gl.attached.get(p.getProgramId()).get(1).startsWith("#define A\n#define B\nprecision"));
        assertSame(p, shaders.getProgram("t"));

        // A shader that fails to compile, one whose source is missing, and an unknown name all
        // give the default program.
        String defaultPs = "gl_FragColor = vec4( v_texcoord_0.x, 1.0, v_texcoord_0.y, 1.0 )";
        for (ShaderProgram d : new ShaderProgram[]{ shaders.createProgram("bad", "t_vs", "t_ps", "#define FAIL"),
                shaders.createProgram("missing", "nope_vs", "nope_ps"), shaders.getProgram("unknown") }) {
            // The default program is told apart only by the text of its fragment source.
            assertTrue(gl.attached.get(d.getProgramId()).get(1).contains(defaultPs));
        }

        // After unloading (a scene switch) a rebuilt program is found, not the deleted one.
        shaders.unloadAll();
        // unloadAll drops the cache, so the same name builds a new program instead of returning p.
        ShaderProgram again = shaders.createProgram("t", "t_vs", "t_ps");
        assertSame(again, shaders.getProgram("t"));
        assertNotSame(p, again);
    }
}
