/*
 * Four-float value with in-place setters, used both as a rotation quaternion and as a general
 * four-component vector such as a homogeneous point from Matrix2.transform.
 */
package valrarix._engine30;

/**
 * A quaternion (x, y, z, w), also used as a plain four-component vector such as a colour.
 */
public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w;

    public Quaternion() {
    }

    public Quaternion(final float x, final float y, final float z, final float w) {
        set(x, y, z, w);
    }

    public void set(final float x, final float y, final float z, final float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public void set(final Quaternion q) {
        set(q.x, q.y, q.z, q.w);
    }

    public void set(final Vec3 v, final float w) {
        set(v.x, v.y, v.z, w);
    }

    /**
     * Dividing by 0 yields infinities or NaN; normalize only calls this with a positive length.
     */
    public void divide(final float f) {
        set(x / f, y / f, z / f, w / f);
    }

    /**
     * Scales all four components to unit length; zero stays zero.
     */
    public void normalize() {
        // Length over all four components, so a homogeneous vector is normalized with its w
        // included.
        final float len = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        if (len > 0) {
            divide(len);
        }
    }
}
