package valrarix._engine30;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;

/**
 * GL textures by name, read from the assets "name.dds" (DDS through DdsImage) or else
 * "name.png" (through BitmapFactory).
 */
public class TextureManager {
    private final HashMap<String, Integer> textures = new HashMap<String, Integer>();
    private final IntBuffer ids = BufferUtil.newIntBuffer(1);

    /** Loads the texture with mipmaps, replacing one already loaded under that name. */
    public synchronized int loadTexture(final String name) {
        unloadTexture(name);
        return preloadTexture(name, true);
    }

    /**
     * Loads the texture unless it is loaded; returns its id. One that can't be read is kept as
     * id 0, so binding it binds no texture and doesn't retry every frame.
     */
    public synchronized int preloadTexture(final String name, final boolean mipmaps) {
        final Integer loaded = textures.get(name);
        if (loaded != null) {
            return loaded;
        }

        Gfx.gl.glGenTextures(1, ids);
        final int id = ids.get(0);
        Gfx.gl.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        try {
            if (!loadDds(name)) {
                loadPng(name, mipmaps);
            }
        } catch (Exception e) {
            Log2.error("TextureManager: ERROR loading " + name);
            Gfx.gl.glDeleteTextures(1, ids);
            textures.put(name, 0);
            return 0;
        }
        Log2.log("TextureManager loaded " + name);
        textures.put(name, id);
        return id;
    }

    /** Uploads name.dds to the bound texture; false when there is no such asset. */
    private boolean loadDds(final String name) throws IOException {
        final InputStream in;
        try {
            in = Assets.openAsset(name + ".dds");
        } catch (IOException e) {
            return false;
        }
        final DdsImage image = new DdsImage();
        image.load(new DataInputStream(in));
        in.close();
        final ByteBuffer data = BufferUtil.newByteBuffer(image.data.length);
        data.put(image.data).position(0);
        Gfx.gl.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, image.getGlFormat(), image.width, image.height, 0,
                image.data.length, data);
        // Only the top level is read, so no mipmaps.
        setFilters(GLES20.GL_LINEAR);
        return true;
    }

    private void loadPng(final String name, final boolean mipmaps) throws IOException {
        final InputStream in = Assets.openAsset(name + ".png");
        final Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        if (bitmap == null) {
            throw new IOException("not an image: " + name);
        }
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        if (mipmaps) {
            Gfx.gl.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            setFilters(GLES20.GL_LINEAR_MIPMAP_LINEAR);
        } else {
            setFilters(GLES20.GL_LINEAR);
        }
    }

    private void setFilters(final int minFilter) {
        Gfx.gl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        Gfx.gl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        Gfx.gl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        Gfx.gl.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
    }

    /** Binds the texture to the active unit, loading it first when it isn't loaded. */
    public void bindTexture(final String name) {
        Integer id = textures.get(name);
        if (id == null) {
            Log2.log("TextureManager: Couldn't find " + name + ", attempting to load...");
            id = preloadTexture(name, true);
        }
        Gfx.gl.glBindTexture(GLES20.GL_TEXTURE_2D, id);
    }

    public synchronized void unloadTexture(final String name) {
        final Integer id = textures.remove(name);
        if (id != null) {
            Log2.log("TextureManager unloading " + name);
            ids.put(0, id);
            Gfx.gl.glDeleteTextures(1, ids);
        }
    }

    public synchronized String[] getLoadedNames() {
        return textures.keySet().toArray(new String[0]);
    }
}
