/*
 * A thin wrapper over GLES20 that every engine call goes through via the static gl field; most
 * methods forward their arguments unchanged. Name generation and status queries use the int[]
 * overloads into one scratch array and copy the results into the caller's IntBuffer, which is why
 * those methods are synchronized. All calls need a current GL context on the calling thread.
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * The raw GL call object on GLES20. Status queries and name generation go through the int[]
 * forms of the calls and are copied into the caller's IntBuffer.
 */
public class Gfx {
    /**
     * Not final, so the shared object can be replaced; every caller reads it at the time of the
     * call.
     */
    public static Gfx gl = new Gfx();

    private static final String HALF_FLOAT_EXTENSION = "GL_OES_vertex_half_float";

    /**
     * Scratch array shared by all generating and querying calls; n must be at most 16.
     */
    private final int[] ints = new int[16];
    private String extensions;

    private synchronized void intsToBuffer(final int n, final IntBuffer out) {
        for (int i = 0; i < n; i++) {
            // Absolute puts from the buffer's position, so its position is left unchanged;
            // BlurEffect reads the name back with get(0).
            out.put(out.position() + i, ints[i]);
        }
    }

    /** True when the context offers half-float vertex attributes. */
    public boolean supportsHalfFloat() {
        // Read once and kept; a null result, as with no current context, is not kept and is read
        // again on the next call.
        if (extensions == null) {
            extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        }
        // A substring match on the space-separated extension list.
        return extensions != null && extensions.contains(HALF_FLOAT_EXTENSION);
    }

    /** True when vertex data should be uploaded as half floats. */
    public boolean useHalfFloat() {
        return supportsHalfFloat();
    }

    public synchronized void glGenBuffers(final int n, final IntBuffer buffers) {
        // Holds the lock across the GL call and the copy, so another caller cannot overwrite the
        // scratch array in between.
        GLES20.glGenBuffers(n, ints, 0);
        intsToBuffer(n, buffers);
    }

    public synchronized void glGenTextures(final int n, final IntBuffer textures) {
        GLES20.glGenTextures(n, ints, 0);
        intsToBuffer(n, textures);
    }

    public synchronized void glGenFramebuffers(final int n, final IntBuffer framebuffers) {
        GLES20.glGenFramebuffers(n, ints, 0);
        intsToBuffer(n, framebuffers);
    }

    public synchronized void glGenRenderbuffers(final int n, final IntBuffer renderbuffers) {
        GLES20.glGenRenderbuffers(n, ints, 0);
        intsToBuffer(n, renderbuffers);
    }

    public synchronized void glGetShaderiv(final int shader, final int pname, final IntBuffer params) {
        GLES20.glGetShaderiv(shader, pname, ints, 0);
        // Queries write one value, copied to the buffer's position.
        intsToBuffer(1, params);
    }

    public synchronized void glGetProgramiv(final int program, final int pname, final IntBuffer params) {
        GLES20.glGetProgramiv(program, pname, ints, 0);
        intsToBuffer(1, params);
    }

    public void glDeleteBuffers(final int n, final IntBuffer buffers) {
        // The buffer form reads n names starting at the buffer's position.
        GLES20.glDeleteBuffers(n, buffers);
    }

    public void glDeleteTextures(final int n, final IntBuffer textures) {
        GLES20.glDeleteTextures(n, textures);
    }

    public void glDeleteFramebuffers(final int n, final IntBuffer framebuffers) {
        GLES20.glDeleteFramebuffers(n, framebuffers);
    }

    public void glDeleteRenderbuffers(final int n, final IntBuffer renderbuffers) {
        GLES20.glDeleteRenderbuffers(n, renderbuffers);
    }

    public boolean glIsBuffer(final int buffer) {
        return GLES20.glIsBuffer(buffer);
    }

    public void glBindBuffer(final int target, final int buffer) {
        GLES20.glBindBuffer(target, buffer);
    }

