/*
 * Quaternion helpers: fromAxes turns three orthonormal basis vectors into the rotation they
 * describe, and normalize rescales a quaternion to unit length.
 */
package valrarix._engine30;

/**
 * Quaternion helpers for tags' orientations.
 */
public class QuatUtil {
    /**
     * Sets q to the rotation whose matrix has the columns x, y and z.
     */
    public static void fromAxes(final Quaternion q, final Vec3 x, final Vec3 y, final Vec3 z) {
        // Picks the formula with the largest square root so s never gets near zero; for the
        // identity axes the trace is 3, s = 4, and q becomes (0, 0, 0, 1).
        final float trace = x.x + y.y + z.z;
        if (trace > 0) {
            final float s = (float) Math.sqrt(trace + 1) * 2;
            q.set((y.z - z.y) / s, (z.x - x.z) / s, (x.y - y.x) / s, 0.25f * s);
        } else if (x.x > y.y && x.x > z.z) {
            final float s = (float) Math.sqrt(1 + x.x - y.y - z.z) * 2;
            q.set(0.25f * s, (y.x + x.y) / s, (z.x + x.z) / s, (y.z - z.y) / s);
        } else if (y.y > z.z) {
            final float s = (float) Math.sqrt(1 + y.y - x.x - z.z) * 2;
            q.set((y.x + x.y) / s, 0.25f * s, (z.y + y.z) / s, (z.x - x.z) / s);
        } else {
            final float s = (float) Math.sqrt(1 + z.z - x.x - y.y) * 2;
            q.set((z.x + x.z) / s, (z.y + y.z) / s, 0.25f * s, (x.y - y.x) / s);
        }
    }

    public static void normalize(final Quaternion q) {
        q.normalize();
    }
}
