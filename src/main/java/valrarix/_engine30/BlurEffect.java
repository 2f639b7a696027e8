/*
 * A separable blur over ping-pong targets. init builds the program and a quad, and render lazily
 * creates two targets of the set size and draws the passes, each reading the previous pass's
 * texture; bindTexture then exposes the last target. setSize drops the targets so the next render
 * rebuilds them, and release frees the targets and the quad.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Blurs a texture into a pair of render targets of its own size, alternating horizontal and
 * vertical passes of the "blur" program; bindTexture binds the result.
 */
public class BlurEffect {
    private int width;
    private int height;
    private int iterations = 1;
    private float spread = 1;
    private final RenderTarget[] targets = new RenderTarget[2];
    /**
     * The target the last pass drew into; null until a render runs a pass, and null again after
     * the targets are released.
     */
    private RenderTarget result = null;
    private ShaderProgram program = null;
    private int quad = 0;

    public BlurEffect(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /** Builds the program and the full-screen quad. */
    public void init(final RenderEngine engine) {
        program = engine.shaders.createProgram("blur", "blur_vs", "blur_ps");

        final FloatBuffer corners = BufferUtil.newFloatBuffer(8);
        // Four clip-space corners in triangle-strip order, covering the whole viewport.
        corners.put(new float[]{ -1, -1, 1, -1, -1, 1, 1, 1 }).position(0);
        final IntBuffer ids = BufferUtil.newIntBuffer(1);
        Gfx.gl.glGenBuffers(1, ids);
        quad = ids.get(0);
        Gfx.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, quad);
        // 8 floats of 4 bytes each, 32 bytes.
        Gfx.gl.glBufferData(GLES20.GL_ARRAY_BUFFER, 8 * 4, corners, GLES20.GL_STATIC_DRAW);
        // Unbinds so the quad is not left bound as the array buffer.
        Gfx.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /** The size of the blurred image; the targets are rebuilt at the next render. */
    public void setSize(final int width, final int height) {
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            releaseTargets();
        }
    }

    /** Passes per render, alternating horizontal and vertical. */
    public void setIterations(final int iterations) {
        this.iterations = iterations;
    }

    /** Distance between the samples, in texels of the blurred image. */
    public void setSpread(final float spread) {
        this.spread = spread;
    }

    /** Blurs texture; leaves the last target bound for drawing. */
    public void render(final RenderEngine engine, final int texture) {
        if (targets[0] == null) {
            // Created on the first render after construction or after a size change, at the
            // current width and height.
            for (int i = 0; i < targets.length; i++) {
                targets[i] = new RenderTarget(width, height, GLES20.GL_TEXTURE_2D, GLES20.GL_RGBA);
            }
        }

        engine.useProgram(program);
        program.setTexture(15, 0);
        int source = texture;
        // Pass i draws into targets[i % 2] from the previous result. With 3 iterations: input into
        // target 0 across x, target 0 into target 1 across y, then target 1 into target 0 across
        // x, leaving target 0 as the result. With 0 iterations nothing is drawn and result is
        // unchanged.
        for (int i = 0; i < iterations; i++) {
            result = targets[i % 2];
            engine.setRenderTarget(result, 0, true);
            if (i % 2 == 0) {
                // Texels become texture-coordinate steps: spread 2 on a 256-wide image gives 2 /
                // 256 = 0.0078125.
                program.setVec3(46, spread / width, 0, 0);
            } else {
                program.setVec3(46, 0, spread / height, 0);
            }
            Gfx.gl.glBindTexture(GLES20.GL_TEXTURE_2D, source);
            program.setAttribute(10, quad, GLES20.GL_FLOAT, false);
            Gfx.gl.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            source = result.getTexture();
        }
        Gfx.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /** Binds the last blurred image to the active texture unit. */
    public void bindTexture() {
        Gfx.gl.glBindTexture(GLES20.GL_TEXTURE_2D, result != null ? result.getTexture() : 0);
    }

    private void releaseTargets() {
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] != null) {
                targets[i].release();
                targets[i] = null;
            }
        }
        result = null;
    }

    public void release() {
        releaseTargets();
        final IntBuffer ids = BufferUtil.newIntBuffer(1);
        ids.put(0, quad);
        Gfx.gl.glDeleteBuffers(1, ids);
        quad = 0;
    }
}