    /**
     * size is in bytes; BlurEffect passes 32 for eight floats.
     */
    public void glBufferData(final int target, final int size, final Buffer data, final int usage) {
        GLES20.glBufferData(target, size, data, usage);
    }

    public void glBindTexture(final int target, final int texture) {
        GLES20.glBindTexture(target, texture);
    }

    public void glTexParameteri(final int target, final int pname, final int param) {
        GLES20.glTexParameteri(target, pname, param);
    }

    public void glTexImage2D(final int target, final int level, final int internalformat, final int width,
                             final int height, final int border, final int format, final int type, final Buffer pixels) {
        // pixels may be null to allocate storage without data.
        GLES20.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
    }

    public void glCompressedTexImage2D(final int target, final int level, final int internalformat, final int width,
                                       final int height, final int border, final int imageSize, final Buffer data) {
        // imageSize is the byte count of the compressed data.
        GLES20.glCompressedTexImage2D(target, level, internalformat, width, height, border, imageSize, data);
    }

    public void glGenerateMipmap(final int target) {
        // Builds mipmaps for the texture currently bound to target.
        GLES20.glGenerateMipmap(target);
    }

    public void glActiveTexture(final int texture) {
        // Takes GL_TEXTURE0 plus the unit number, not the bare number.
        GLES20.glActiveTexture(texture);
    }

    public void glBindFramebuffer(final int target, final int framebuffer) {
        // Framebuffer 0 is the default one of the surface.
        GLES20.glBindFramebuffer(target, framebuffer);
    }

    public void glFramebufferTexture2D(final int target, final int attachment, final int textarget, final int texture,
                                       final int level) {
        // In OpenGL ES 2.0 level must be 0.
        GLES20.glFramebufferTexture2D(target, attachment, textarget, texture, level);
    }

    public void glBindRenderbuffer(final int target, final int renderbuffer) {
        GLES20.glBindRenderbuffer(target, renderbuffer);
    }

    public void glRenderbufferStorage(final int target, final int internalformat, final int width, final int height) {
        GLES20.glRenderbufferStorage(target, internalformat, width, height);
    }

    public void glFramebufferRenderbuffer(final int target, final int attachment, final int renderbuffertarget,
                                          final int renderbuffer) {
        GLES20.glFramebufferRenderbuffer(target, attachment, renderbuffertarget, renderbuffer);
    }

    public void glViewport(final int x, final int y, final int width, final int height) {
        // In pixels, from the lower-left corner.
        GLES20.glViewport(x, y, width, height);
    }

    public void glClear(final int mask) {
        // mask ORs together the GL_COLOR_BUFFER_BIT, GL_DEPTH_BUFFER_BIT and GL_STENCIL_BUFFER_BIT
        // bits to clear.
        GLES20.glClear(mask);
    }

    /**
     * This and the enable, disable, blend and depth-mask calls below reach GLES20 directly,
     * skipping the cache kept by GL.
     */
    public void glClearColor(final float red, final float green, final float blue, final float alpha) {
        GLES20.glClearColor(red, green, blue, alpha);
    }

    public void glEnable(final int cap) {
        GLES20.glEnable(cap);
    }

    public void glDisable(final int cap) {
        GLES20.glDisable(cap);
    }

    public void glBlendFunc(final int sfactor, final int dfactor) {
        GLES20.glBlendFunc(sfactor, dfactor);
    }

    public void glDepthMask(final boolean flag) {
        GLES20.glDepthMask(flag);
    }

    public void glLineWidth(final float width) {
        GLES20.glLineWidth(width);
    }

    public void glDrawArrays(final int mode, final int first, final int count) {
        // Draws count vertices from first, using the enabled attribute arrays.
        GLES20.glDrawArrays(mode, first, count);
    }

    public void glDrawElements(final int mode, final int count, final int type, final int offset) {
        // offset is a byte offset into the bound element array buffer, not a client array.
        GLES20.glDrawElements(mode, count, type, offset);
    }

