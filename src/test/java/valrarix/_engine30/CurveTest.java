/*
 * Checks the curve classes by sampling points. A single quadratic segment is tested for position,
 * unit tangent, arc length and the distance-to-parameter lookup. A five-point spline is evaluated
 * both as quadratic pieces joined by arc length and as one Bezier curve.
 */
package valrarix._engine30;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurveTest {
    private final Vec3 v = new Vec3();

    private void assertPoint(CurvedPath path, float t, float x, float y) {
        path.getPointAt(t, v);
        assertEquals(x, v.x, 1e-4);
        assertEquals(y, v.y, 1e-4);
    }

    @Test
    public void quadraticSegmentPointsTangentAndLength() {
        // Start (0,0), end (2,0), control (1,2): at t = 0.5 the weights 1/4, 1/2 and 1/4 give (1,
        // 1).
        QuadraticSegment q = new QuadraticSegment(0, 0, 0, 2, 0, 0, 1, 2, 0);
        assertPoint(q, 0.5f, 1, 1);
        // The derivative at 0.5 is (2, 0), so an x of 1 shows the tangent is normalised.
        q.tangentAt(0.5f, v);
        assertEquals(1, v.x, 1e-6);
        // The length lies between the chord and the control polygon; half of it is at t = 0.5.
        assertTrue(q.getLength() > 2 && q.getLength() < 2 * Math.sqrt(5));
        assertEquals(0.5f, q.getParamForDistance(q.getLength() / 2), 1e-4);
        // Moving a point marks the lengths for resampling.
        float before = q.getLength();
        q.setEnd(4, 0, 0);
        assertTrue(q.getLength() > before + 1);
    }

    @Test
    public void splinePointsWithAndWithoutSegments() {
        SplineCurve s = new SplineCurve(3, true);
        SplineCurve b = new SplineCurve(3, false);
        for (SplineCurve c : new SplineCurve[]{ s, b }) {
            // In order the points are the start at the origin, (0,2), (2,2), (2,0) and the end
            // (4,0). A t past 1 clamps to the end.
            c.setPoint(0, 0, 2, 0);
            c.setPoint(1, 2, 2, 0);
            c.setPoint(2, 2, 0, 0);
            c.setEnd(4, 0, 0);
            assertPoint(c, 0, 0, 0);
            assertPoint(c, 1.5f, 4, 0);
        }
        // With segments: quadratic pieces joined at the midpoints between the control points.
        float first = new QuadraticSegment(0, 0, 0, 1, 2, 0, 0, 2, 0).getLength();
        float second = new QuadraticSegment(1, 2, 0, 2, 1, 0, 2, 2, 0).getLength();
        float third = new QuadraticSegment(2, 1, 0, 4, 0, 0, 2, 0, 0).getLength();
        // t counts arc length, so the first piece's share of the total lands exactly on the first
        // joint (1, 2).
        assertPoint(s, first / (first + second + third), 1, 2);
        // The first two shares likewise reach the second joint (2, 1). For the quartic below, x =
        // (6*2 + 4*2 + 4)/16 = 1.5 and y = (4*2 + 6*2)/16 = 1.25.
        assertPoint(s, (first + second) / (first + second + third), 2, 1);
        // Without: the quartic Bezier, weights 1,4,6,4,1 / 16 at 0.5.
        assertPoint(b, 0.5f, 1.5f, 1.25f);

        // No control points: neither form writes a point, and neither fails.
        v.set(7, 7, 7);
        new SplineCurve(0, true).getPointAt(0.5f, v);
        new SplineCurve(0, false).getPointAt(0.5f, v);
        assertEquals(7, v.x, 0);
    }
}
