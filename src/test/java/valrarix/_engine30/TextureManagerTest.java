/*
 * Checks TextureManager against a RecordingGfx backend, using assets built in memory: a minimal
 * DDS written by dds and a small PNG encoded by ImageIO. Textures load and preload to cached ids,
 * and DDS data goes through the compressed upload. A missing name binds 0, and unloading deletes
 * the texture and forgets its name.
 */
package valrarix._engine30;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class TextureManagerTest {
    @After public void tearDown() { Gfx.gl = new Gfx(); }

    /** A DDS with the given FOURCC, and for DX10 the extension header with dxgiFormat. */
    static byte[] dds(int w, int h, String fourCc, int dxgiFormat) {
        // 148 bytes hold the 4-byte magic, the 124-byte header and the 20-byte DX10 extension; the
        // 16 more leave room for pixel data.
        ByteBuffer b = ByteBuffer.allocate(148 + 16).order(ByteOrder.LITTLE_ENDIAN);
        b.put("DDS ".getBytes()).putInt(124).putInt(0).putInt(h).putInt(w);
        // The FOURCC sits 80 bytes into the header, so 84 bytes in after the magic. Position 128
        // is the end of the header, where the DX10 extension starts.
        b.position(84);
        b.put(fourCc.getBytes()).position(128);
        // The extension holds dxgiFormat, then resource dimension 3 (a 2D texture), misc flags 0,
        // array size 1 and a final 0.
        if (dxgiFormat > 0) b.putInt(dxgiFormat).putInt(3).putInt(0).putInt(1).putInt(0);
        // Cuts after the last header field written and keeps 16 zero bytes. That gives 144 bytes
        // for DXT1 and 164 with the DX10 extension. The 16 bytes are exactly the 6x4 DXT1 payload
        // checked below.
        return Arrays.copyOf(b.array(), b.position() + 16);
    }

    @Test
    public void ddsAndPngLoadBindAndUnloadByName() throws Exception {
        RecordingGfx gl = RecordingGfx.install();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 2x2 ARGB image, encoded to PNG bytes, serves as the PNG asset.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        RecordingGfx.addAssets("t_dxt1.dds", dds(6, 4, "DXT1", 0), "t_dot.png", png.toByteArray(),
                "t_odd.dds", dds(4, 4, "DX10", 28));
        TextureManager textures = new TextureManager();

        int dds = textures.loadTexture("t_dxt1");
        int dot = textures.preloadTexture("t_dot", false);
        assertTrue(dds > 0 && dot > 0 && dds != dot);
        // Preloading a name that is already loaded returns its cached id, whatever the flag.
        assertEquals(dot, textures.preloadTexture("t_dot", true));
        // 6x4 in DXT1 is 2x1 blocks of 8 bytes.
        assertTrue(gl.log.contains("compressed 33776 6x4 16"));
        // An unsupported DDS format loads as no texture.
        assertEquals(0, textures.loadTexture("t_odd"));

        // Clears the log so that the binds below are its only entries.
        gl.log.clear();
        textures.bindTexture("t_dxt1");
        textures.bindTexture("t_dot");
        textures.bindTexture("t_missing");
        // The bind for the missing name is the last entry, so it is removed before the first two
        // entries are compared.
        assertEquals("bindTexture 0", gl.log.remove(gl.log.size() - 1));
        assertEquals(List.of("bindTexture " + dds, "bindTexture " + dot), gl.log.subList(0, 2));

        textures.unloadTexture("t_dxt1");
        assertTrue(gl.log.contains("deleteTexture " + dds));
        // Unloading one name leaves the other loaded names in place.
        List<String> names = Arrays.asList(textures.getLoadedNames());
        assertTrue(names.contains("t_dot") && !names.contains("t_dxt1"));
    }
}
