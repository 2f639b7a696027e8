/*
 * Per-frame drawing state shared by scene layers: caches for meshes, shaders and textures, the
 * current shader program, the camera, a world matrix layers change before drawing, and the bound
 * render target. Each draw call derives the combined matrices from camera and world, uploads them
 * to the current program and renders the mesh. Callers must set a program with useProgram before
 * draw or updateMatrices, and should set the screen size before binding the screen as a target.
 */
package valrarix._engine30;

import android.opengl.GLES20;

/**
 * The render context handed to scene layers: the mesh, shader and texture caches, the current
 * program, camera, world matrix and render target.
 */
public class RenderEngine {
    public final MeshManager meshes = new MeshManager();
    public final ShaderManager shaders = new ShaderManager();
    public final TextureManager textures = new TextureManager();

    /**
     * Null until useProgram; updateMatrices dereferences it.
     */
    private ShaderProgram program = null;
    /**
     * A null camera makes the view, projection and view-projection all identity, so world
     * coordinates go straight to clip space.
     */
    private Camera camera = null;
    private int screenWidth = 0;
    /**
     * Used only to restore the viewport when rendering returns to the screen.
     */
    private int screenHeight = 0;

    /**
     * Never modified; returned in place of the camera matrices.
     */
    private final Matrix2 identity = new Matrix2();
    private final Matrix2 world = new Matrix2();
    private final Matrix2 worldInverse = new Matrix2();
    /**
     * Scratch results rebuilt on every updateMatrices or project call.
     */
    private final Matrix2 modelView = new Matrix2();
    private final Matrix2 modelViewInverse = new Matrix2();
    private final Matrix2 modelViewProjection = new Matrix2();

    /** The size of the surface, which a null render target draws to. */
    public void setScreenSize(final int width, final int height) {
        screenWidth = width;
        screenHeight = height;
        Gfx.gl.glViewport(0, 0, width, height);
    }

    /** Makes the program current; the previous one's vertex attributes are disabled. */
    public void useProgram(final ShaderProgram newProgram) {
        // Attributes are disabled only on a real switch, so re-setting the same program leaves its
        // attributes enabled.
        if (program != null && program != newProgram) {
            program.disableAttributes();
        }
        program = newProgram;
        Gfx.gl.glUseProgram(newProgram.getProgramId());
    }

    public void setCamera(final Camera newCamera) {
        camera = newCamera;
    }

    public Matrix2 getViewMatrix() {
        return camera != null ? camera.getViewMatrix() : identity;
    }

    private Matrix2 getProjectionMatrix() {
        return camera != null ? camera.getProjectionMatrix() : identity;
    }

    public Matrix2 getViewProjectionMatrix() {
        return camera != null ? camera.getViewProjectionMatrix() : identity;
    }

    public void resetWorldMatrix() {
        world.setIdentity();
    }

    public void setWorldMatrix(final Matrix2 matrix) {
        world.set(matrix);
    }

    public void translate(final float x, final float y, final float z) {
        // Applied in the world's local axes through Matrix2.translate, so earlier scales also
        // scale this move.
        world.translate(x, y, z);
    }

    public void scale(final float x, final float y, final float z) {
        world.scale(x, y, z);
    }

    public Matrix2 getInverseWorldMatrix() {
        // When the world matrix is singular, invert leaves the result unchanged, so the previous
        // inverse is returned.
        Matrix2.invert(worldInverse, world);
        return worldInverse;
    }

    /** out = projection * view * world * in, before the divide by w; out may be in. */
    public void project(final Quaternion out, final Quaternion in) {
        // Computes the same product as updateMatrices but uploads nothing, so it can run without a
        // program.
        Matrix2.multiply(modelViewProjection, getViewProjectionMatrix(), world);
        modelViewProjection.transform(out, in);
    }

    /** Sends the world, camera and combined matrices to the current program. */
    public void updateMatrices() {
        final Matrix2 view = getViewMatrix();
        // Both products put world on the right, so world transforms first, then view, then
        // projection.
        Matrix2.multiply(modelView, view, world);
        Matrix2.multiply(modelViewProjection, getViewProjectionMatrix(), world);
        Matrix2.invert(worldInverse, world);
        Matrix2.invert(modelViewInverse, modelView);

        // Each matrix goes to its own fixed slot on the program; the order inside this method
        // doesn't matter, but all must be current before the mesh renders.
        program.setMatrix(23, world);
        program.setMatrix(24, view);
        program.setMatrix(25, modelView);
        program.setMatrix(26, getProjectionMatrix());
        program.setMatrix(27, modelViewProjection);
        program.setMatrix(28, worldInverse);
        program.setMatrix(29, modelViewInverse);
    }

    /** Draws frame 0 of the mesh with the current program. */
    public void draw(final Mesh mesh) {
        // Matrices are rebuilt on every draw, so world changes made between draws take effect
        // without extra calls.
        updateMatrices();
        mesh.render(program);
    }

    /** Draws the mesh posed by the skin's bones; without a skin it draws unposed. */
    public void drawSkinned(final Mesh mesh, final SkinSource skin) {
        // A null skin falls back to the plain draw, which also rebuilds the matrices.
        if (skin == null) {
            draw(mesh);
            return;
        }
        updateMatrices();
        mesh.renderSkinned(program, skin);
    }

    /**
     * Draws into target from now on, or into the screen when it is null; clears the clearBits
     * buffers when they aren't 0, and with setViewport fits the viewport to the target.
     */
    public void setRenderTarget(final RenderTarget target, final int clearBits, final boolean setViewport) {
        if (target != null) {
            // Binding comes before the clear, so glClear wipes the target's buffers rather than
            // the screen's.
            Gfx.gl.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.getFramebuffer());
            if (setViewport) {
                Gfx.gl.glViewport(0, 0, target.getWidth(), target.getHeight());
            }
        } else {
            Gfx.gl.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            if (setViewport) {
                // Uses the size from the last setScreenSize; before that call it is 0x0.
                Gfx.gl.glViewport(0, 0, screenWidth, screenHeight);
            }
        }
        if (clearBits != 0) {
            Gfx.gl.glClear(clearBits);
        }
    }
}