    public int glCreateShader(final int type) {
        return GLES20.glCreateShader(type);
    }

    public void glShaderSource(final int shader, final String source) {
        GLES20.glShaderSource(shader, source);
    }

    public void glCompileShader(final int shader) {
        // Success is read afterwards with glGetShaderiv and GL_COMPILE_STATUS, and failures are
        // explained by glGetShaderInfoLog.
        GLES20.glCompileShader(shader);
    }

    public String glGetShaderInfoLog(final int shader) {
        return GLES20.glGetShaderInfoLog(shader);
    }

    public void glDeleteShader(final int shader) {
        // A shader still attached to a program is only flagged, and is freed when detached or when
        // the program is deleted.
        GLES20.glDeleteShader(shader);
    }

    public int glCreateProgram() {
        return GLES20.glCreateProgram();
    }

    public void glAttachShader(final int program, final int shader) {
        GLES20.glAttachShader(program, shader);
    }

    public void glDetachShader(final int program, final int shader) {
        GLES20.glDetachShader(program, shader);
    }

    public void glLinkProgram(final int program) {
        // Link status is read with glGetProgramiv and GL_LINK_STATUS.
        GLES20.glLinkProgram(program);
    }

    public String glGetProgramInfoLog(final int program) {
        return GLES20.glGetProgramInfoLog(program);
    }

    public void glUseProgram(final int program) {
        GLES20.glUseProgram(program);
    }

    public void glDeleteProgram(final int program) {
        GLES20.glDeleteProgram(program);
    }

    public int glGetAttribLocation(final int program, final String name) {
        // Returns -1 for a name that is not an active attribute.
        return GLES20.glGetAttribLocation(program, name);
    }

    public int glGetUniformLocation(final int program, final String name) {
        // Returns -1 for an unknown or unused uniform; uniform calls on -1 are ignored without
        // error.
        return GLES20.glGetUniformLocation(program, name);
    }

    public void glVertexAttribPointer(final int index, final int size, final int type, final boolean normalized,
                                      final int stride, final int offset) {
        // offset is in bytes into the buffer bound to GL_ARRAY_BUFFER at the time of this call.
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, offset);
    }

    public void glEnableVertexAttribArray(final int index) {
        GLES20.glEnableVertexAttribArray(index);
    }

    public void glDisableVertexAttribArray(final int index) {
        GLES20.glDisableVertexAttribArray(index);
    }

    public void glUniform1f(final int location, final float x) {
        GLES20.glUniform1f(location, x);
    }

    public void glUniform2f(final int location, final float x, final float y) {
        GLES20.glUniform2f(location, x, y);
    }

    public void glUniform3f(final int location, final float x, final float y, final float z) {
        GLES20.glUniform3f(location, x, y, z);
    }

    public void glUniform4f(final int location, final float x, final float y, final float z, final float w) {
        GLES20.glUniform4f(location, x, y, z, w);
    }

    public void glUniform1i(final int location, final int x) {
        // For samplers the value is the texture unit number, not the GL_TEXTURE0 constant.
        GLES20.glUniform1i(location, x);
    }

    public void glUniform1fv(final int location, final int count, final FloatBuffer v) {
        // The vector forms read count elements from the buffer's position.
        GLES20.glUniform1fv(location, count, v);
    }

    public void glUniform2fv(final int location, final int count, final FloatBuffer v) {
        GLES20.glUniform2fv(location, count, v);
    }

    public void glUniform3fv(final int location, final int count, final FloatBuffer v) {
        GLES20.glUniform3fv(location, count, v);
    }

    public void glUniform4fv(final int location, final int count, final FloatBuffer v) {
        GLES20.glUniform4fv(location, count, v);
    }

    public void glUniformMatrix4fv(final int location, final int count, final boolean transpose, final FloatBuffer value) {
        // OpenGL ES 2.0 requires transpose to be false; matrices are read column by column.
        GLES20.glUniformMatrix4fv(location, count, transpose, value);
    }
}
