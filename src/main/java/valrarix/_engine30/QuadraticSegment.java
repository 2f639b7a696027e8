/*
 * Represents a quadratic Bezier curve through a start point, one control point and an end point.
 * It evaluates positions with Bernstein weights and gets unit tangents from the difference of two
 * linear interpolations. Each setter copies coordinates into a private vector and raises the
 * inherited dirty flag.
 */
package valrarix._engine30;

public class QuadraticSegment extends CurvedPath {

    private final Vec3 startPoint = new Vec3(0, 0, 0);
    private final Vec3 endPoint = new Vec3(0, 0, 0);
    private final Vec3 controlPoint = new Vec3(0, 0, 0);

    public QuadraticSegment() {
    }

    public QuadraticSegment(final float pxStart, final float pyStart, final float pzStart,
                            final float pxEnd, final float pyEnd, final float pzEnd,
                            final float cx, final float cy, final float cz) {
        setStart(pxStart, pyStart, pzStart);
        setEnd(pxEnd, pyEnd, pzEnd);
        setControl(cx, cy, cz);
    }

    public QuadraticSegment(final Vec3 start, final Vec3 end, final Vec3 control) {
        this(start.x, start.y, start.z, end.x, end.y, end.z, control.x, control.y, control.z);
    }

    @Override
    public int getControlPointCount() {
        return 1;
    }


    public void setEnd(final float vx, final float vy, final float vz) {
        endPoint.set(vx, vy, vz);
        dirty = true;
    }


    public void setStart(final float vx, final float vy, final float vz) {
        startPoint.set(vx, vy, vz);
        dirty = true;
    }


    @Override
    public void getPointAt(final float percent, final Vec3 v) {
        // Bernstein weights: for percent 0.5, a=0.25, c=0.5, b=0.25, so the point is a quarter
        // start, half control and a quarter end; the weights sum to 1 as (inv+percent) squared.
        // percent is not clamped, so values outside 0..1 extrapolate past the ends.
        final float inv = 1 - percent;
        final float a = inv * inv;
        final float b = percent * percent;
        final float c = 2 * inv * percent;

        final float x = a * startPoint.x + c * controlPoint.x + b * endPoint.x;
        final float y = a * startPoint.y + c * controlPoint.y + b * endPoint.y;
        final float z = a * startPoint.z + c * controlPoint.z + b * endPoint.z;

        v.x = x;
        v.y = y;
        v.z = z;
    }


    @Override
    public void getControlPoint(final int index, final Vec3 v) {
        // There is a single control point, so index is ignored.
        v.set(controlPoint);
    }


    @Override
    public void getStartPoint(final Vec3 v) {
        v.set(startPoint);
    }


    public void setControl(final float vx, final float vy, final float vz) {
        controlPoint.set(vx, vy, vz);
        dirty = true;
    }


    public void tangentAt(final float percent, final Vec3 v) {
        // Difference between the control-to-end and start-to-control interpolations at percent,
        // which is half the curve's derivative; normalizing removes that factor. If all three
        // points coincide, this vector is zero before normalize.
        final float modX = (controlPoint.x + percent * (endPoint.x - controlPoint.x))
                - (startPoint.x + percent * (controlPoint.x - startPoint.x));
        final float modY = (controlPoint.y + percent * (endPoint.y - controlPoint.y))
                - (startPoint.y + percent * (controlPoint.y - startPoint.y));
        final float modZ = (controlPoint.z + percent * (endPoint.z - controlPoint.z))
                - (startPoint.z + percent * (controlPoint.z - startPoint.z));

        v.set(modX, modY, modZ);
        v.normalize();
    }


    @Override
    public void getEndPoint(final Vec3 v) {
        v.set(endPoint);
    }
}
