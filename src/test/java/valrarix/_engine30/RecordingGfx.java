/*
 * Records the GL calls the engine tests inspect and passes the rest to the Robolectric-backed Gfx.
 * It keeps log lines for binds, viewports, clears and draws, the live buffer ids, attribute
 * offsets, uniform values by location, and shader sources per program. install() must run first:
 * it sets the application context that asset loading reads and swaps the shared Gfx.gl. Tests read
 * the fields after driving the engine and reset Gfx.gl themselves.
 */
package valrarix._engine30;

import android.content.res.AssetManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test double for Gfx.gl: logs the calls the tests check, on top of the Robolectric GL. */
class RecordingGfx extends Gfx {
    final List<String> log = new ArrayList<>();
    final List<String> names = new ArrayList<>();
    /**
     * Maps shader id to source text; glShaderSource fills it, and glGetShaderiv and glAttachShader
     * read it back.
     */
    final HashMap<Integer, String> sources = new HashMap<>();
    /**
     * Maps uniform location to the floats last sent there; each call replaces the previous value.
     */
    final HashMap<Integer, float[]> uniforms = new HashMap<>();
    /**
     * Maps program id to the sources of its attached shaders, in the order they were attached.
     */
    final HashMap<Integer, List<String>> attached = new HashMap<>();
    /** Buffers made and not yet deleted, and the byte offset of each attribute pointer set. */
    final Set<Integer> buffers = new HashSet<>();
    final List<Integer> offsets = new ArrayList<>();

    static RecordingGfx install() {
        AppContext.set(RuntimeEnvironment.getApplication());
        // The cast always holds, because the assignment's value is the new RecordingGfx.
        return (RecordingGfx) (Gfx.gl = new RecordingGfx());
    }

    /** Adds name/content pairs to the app's assets, in a zip the test writes. */
    static void addAssets(Object... nameAndBytes) throws Exception {
        // Each call writes a new zip in its own temporary directory, with entries placed under
        // assets/ as in an APK.
        File zip = new File(Files.createTempDirectory("assets").toFile(), "t.apk");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < nameAndBytes.length; i += 2) {
                z.putNextEntry(new ZipEntry("assets/" + nameAndBytes[i]));
                Object c = nameAndBytes[i + 1];
                // Arguments come in pairs, with the name at the even index. Strings go in as their
                // default-charset bytes; any other content must be a byte array.
                z.write(c instanceof String ? ((String) c).getBytes() : (byte[]) c);
            }
        }
        // addAssetPath is not public API, so reflection reaches it; it adds the zip to the
        // application's existing AssetManager.
        AssetManager.class.getDeclaredMethod("addAssetPath", String.class).invoke(AppContext.get().getAssets(), zip.getPath());
    }

    int location(String name) {
        if (!names.contains(name)) names.add(name);
        // A location is the name's first-seen order plus one, so locations start at 1 and stay
        // stable. Attribute and uniform names share one numbering, which lets tests find a uniform
        // by calling location(name) again.
        return names.indexOf(name) + 1;
    }

    @Override public int glGetAttribLocation(int p, String n) { return location(n); }
    @Override public int glGetUniformLocation(int p, String n) { return location(n); }
    @Override public void glShaderSource(int s, String src) { sources.put(s, src); }
    @Override public synchronized void glGetShaderiv(int s, int pname, IntBuffer out) {
        super.glGetShaderiv(s, pname, out);
        // A source containing #define FAIL reports 0 for whatever parameter was queried, so tests
        // can make compilation look failed.
        if (sources.get(s).contains("#define FAIL")) out.put(0, 0);
    }
    @Override public void glAttachShader(int p, int s) {
        attached.computeIfAbsent(p, k -> new ArrayList<>()).add(sources.get(s));
    }
    private int lastBuffer = 0;

    /**
     * Ids come from a counter starting at 1 and are written with absolute puts, which leave the
     * buffer's position unchanged.
     */
    @Override public synchronized void glGenBuffers(int n, IntBuffer out) {
        for (int i = 0; i < n; i++) {
            buffers.add(++lastBuffer);
            out.put(out.position() + i, lastBuffer);
        }
    }
    @Override public void glDeleteBuffers(int n, IntBuffer ids) {
        // Removing deleted ids keeps the set to the buffers still alive.
        for (int i = 0; i < n; i++) buffers.remove(ids.get(ids.position() + i));
    }
    @Override public void glVertexAttribPointer(int i, int size, int type, boolean norm, int stride, int offset) {
        offsets.add(offset);
    }
    @Override public void glBindTexture(int t, int id) { log.add("bindTexture " + id); }
    @Override public void glDeleteTextures(int n, IntBuffer ids) { log.add("deleteTexture " + ids.get(0)); }
    @Override public void glBindFramebuffer(int t, int f) { log.add("framebuffer " + f); }
    @Override public void glViewport(int x, int y, int w, int h) { log.add("viewport " + w + "x" + h); }
    @Override public void glClear(int bits) { log.add("clear " + bits); }
    @Override public void glDrawArrays(int m, int f, int c) { log.add("drawArrays " + m + " " + f + " " + c); }
    @Override public void glDrawElements(int m, int c, int t, int o) { log.add("drawElements " + c); }
    @Override public void glCompressedTexImage2D(int t, int l, int f, int w, int h, int b, int size, Buffer d) {
        log.add("compressed " + f + " " + w + "x" + h + " " + size);
    }
    @Override public void glUniform3f(int l, float x, float y, float z) { uniforms.put(l, new float[]{ x, y, z }); }
    @Override public void glUniformMatrix4fv(int l, int n, boolean t, FloatBuffer v) { uniform(l, n * 16, v); }
    @Override public void glUniform4fv(int l, int n, FloatBuffer v) { uniform(l, n * 4, v); }

    private void uniform(int l, int n, FloatBuffer v) {
        float[] f = new float[n];
        // Reading through a duplicate copies the n floats without moving the caller's buffer
        // position.
        v.duplicate().get(f);
        uniforms.put(l, f);
    }
}
