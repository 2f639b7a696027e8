/*
 * 4x4 float matrix stored column-major in m, with a float buffer mirrored from m after every
 * change so GL uniform uploads always see the current values. Setters build projections, views,
 * rotations and translations; translate and scale multiply onto the existing matrix; multiply and
 * invert combine matrices; transform and transformPoint apply one to vectors. Callers that write m
 * directly must call a setter afterwards, since only update copies m into buffer.
 */
package valrarix._engine30;

import java.nio.FloatBuffer;

/**
 * A 4x4 matrix in column-major order, as GL reads it; buffer always holds the current values.
 */
public class Matrix2 {
    /**
     * Element (row, col) sits at m[col * 4 + row], so the translation column is m[12], m[13] and
     * m[14].
     */
    public final float[] m = new float[16];
    public final FloatBuffer buffer = BufferUtil.newFloatBuffer(16);
    /**
     * Static scratch space shared by every instance and guarded by its own lock in multiply.
     */
    private static final float[] tmp = new float[16];

    public Matrix2() {
        setIdentity();
    }

    /**
     * Clearing rewinds the buffer before the put, and the reset to position 0 afterwards lets GL
     * read all 16 values from the start.
     */
    private void update() {
        buffer.clear();
        buffer.put(m);
        buffer.position(0);
    }

    public void set(final float[] values) {
        System.arraycopy(values, 0, m, 0, 16);
        update();
    }

