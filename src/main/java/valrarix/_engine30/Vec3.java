package valrarix._engine30;

/**
 * A mutable three-component vector.
 */
public class Vec3 {
    public float x;
    public float y;
    public float z;

    public Vec3() {
    }

    public Vec3(final float x, final float y, final float z) {
        set(x, y, z);
    }

    public Vec3(final Vec3 v) {
        set(v);
    }

    public void set(final float x, final float y, final float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(final Vec3 v) {
        set(v.x, v.y, v.z);
    }

    public void add(final Vec3 v) {
        x += v.x;
        y += v.y;
        z += v.z;
    }

    public void add(final float ax, final float ay, final float az) {
        set(x + ax, y + ay, z + az);
    }

    /**
     * Turns the vector by the angle in degrees about the z axis.
     */
    public void rotate(final float degrees) {
        final double r = Math.toRadians(degrees);
        final float c = (float) Math.cos(r), s = (float) Math.sin(r);
        set(x * c - y * s, x * s + y * c, z);
    }

    public void subtract(final Vec3 v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
    }

    public void scale(final float s) {
        x *= s;
        y *= s;
        z *= s;
    }

    public float dot(final Vec3 v) {
        return dot(v.x, v.y, v.z);
    }

    public float dot(final float vx, final float vy, final float vz) {
        return x * vx + y * vy + z * vz;
    }

    public float length() {
        return (float) Math.sqrt(dot(this));
    }

    /**
     * Scales to unit length; a zero vector stays zero.
     */
    public void normalize() {
        final float len = length();
        if (len > 0) {
            scale(1 / len);
        }
    }

    /**
     * out = a x b; out may be a or b.
     */
    public static void cross(final Vec3 out, final Vec3 a, final Vec3 b) {
        out.set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    public static float distance(final Vec3 a, final Vec3 b) {
        final float dx = a.x - b.x, dy = a.y - b.y, dz = a.z - b.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public static float distance(final float ax, final float ay, final float az, final float bx, final float by, final float bz) {
        return distance(new Vec3(ax, ay, az), new Vec3(bx, by, bz));
    }
}
