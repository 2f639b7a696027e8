/*
 * Models a curve from a start point, an end point and a fixed number of control points, evaluated
 * in one of two ways chosen by autoRebuild. With autoRebuild, the control points become chained
 * quadratic segments joined at the midpoints between neighbouring control points, and a position
 * is found by arc length across them. Without it, positions come from recursive de Casteljau
 * interpolation over start, every control point and end, treated as one higher-order Bezier curve.
 * Setters copy coordinates and raise the inherited dirty flag, which updateLengths checks before
 * rebuilding segments.
 */
package valrarix._engine30;

public class SplineCurve extends CurvedPath {

    private final Vec3 startPoint = new Vec3(0, 0, 0);
    private final Vec3 endPoint = new Vec3(0, 0, 0);
    private final Vec3[] points;
    private QuadraticSegment[] segments = null;
    private boolean autoRebuild;
    private float totalLength = 0;
    /**
     * Cumulative arc length at which each segment begins, entry 0 being 0; filled by
     * rebuildSegments when there are two or more control points.
     */
    private float[] segmentLengths = null;

    public SplineCurve(final int pointCount, boolean autoRebuild) {
        points = new Vec3[pointCount];
        for (int i = 0; i < pointCount; ++i) {
            points[i] = new Vec3();
        }
        this.autoRebuild = autoRebuild;
    }

    @Override
    public int getControlPointCount() {
        return points.length;
    }


    public void setStart(final float px, final float py, final float pz) {
        startPoint.set(px, py, pz);
        dirty = true;
    }


    public void setEnd(final float px, final float py, final float pz) {
        endPoint.set(px, py, pz);
        dirty = true;
    }

    public void setPoint(final int index, final float px, final float py, final float pz) {
        points[index].set(px, py, pz);
        dirty = true;
    }

    @Override
    public void getPointAt(float percent, final Vec3 point) {
        // The arc-length path needs segments and lengths; the direct path works from the raw
        // points alone.
        if (autoRebuild) {
            evaluate(point, null, percent);
        } else {
            splitCurve(point, null, percent, startPoint, points, endPoint);
        }
    }

    private final Vec3 tmpPoint = new Vec3();
    private final Vec3 tmpMidpoint = new Vec3();

    private void evaluate(final Vec3 point, final Vec3 tangent, float percent) {
        if (point == null && tangent == null) {
            return;
        }

        updateLengths();
        percent = BufferUtil.clamp(percent, 0, 1);
        if (points.length == 1) {
            if (point != null) {
                segments[0].getPointAt(percent, point);
            }
            if (tangent != null) {
                segments[0].tangentAt(percent, tangent);
            }
            return;
        }

        // Example: with starts [0, 4, 10] and totalLength 12, percent 0.75 gives length 9, which
        // is past 4 for segment 0 but inside 4..10 for segment 1, so the local percent is
        // (9-4)/(10-4) ≈ 0.833.
        final float length = totalLength * percent;
        int i = 0;
        while (i < segmentLengths.length) {
            float nLength = totalLength;
            if (i < segmentLengths.length - 1) {
                nLength = segmentLengths[i + 1];
            }

            // Both ends of the range are inclusive, so a length exactly on a shared boundary goes
            // to the lower segment.
            if (length < segmentLengths[i] || length > nLength) {
                ++i;
                continue;
            }

            float nPercent;
            if (i == 0) {
                if (segmentLengths.length == i + 1) {
                    nPercent = length / totalLength;
                } else {
                    nPercent = length / segmentLengths[i + 1];
                }
            } else {
                if (segmentLengths.length == i + 1) {
                    nPercent = (length - segmentLengths[i]) / (totalLength - segmentLengths[i]);
                } else {
                    nPercent = (length - segmentLengths[i]) / (segmentLengths[i + 1] - segmentLengths[i]);
                }
            }

            if (point != null) {
                segments[i].getPointAt(nPercent, point);
            }
            if (tangent != null) {
                segments[i].tangentAt(nPercent, tangent);
            }
            break;
        }
    }