    public void set(final Matrix2 other) {
        set(other.m);
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            // Indices 0, 5, 10 and 15 are the diagonal in a 4x4 layout, since each step of 5 moves
            // one column and one row.
            m[i] = (i % 5 == 0) ? 1 : 0;
        }
        update();
    }

    /**
     * The orthographic box from left..right, bottom..top, near..far (GL's glOrtho).
     */
    public void setFrustum(final float left, final float right, final float bottom, final float top,
                           final float near, final float far) {
        // Zeroing first leaves every unset element, including the shear terms, at 0.
        java.util.Arrays.fill(m, 0);
        m[0] = 2 / (right - left);
        m[5] = 2 / (top - bottom);
        m[10] = -2 / (far - near);
        // Moves the box centre to the origin; with left -2 and right 2, m[0] is 0.5 and m[12] is
        // 0.
        m[12] = -(right + left) / (right - left);
        m[13] = -(top + bottom) / (top - bottom);
        m[14] = -(far + near) / (far - near);
        m[15] = 1;
        update();
    }

    /**
     * A perspective projection with the vertical field of view fovY in degrees.
     */
    public void setPerspective(final float fovY, final float aspect, final float near, final float far) {
        // f is the cotangent of half the field of view; a fovY of 90 gives tan(45°) = 1, so f = 1.
        final float f = (float) (1 / Math.tan(Math.toRadians(fovY) / 2));
        java.util.Arrays.fill(m, 0);
        m[0] = f / aspect;
        m[5] = f;
        m[10] = (far + near) / (near - far);
        // Puts -z into w, so transformPoint's divide by w gives the perspective effect; m[15]
        // stays 0 from the fill.
        m[11] = -1;
        m[14] = 2 * far * near / (near - far);
        update();
    }

    /**
     * A view matrix looking from the eye toward the center with the given up direction.
     */
    public void setLookAt(final float eyeX, final float eyeY, final float eyeZ, final float upX, final float upY,
                          final float upZ, final float centerX, final float centerY, final float centerZ) {
        // The up direction comes before the center in the parameter list, so callers must order
        // the arguments eye, up, center.
        final Vec3 f = new Vec3(centerX - eyeX, centerY - eyeY, centerZ - eyeZ);
        f.normalize();
        final Vec3 s = new Vec3();
        // s = f × up points to the right of the view, and u = s × f rebuilds an up exactly
        // perpendicular to both.
        Vec3.cross(s, f, new Vec3(upX, upY, upZ));
        s.normalize();
        final Vec3 u = new Vec3();
        Vec3.cross(u, s, f);
        final Vec3 eye = new Vec3(eyeX, eyeY, eyeZ);
        // Rows hold the camera axes and the last column moves the eye to the origin, so the eye
        // itself maps to (0, 0, 0).
        m[0] = s.x; m[4] = s.y; m[8] = s.z; m[12] = -s.dot(eye);
        m[1] = u.x; m[5] = u.y; m[9] = u.z; m[13] = -u.dot(eye);
        m[2] = -f.x; m[6] = -f.y; m[10] = -f.z; m[14] = f.dot(eye);
        m[3] = 0; m[7] = 0; m[11] = 0; m[15] = 1;
        update();
    }

    /**
     * out = a * b; out may be a or b.
     */
    public static void multiply(final Matrix2 out, final Matrix2 a, final Matrix2 b) {
        // All products go into tmp and are copied to out only at the end, so out can be a or b
        // without overwriting inputs still being read; the lock keeps threads from sharing tmp.
        synchronized (tmp) {
            for (int col = 0; col < 4; col++) {
                for (int row = 0; row < 4; row++) {
                    float sum = 0;
                    for (int k = 0; k < 4; k++) {
                        // Row of a times column of b: in column-major order, a's element (row, k)
                        // is at k * 4 + row and b's (k, col) at col * 4 + k.
                        sum += a.m[k * 4 + row] * b.m[col * 4 + k];
                    }
                    tmp[col * 4 + row] = sum;
                }
            }
            out.set(tmp);
        }
    }

    /**
     * A rotation by the angle in degrees about the axis (x, y, z), with no translation.
     */
    public void setRotation(final float degrees, final float x, final float y, final float z) {
        // Overwrites all 16 values, dropping any earlier translation.
        android.opengl.Matrix.setRotateM(m, 0, degrees, x, y, z);
        update();
    }

    public void setTranslation(final float x, final float y, final float z) {
        // Only the translation column changes; the rotation and scale in the other columns are
        // kept.
        m[12] = x;
        m[13] = y;
        m[14] = z;
        update();
    }

    public void translate(final float x, final float y, final float z) {
        for (int row = 0; row < 4; row++) {
            // Adds the columns weighted by x, y and z to the translation column, which equals
            // multiplying on the right by a translation; the move happens in this matrix's local
            // axes.
            m[12 + row] += m[row] * x + m[4 + row] * y + m[8 + row] * z;
        }
        update();
    }

    public void scale(final float x, final float y, final float z) {
        for (int row = 0; row < 4; row++) {
            // Scales each axis column, which equals multiplying on the right by a scale, so the
            // scale applies before the existing transform.
            m[row] *= x;
            m[4 + row] *= y;
            m[8 + row] *= z;
        }
        update();
    }

    /**
     * out = this * in, the full four-component product; out may be in.
     */
    public void transform(final Quaternion out, final Quaternion in) {
        // Inputs are copied to locals first so that out may be in.
        final float x = in.x, y = in.y, z = in.z, w = in.w;
        out.set(m[0] * x + m[4] * y + m[8] * z + m[12] * w,
                m[1] * x + m[5] * y + m[9] * z + m[13] * w,
                m[2] * x + m[6] * y + m[10] * z + m[14] * w,
                m[3] * x + m[7] * y + m[11] * z + m[15] * w);
    }

    /**
     * out = this * (in, 1), divided by the resulting w; out may be in.
     */
    public void transformPoint(final Vec3 out, final Vec3 in) {
        // The point is given w = 1 so the translation column applies.
        final Quaternion q = new Quaternion(in.x, in.y, in.z, 1);
        transform(q, q);
        // A w of 0 is treated as 1, so points at infinity come back undivided instead of as
        // infinities.
        final float w = q.w != 0 ? q.w : 1;
        out.set(q.x / w, q.y / w, q.z / w);
    }

    /**
     * out = the inverse of src; leaves out unchanged when src can't be inverted.
     */
    public static boolean invert(final Matrix2 out, final Matrix2 src) {
        final float[] s = src.m;
        final float[] inv = new float[16];
        // Each inv entry is a cofactor of src placed in transposed order, forming the adjugate;
        // dividing it by the determinant below gives the inverse.
        inv[0] = s[5] * s[10] * s[15] - s[5] * s[11] * s[14] - s[9] * s[6] * s[15] + s[9] * s[7] * s[14] + s[13] * s[6] * s[11] - s[13] * s[7] * s[10];
        inv[4] = -s[4] * s[10] * s[15] + s[4] * s[11] * s[14] + s[8] * s[6] * s[15] - s[8] * s[7] * s[14] - s[12] * s[6] * s[11] + s[12] * s[7] * s[10];
        inv[8] = s[4] * s[9] * s[15] - s[4] * s[11] * s[13] - s[8] * s[5] * s[15] + s[8] * s[7] * s[13] + s[12] * s[5] * s[11] - s[12] * s[7] * s[9];
        inv[12] = -s[4] * s[9] * s[14] + s[4] * s[10] * s[13] + s[8] * s[5] * s[14] - s[8] * s[6] * s[13] - s[12] * s[5] * s[10] + s[12] * s[6] * s[9];
        inv[1] = -s[1] * s[10] * s[15] + s[1] * s[11] * s[14] + s[9] * s[2] * s[15] - s[9] * s[3] * s[14] - s[13] * s[2] * s[11] + s[13] * s[3] * s[10];
        inv[5] = s[0] * s[10] * s[15] - s[0] * s[11] * s[14] - s[8] * s[2] * s[15] + s[8] * s[3] * s[14] + s[12] * s[2] * s[11] - s[12] * s[3] * s[10];
        inv[9] = -s[0] * s[9] * s[15] + s[0] * s[11] * s[13] + s[8] * s[1] * s[15] - s[8] * s[3] * s[13] - s[12] * s[1] * s[11] + s[12] * s[3] * s[9];
        inv[13] = s[0] * s[9] * s[14] - s[0] * s[10] * s[13] - s[8] * s[1] * s[14] + s[8] * s[2] * s[13] + s[12] * s[1] * s[10] - s[12] * s[2] * s[9];
        inv[2] = s[1] * s[6] * s[15] - s[1] * s[7] * s[14] - s[5] * s[2] * s[15] + s[5] * s[3] * s[14] + s[13] * s[2] * s[7] - s[13] * s[3] * s[6];
        inv[6] = -s[0] * s[6] * s[15] + s[0] * s[7] * s[14] + s[4] * s[2] * s[15] - s[4] * s[3] * s[14] - s[12] * s[2] * s[7] + s[12] * s[3] * s[6];
        inv[10] = s[0] * s[5] * s[15] - s[0] * s[7] * s[13] - s[4] * s[1] * s[15] + s[4] * s[3] * s[13] + s[12] * s[1] * s[7] - s[12] * s[3] * s[5];
        inv[14] = -s[0] * s[5] * s[14] + s[0] * s[6] * s[13] + s[4] * s[1] * s[14] - s[4] * s[2] * s[13] - s[12] * s[1] * s[6] + s[12] * s[2] * s[5];
        inv[3] = -s[1] * s[6] * s[11] + s[1] * s[7] * s[10] + s[5] * s[2] * s[11] - s[5] * s[3] * s[10] - s[9] * s[2] * s[7] + s[9] * s[3] * s[6];
        inv[7] = s[0] * s[6] * s[11] - s[0] * s[7] * s[10] - s[4] * s[2] * s[11] + s[4] * s[3] * s[10] + s[8] * s[2] * s[7] - s[8] * s[3] * s[6];
        inv[11] = -s[0] * s[5] * s[11] + s[0] * s[7] * s[9] + s[4] * s[1] * s[11] - s[4] * s[3] * s[9] - s[8] * s[1] * s[7] + s[8] * s[3] * s[5];
        inv[15] = s[0] * s[5] * s[10] - s[0] * s[6] * s[9] - s[4] * s[1] * s[10] + s[4] * s[2] * s[9] + s[8] * s[1] * s[6] - s[8] * s[2] * s[5];
        // The determinant is expanded along src's first row, reusing the cofactors already held in
        // inv[0], inv[4], inv[8] and inv[12].
        float det = s[0] * inv[0] + s[1] * inv[4] + s[2] * inv[8] + s[3] * inv[12];
        // Only an exact zero rejects the matrix; near-singular input still inverts, possibly to
        // very large values.
        if (det == 0) {
            return false;
        }
        for (int i = 0; i < 16; i++) {
            inv[i] /= det;
        }
        out.set(inv);
        return true;
    }
}
