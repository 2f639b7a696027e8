package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Draws a curved path and its control points from a vertex buffer, using the
 * "curvedpath" shader program.
 */
public class CurvedPathRenderer {

    final CurvedPath path;

    private int segmentCount = 10;

    private int startSize = 10;

    private int startWidth = 2;

    // Assume (1,1,1,1) values unless changed
    private final Quaternion startColor;

    private final Quaternion endColor;

    private int endSize = 15;

    private int endWidth = 2;

    private final Quaternion dotColor;

    // When set, the segment points are spaced evenly by arc length
    private boolean useArcLength;

    boolean dirty;

    private int vbo;

    private final int stride;

    public CurvedPathRenderer( final CurvedPath path ) {
        this.path = path;

        segmentCount = 10;
        startSize = 10;
        startWidth = 2;
        // Assume (1,1,1,1) values unless changed
        startColor = new Quaternion( 1, 1, 1, 1 );
        endColor = new Quaternion( 1, 1, 1, 1 );
        endSize = 15;
        endWidth = 2;
        dotColor = new Quaternion( 0, 0, 1, 1 );
        useArcLength = false;
        dirty = true;
        vbo = 0;
        // 4 floats: xyz and t
        stride = 16;
    }

    // Control points plus the start and end points
    private int pointCount() {
        return path.getControlPointCount() + 2;
    }

    private void putVertex( final FloatBuffer buffer, final Vec3 point, final float t ) {
        buffer.put( point.x );
        buffer.put( point.y );
        buffer.put( point.z );
        buffer.put( t );
    }

    private void rebuild( final RenderEngine renderer ) {
        path.updateLengths();

        // either we haven't made one yet, or it's no longer a valid buffer
        if (!Gfx.gl.glIsBuffer( vbo )) {
            dirty = true;
        }

        if (dirty) {
            if (!Gfx.gl.glIsBuffer( vbo )) {
                final IntBuffer ids = BufferUtil.newIntBuffer( 1 );
                Gfx.gl.glGenBuffers( 1, ids );
                vbo = ids.get( 0 );
            }

            // Curve samples followed by the start, control and end points
            final int byteCount = (segmentCount + pointCount()) * stride;
            // Only reallocate when the size changes
            if (byteCount != path.bufferSize) {
                path.bufferSize = byteCount;
                path.buffer = BufferUtil.newFloatBuffer( path.bufferSize );
            }

            // Add all segments of the spline
            for (int i = 0; i < segmentCount; ++i) {
                // Points run from t = 0 to t = 1 inclusive, so segmentCount must be at least 2.
                float t = (float) i / (segmentCount - 1);
                if (useArcLength) {
                    // Maps an even share of the length back to a parameter, so points are evenly
                    // spaced along the curve. The stored t is the mapped parameter.
                    t = path.getParamForDistance( t * path.getLength() );
                }
                path.getPointAt( t, path.currentPoint );
                putVertex( path.buffer, path.currentPoint, t );
            }

            // Then the start, control and end points
            path.getStartPoint( path.currentPoint );
            putVertex( path.buffer, path.currentPoint, 0 );

            for (int i = 0; i < path.getControlPointCount(); ++i) {
                path.getControlPoint( i, path.currentPoint );
                // Control points get evenly spaced t between the ends: with 3 of them, 0.25, 0.5
                // and 0.75.
                final float t = (float) (i + 1) / (path.getControlPointCount() + 1);
                putVertex( path.buffer, path.currentPoint, t );
            }
            path.getEndPoint( path.currentPoint );
            putVertex( path.buffer, path.currentPoint, 1 );

            path.buffer.position( 0 );
            Gfx.gl.glBindBuffer( GLES20.GL_ARRAY_BUFFER, vbo );
            Gfx.gl.glBufferData( GLES20.GL_ARRAY_BUFFER, path.bufferSize, path.buffer, GLES20.GL_STATIC_DRAW );
            Gfx.gl.glBindBuffer( GLES20.GL_ARRAY_BUFFER, 0 );

            dirty = false;

            // The program is created on the first rebuild; getProgram in draw depends on it.
            if (!renderer.shaders.hasProgram( "curvedpath" )) {
                renderer.shaders.createProgram( "curvedpath", "curvedpath_vs", "curvedpath_ps" );
            }
        }
    }

    /**
     * Draws the curve as a line strip and points, then the start, control and
     * end points the same way.
     */
    public void draw( final RenderEngine renderer ) {
        rebuild( renderer );

        final ShaderProgram prog = renderer.shaders.getProgram( "curvedpath" );
        renderer.useProgram( prog );

        renderer.updateMatrices();

        // Position (xyz) and the path parameter t
        prog.setAttributePointer( 0, vbo, GLES20.GL_FLOAT, false, stride, 0 );
        // Slot 11 reads t from byte 12, right after xyz.
        prog.setAttributePointer( 11, vbo, GLES20.GL_FLOAT, false, stride, 12 );

        prog.setVector4( 42, startColor );
        prog.setVector4( 43, endColor );
        // Slot 37 (u_float_size) carries the point size; slots 42 and 43 carry the start and end
        // colours.
        prog.setFloat( 37, startSize );

        if (startWidth > 0) {
            Gfx.gl.glLineWidth( (float) startWidth );
            Gfx.gl.glDrawArrays( GLES20.GL_LINE_STRIP, 0, segmentCount );
        }

        if (startSize > 0) {
            Gfx.gl.glDrawArrays( GLES20.GL_POINTS, 0, segmentCount );
        }

        prog.setVector4( 42, dotColor );
        prog.setVector4( 43, dotColor );

        prog.setFloat( 37, endSize );

        if (endWidth > 0) {
            Gfx.gl.glLineWidth( (float) endWidth );
            // The point vertices begin right after the segmentCount curve samples.
            Gfx.gl.glDrawArrays( GLES20.GL_LINE_STRIP, segmentCount, pointCount() );
        }

        if (endSize > 0) {
            Gfx.gl.glDrawArrays( GLES20.GL_POINTS, segmentCount, pointCount() );
        }
    }

    public void setColors( final Quaternion startColor, final Quaternion endColor ) {
        this.startColor.set( startColor );
        this.endColor.set( endColor );
    }

    public void setSegments( final int segments ) {
        // segmentCount holds points, one more than segments.
        if (segments + 1 != segmentCount) {
            segmentCount = segments + 1;
            dirty = true;
        }
    }

    public void setStartSize( final int size ) {
        startSize = size;
    }

    public void setStartWidth( final int width ) {
        startWidth = width;
    }

    /**
     * Point size used for the start, control and end points.
     */
    public void setEndSize( final int size ) {
        endSize = size;
    }

    public void setEndWidth( final int width ) {
        endWidth = width;
    }

}
