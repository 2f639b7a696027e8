package valrarix._engine30;

import java.nio.FloatBuffer;

/**
 * Base class for curved paths. Caches sampled arc lengths so a position can be
 * looked up by distance, and owns a renderer that draws the path.
 */

public abstract class CurvedPath {

    /**
     * Created before the constructor body runs; it only keeps a reference to this path.
     */
    public final CurvedPathRenderer renderer = new CurvedPathRenderer( this );

    /**
     * When true, the next length query resamples the path and marks the renderer dirty.
     */
    protected boolean dirty;

    private final int sampleCount;

    private final float sampleStep;

    private float totalLength;

    private final float[] cumulativeLengths;

    private final Vec3 startPoint;

    private final Vec3 stepPoint;

    public CurvedPath() {
        dirty = true;
        sampleCount = 21;
        // 21 samples give 20 intervals, so sampleStep is 0.05.
        sampleStep = 1f / (sampleCount - 1);
        totalLength = 0;
        cumulativeLengths = new float[sampleCount];
        startPoint = new Vec3();
        stepPoint = new Vec3();
        tempColor = new Quaternion();
        currentPoint = new Vec3();
        bufferSize = -1;
    }

    /**
     * Reverse engineer the step given a value from getLength().
     *
     * @param distance The raw number from getLength()
     * @return The normalized [0,1] value.
     */
    public float getParamForDistance( final float distance ) {
        updateLengths();

        if (distance <= 0) {
            return 0;
        }

        if (distance >= getLength()) {
            return 1;
        }

        int i = 0;
        float min = 0;
        float max = 0;

        // Stops at the first sample whose length reaches distance, which exists because distance
        // is below the total. min stays below distance, so max - min is never zero below.
        while (max < distance) {
            ++i;
            min = max;
            max = cumulativeLengths[i];
        }

        // Interpolates within the interval: with lengths 0, 2, 5 and distance 3, i is 2 and t =
        // (1/3 + 1) * 0.05, about 0.067.
        float t = (distance - min) / (max - min) + (i - 1);
        t *= sampleStep;
        return t;
    }

    abstract public int getControlPointCount();

    abstract public void getStartPoint( final Vec3 destBuffer );

    /**
     * Get the point of the path at the given step.
     *
     * @param step The position along the path in [0,1]
     * @param destBuffer The caller controlled vec3 out parameter
     */
    abstract public void getPointAt( final float step, final Vec3 destBuffer );

    abstract public void getControlPoint( final int index, final Vec3 destBuffer );

    /**
     * Update the length information if the dirty flag is set.
     * <p>
     * Samples the path at evenly spaced steps, summing the distances between
     * the samples, and caches the cumulative length at each sample.
     */
    protected void updateLengths() {
        if (dirty) {
            dirty = false;

            final Vec3 pathPoint = startPoint;
            final Vec3 stepPoint = this.stepPoint;
            totalLength = 0;

            getStartPoint( pathPoint );

            cumulativeLengths[0] = 0;
            float t = 0;

            for (int i = 1; i < sampleCount; ++i) {
                t += sampleStep;

                // find the distance between the two points of the spline
                getPointAt( t, stepPoint );
                totalLength += Vec3.distance( pathPoint, stepPoint );

                // cache the cumulative length
                cumulativeLengths[i] = totalLength;

                // copy the step point to path point
                pathPoint.set( stepPoint );
            }

            // The renderer has to rebuild its vertex buffer.
            renderer.dirty = true;
        }
    }

    abstract public void getEndPoint( final Vec3 destBuffer );

    /**
     * Get the length of the path.
     *
     * @return The sum of the distances between the sampled points.
     */
    public float getLength() {
        updateLengths();
        return totalLength;
    }

    final Vec3 currentPoint;

    private final Quaternion tempColor;

    /**
     * Vertex data for the renderer; a bufferSize of -1 forces an allocation on the first rebuild.
     */
    FloatBuffer buffer;

    int bufferSize;
}