    private void splitCurve(final Vec3 pointA, final Vec3 pointB, float t,
                            final Vec3 p0, final Vec3[] p, final Vec3 p3) {
        if ((pointA == null && pointB == null) || p0 == null || p == null || p3 == null) {
            return;
        }
        if (t < 0f) {
            t = 0f;
        } else if (t > 1f) {
            t = 1f;
        }

        // Base case with three points p0, p[0], p3: a and b become their two lerps at t, and a is
        // moved toward b by t to give the point. b is left as the normalized difference scaled by
        // t, pointing along the tangent when t is above 0.
        if (p.length == 1) {
            Vec3 a = pointA;
            if (a == null) {
                a = new Vec3();
            }
            Vec3 b = pointB;
            if (b == null) {
                b = new Vec3();
            }

            a.set(p[0]);
            b.set(p[0]);

            a.subtract(p0);
            b.subtract(p3);

            a.scale(t);
            b.scale(1 - t);

            a.add(p0);
            b.add(p3);

            b.subtract(a);
            b.scale(t);
            a.add(b);
            b.normalize();
        } else if (p.length > 1) {
            // Reduces the list by one point: each neighbouring pair, including start with p[0] and
            // the last control with end, is replaced by its lerp at t, then the method recurses; n
            // control points reach the base case after n-1 levels.
            final Vec3[] np = new Vec3[p.length - 1];
            final Vec3 np0 = new Vec3(p[0]);
            final Vec3 np3 = new Vec3(p3);
            np0.subtract(p0);
            np3.subtract(p[p.length - 1]);
            np0.scale(t);
            np3.scale(t);
            np0.add(p0);
            np3.add(p[p.length - 1]);

            for (int i = 0; i < np.length; ++i) {
                np[i] = new Vec3(p[i + 1]);
                np[i].subtract(p[i]);
                np[i].scale(t);
                np[i].add(p[i]);
            }

            splitCurve(pointA, pointB, t, np0, np, np3);
        }
    }


    @Override
    public void getControlPoint(final int index, final Vec3 p) {
        p.set(points[index]);
    }


    @Override
    public void getStartPoint(final Vec3 p) {
        p.set(startPoint);
    }


    @Override
    public void getEndPoint(final Vec3 p) {
        p.set(endPoint);
    }


    private void setSegment(final int index, final Vec3 pStart, final Vec3 pEnd, final Vec3 pControl) {
        // Creates a segment on first use and afterwards updates it in place, so later rebuilds
        // reuse the same objects.
        if (segments[index] == null) {
            segments[index] = new QuadraticSegment(pStart, pEnd, pControl);
        } else {
            segments[index].setStart(pStart.x, pStart.y, pStart.z);
            segments[index].setEnd(pEnd.x, pEnd.y, pEnd.z);
            segments[index].setControl(pControl.x, pControl.y, pControl.z);
        }
    }


    private void rebuildSegments() {
        if (segments == null || segments.length != points.length) {
            segments = new QuadraticSegment[points.length];
            segmentLengths = new float[points.length];
        }

        // No control points: no segments, and like splitCurve nothing is written.
        if (points.length == 0) {
            return;
        }

        if (points.length == 1) {
            setSegment(0, startPoint, endPoint, points[0]);
            segments[0] = new QuadraticSegment(startPoint, endPoint, points[0]);
            return;
        }

        totalLength = 0;
        // Segment i runs from the previous segment's end (the start for i=0) to the midpoint of
        // points i and i+1, bending toward points i, so consecutive segments share endpoints.
        for (int i = 0; i < segments.length - 1; ++i) {
            // Midpoint between this control point and the next one.
            tmpMidpoint.set(points[i + 1]);
            tmpMidpoint.subtract(points[i]);
            tmpMidpoint.scale(0.5f);
            tmpMidpoint.add(points[i]);

            if (i == 0) {
                segmentLengths[i] = 0;
                setSegment(i, startPoint, tmpMidpoint, points[i]);
            } else {
                // Stored before this segment's length is added, so it marks where the segment
                // begins along the curve.
                segmentLengths[i] = totalLength;
                segments[i - 1].getEndPoint(tmpPoint);
                setSegment(i, tmpPoint, tmpMidpoint, points[i]);
            }
            totalLength += segments[i].getLength();
        }

        segmentLengths[segmentLengths.length - 1] = totalLength;
        // The last segment continues from the previous segment's end to the curve's end, bending
        // toward the final control point.
        segments[segments.length - 2].getEndPoint(tmpPoint);
        setSegment(segments.length - 1, tmpPoint, endPoint, points[points.length - 1]);
        totalLength += segments[segments.length - 1].getLength();
    }

    @Override
    protected void updateLengths() {
        // Segments are rebuilt only in autoRebuild mode; the superclass step runs in either mode.
        if (autoRebuild && dirty) {
            rebuildSegments();
        }
        super.updateLengths();
    }
}
