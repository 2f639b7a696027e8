/*
 * Loads models through MeshManager from assets that RecordingGfx writes: a text model, a binary
 * model built by hand, missing names and streams that trickle bytes. It then checks caching, tag
 * lookup, unloading, and which vertex attribute offsets and buffers the GL double saw. Every test
 * installs RecordingGfx first. tearDown puts a plain Gfx back into the shared Gfx.gl, so no
 * recording leaks into other tests.
 */
package valrarix._engine30;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MeshManagerTest {
    @After public void tearDown() { Gfx.gl = new Gfx(); }

    /**
     * One frame of three vertices with normals and uvs, one triangle, and a tag Tag_Head whose
     * position line starts at (1, 2, 3).
     */
    static final String TEXT = "TMDL 8\nnumframes 1\nnumtagframes 1\nvertex 3\nv 0 0 0\nv 1 0 0\nv 0 1 0\n"
            + "normal 3\nn 0 0 1\nn 0 0 1\nn 0 0 1\ntc 3\nt 0 0\nt 1 0\nt 0 1\nwinding 1\nw 0 1 2\n"
            + "tag Tag_Head\np 1 2 3 0 0 1 1 0 0\n";

    /** A version 11 binary model: 3 vertices, 2 frames, one tag "Bolt" moving along x. */
    static byte[] binary() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        // A header comes first, then chunks. Each chunk is a four-letter name, a count and eight
        // bytes before its data, and every chunk after WIND is preceded by four zero bytes.
        d.writeBytes("BMDL"); d.writeInt(11); d.writeInt(0); d.writeInt(2); d.writeInt(2); d.write(new byte[12]);
        d.writeBytes("WIND"); d.writeInt(1); d.write(new byte[8]);
        d.writeShort(0); d.writeShort(1); d.writeShort(2);
        d.write(new byte[4]); d.writeBytes("TEXT"); d.writeInt(3); d.write(new byte[8]);
        for (int i = 0; i < 6; i++) d.writeFloat(i / 10f);
        d.write(new byte[4]); d.writeBytes("VERT"); d.writeInt(3); d.writeFloat(64); d.write(new byte[4]);
        // Vertex values are stored as shorts and divided by the chunk's scale of 64. The first 9
        // (frame 0) are 64 * i and the next 9 (frame 1) are -32 * i.
        for (int i = 0; i < 18; i++) d.writeShort(i < 9 ? 64 * i : -32 * i);
        d.write(new byte[4]); d.writeBytes("NORM"); d.writeInt(3); d.write(new byte[8]); d.write(new byte[18]);
        d.write(new byte[4]); d.writeBytes("TAGS"); d.writeInt(1); d.write(new byte[8]);
        // The tag name fills a 16-byte field padded with zeros.
        d.write("Bolt".getBytes()); d.write(new byte[12]);
        for (int f = 0; f < 2; f++) {
            // Each frame holds a position (f * 5, 0, 0) and then two direction vectors, so frame 1
            // puts Bolt at x = 5.
            float[] v = { f * 5, 0, 0, 0, 0, 1, 1, 0, 0 };
            for (float x : v) d.writeFloat(x);
        }
        return bytes.toByteArray();
    }

    /** Hands over at most 5 bytes a read, as a compressed stream may, and counts no more available. */
    static InputStream trickle(byte[] model) {
        return new FilterInputStream(new ByteArrayInputStream(model)) {
            @Override public int read(byte[] b, int off, int len) throws IOException {
                // Capping every read at 5 bytes means the loader has to keep reading until each
                // block is complete, rather than relying on one read or on available().
                return super.read(b, off, Math.min(len, 5));
            }
            @Override public int available() throws IOException {
                return Math.min(super.available(), 5);
            }
        };
    }

    @Test
    public void textAndBinaryModelsLoadWithTagsAndMissingGivesFallback() throws Exception {
        RecordingGfx.install();
        RecordingGfx.addAssets("m_text.model", TEXT, "m_bin.model", binary());
        MeshManager meshes = new MeshManager();

        Mesh text = meshes.loadMesh("m_text", false);
        // loadMesh with false gives an InterleavedMesh for this model, while getMesh below gives a
        // non-interleaved one for the binary model.
        assertTrue(text instanceof InterleavedMesh);
        assertEquals(3, text.indexCount);
        // Tag names match regardless of case: TAG_HEAD finds Tag_Head here, and bolt finds Bolt
        // below.
        assertEquals(2f, text.getTag("TAG_HEAD").getPosition().y, 0);

        MeshData data = MeshManager.readModel("m_bin");
        assertEquals(2, data.frameCount);
        assertEquals(2f, data.vertices[2], 0);     // 128 / 64
        assertEquals(-4.5f, data.vertices[9], 0);  // -288 / 64, first value of frame 1
        Mesh bin = meshes.getMesh("m_bin");
        assertFalse(bin instanceof InterleavedMesh);
        assertEquals(5f, bin.getTag("bolt").getPositionAt(1).x, 0);
        // getMesh caches, so a second call returns the same instance.
        assertSame(bin, meshes.getMesh("m_bin"));

        // A missing model: the fallback triangle (listed twice), cached under its own name.
        Mesh missing = meshes.getMesh("no_such_model");
        assertNotNull(missing);
        assertEquals(6, missing.indexCount);
        assertEquals("no_such_model", missing.name);
        // The cache is keyed by string value. A distinct but equal string therefore hits the same
        // fallback, while another missing name gets a fallback of its own.
        assertSame(missing, meshes.getMesh(new String("no_such_model")));
        assertNotSame(missing, meshes.getMesh("other_missing_model"));
        assertEquals(0, Mesh.findTags(missing.tags, "tag", true).length);

        // Streams that hand over a few bytes at a time still give the whole model.
        assertEquals(3, Mesh.loadMesh("t", trickle(TEXT.getBytes())).getVertexCount());
        assertEquals(5f, Mesh.loadMesh("b", trickle(binary())).tags.get("bolt").getPositionAt(1).x, 0);
    }

    @Test
    public void unloadingForgetsTheLookupAndDeletesEveryBuffer() throws Exception {
        RecordingGfx gl = RecordingGfx.install();
        // m_flat is the text model with its normal block cut out by the regex.
        RecordingGfx.addAssets("m_text.model", TEXT, "m_flat.model", TEXT.replaceAll("normal 3\n(n .*\n)*", ""));
        MeshManager meshes = new MeshManager();
        Mesh text = meshes.getMesh("m_text");
        meshes.unloadMesh(new String("m_text"));
        // Unloading by an equal string removes the entry, so the next getMesh loads a new mesh.
        assertNotSame(text, meshes.getMesh("m_text"));

        // A model without normals binds positions and uv only, at their own offsets.
        ShaderProgram program = new ShaderManager().createProgram("p", "no_vs", "no_ps");
        meshes.getMesh("m_flat").render(program);
        // Only two attribute pointers are set: positions at byte 0, and uv after their 3 floats,
        // at byte 12.
        assertEquals(List.of(0, 12), gl.offsets);

        // Two frames with tangents, colours and skin.
        MeshData skinned = new MeshData(new float[18], new byte[18], null, new byte[12], new byte[12], new float[6], new byte[12], new short[]{0, 1, 2}, 2);
        skinned.name = "skinned";
        meshes.createMesh(skinned, true, null);
        meshes.unloadAll();
        // RecordingGfx drops ids when they are deleted, so an empty set means unloadAll deleted
        // every buffer made, including the skinned mesh's extra streams.
        assertEquals(Set.of(), gl.buffers);
    }
}
