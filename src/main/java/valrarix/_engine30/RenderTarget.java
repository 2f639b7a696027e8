/*
 * Owns an offscreen framebuffer whose colour goes into a newly created texture and whose depth,
 * when requested, goes into a renderbuffer of the same size. The constructor creates and attaches
 * everything, then binds the screen framebuffer again; getTexture lets later passes sample the
 * result, and release deletes all GL objects and zeroes their ids. Every GL call needs a current
 * context on the calling thread.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.IntBuffer;

/**
 * A framebuffer drawing into a texture, optionally with a depth renderbuffer.
 */
public class RenderTarget {
    private final int width;
    private final int height;
    private int framebuffer;
    private int texture;
    private int depthBuffer;
    /**
     * One-slot scratch buffer reused for every generate and delete call; each id is read out right
     * after it is written.
     */
    private final IntBuffer ids = BufferUtil.newIntBuffer(1);

    /** Colour only: a texture of the given target and format. */
    public RenderTarget(final int width, final int height, final int textureTarget, final int format) {
        // Zero renderbuffer target means no depth buffer is made.
        this(width, height, textureTarget, format, 0, 0, 0);
    }

    /**
     * Colour, and a depth renderbuffer of depthFormat when renderbufferTarget is set. Its caller
     * passes 0 for stencilFormat; no stencil renderbuffer is made.
     */
    public RenderTarget(final int width, final int height, final int textureTarget, final int format,
                        final int renderbufferTarget, final int depthFormat, final int stencilFormat) {
        this.width = width;
        this.height = height;

        Gfx.gl.glGenTextures(1, ids);
        texture = ids.get(0);
        Gfx.gl.glBindTexture(textureTarget, texture);
        // Storage is allocated with no pixel data, the same format for internal and external
        // layout, and one byte per channel.
        Gfx.gl.glTexImage2D(textureTarget, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null);
        // Linear filtering with no mipmaps and clamped edges, which OpenGL ES 2.0 requires to
        // sample textures whose sides are not powers of two.
        Gfx.gl.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        Gfx.gl.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        Gfx.gl.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        Gfx.gl.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Unbinding keeps later texture uploads from changing this texture by accident.
        Gfx.gl.glBindTexture(textureTarget, 0);

        Gfx.gl.glGenFramebuffers(1, ids);
        framebuffer = ids.get(0);
        // The framebuffer must stay bound through createRenderbuffer, because that method attaches
        // to whatever framebuffer is bound.
        Gfx.gl.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        Gfx.gl.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, textureTarget, texture, 0);

        if (renderbufferTarget != 0) {
            depthBuffer = createRenderbuffer(renderbufferTarget, depthFormat, GLES20.GL_DEPTH_ATTACHMENT);
        }

        // Leaves the screen bound, so building a target mid-frame redirects later drawing to the
        // screen.
        Gfx.gl.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private int createRenderbuffer(final int target, final int format, final int attachment) {
        Gfx.gl.glGenRenderbuffers(1, ids);
        final int id = ids.get(0);
        Gfx.gl.glBindRenderbuffer(target, id);
        // The renderbuffer gets the target's size, matching the colour texture as framebuffer
        // completeness requires.
        Gfx.gl.glRenderbufferStorage(target, format, width, height);
        Gfx.gl.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, attachment, target, id);
        Gfx.gl.glBindRenderbuffer(target, 0);
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFramebuffer() {
        return framebuffer;
    }

    public int getTexture() {
        return texture;
    }

    /** Deletes the framebuffer, texture and depth renderbuffer. */
    public void release() {
        // Each id is written into the scratch buffer before its delete call.
        ids.put(0, framebuffer);
        Gfx.gl.glDeleteFramebuffers(1, ids);
        ids.put(0, texture);
        Gfx.gl.glDeleteTextures(1, ids);
        // A depthBuffer of 0 means none was made or it was already released.
        if (depthBuffer != 0) {
            ids.put(0, depthBuffer);
            Gfx.gl.glDeleteRenderbuffers(1, ids);
        }
        // Zeroed ids make a second release skip the depth delete.
        framebuffer = 0;
        texture = 0;
        depthBuffer = 0;
    }
}
