/*
 * Builds and caches a projection matrix, a view matrix and their product, rebuilding each only
 * when a getter finds it stale. Setters store new frustum, perspective, aspect or look-at values.
 * They raise the matching flags only when some value actually differs, so the getters rebuild
 * lazily. Projection type 0 uses the frustum parameters, and any other value uses the perspective
 * parameters.
 */
package valrarix._engine30;

/**
 * The Camera class is used as a helper for creating a {@link Matrix2} based on a camera position.
 */
public class Camera {
    /**
     * Raised by every setter that changes state and by setProjectionType; nothing in this class
     * resets it.
     */
    protected boolean dirty;
    private final Matrix2 projection = new Matrix2();
    private final Matrix2 view = new Matrix2();
    private final Matrix2 viewProjection = new Matrix2();
    private boolean projectionDirty = true;
    private boolean viewDirty = true;
    private int projectionType = 0;
    private float fovY = 60;
    private float nearPlane = 1;
    private float farPlane = 1000;
    private float aspect = 9.0f / 16.0f;
    private float frustumLeft = -1;
    private float frustumRight = 1;
    private float frustumBottom = -1;
    private float frustumTop = 1;
    private float frustumNear = 0;
    private float frustumFar = 1;
    private final Vec3 eye = new Vec3();
    private final Vec3 up = new Vec3(0, 1, 0);
    private final Vec3 center = new Vec3(0, 0, 1);
    private final Vec3 tmp = new Vec3();
    private boolean cameraChanged = true;

    /**
     * Goes through setProjectionType so every flag starts raised and the first getter call builds
     * all matrices from the field defaults.
     */
    public Camera(final int projectionType) {
        setProjectionType(projectionType);
    }

    /**
     * Converts the fov specified, from horizontal fov to vertical fov.
     *
     * @param horizontal The horizontal FOV.
     * @param aspect     The amount to convert by.
     * @return The converted FOV.
     */
    public static float adjustFov(final float horizontal, final float aspect) {
        // Only wider-than-tall aspects convert; others pass the fov through unchanged.
        if (aspect > 1) {
            return convertFov(horizontal, aspect);
        }
        return horizontal;
    }

    /**
     * Converts a horizontal fov to a vertical fov given an aspect ratio.
     *
     * @param horizontal Horizontal starting fov to convert.
     * @param aspect     Aspect multiplier to use for converting fov.
     * @return Converted fov value
     */
    public static float convertFov(final float horizontal, final float aspect) {
        // Works in degrees: it halves the angle, divides its tangent by the aspect, takes the
        // arctangent and doubles it. For example, 90 at aspect 16/9 gives tan 45° = 1, 1/1.778 ≈
        // 0.5625, atan ≈ 29.36°, so about 58.7.
        return (float) (2 * Math.toDegrees(Math.atan(Math.tan(Math.toRadians(horizontal / 2.0)) / aspect)));
    }


    private void rebuildProjection() {
        if (projectionType == 0) {
            projection.setFrustum(frustumLeft, frustumRight, frustumBottom, frustumTop, frustumNear, frustumFar);
        } else {
            projection.setPerspective(fovY, aspect, nearPlane, farPlane);
        }

        // The product uses the view as it stands now; getViewProjectionMatrix rebuilds a stale
        // view first, so the product it returns comes from two fresh matrices.
        Matrix2.multiply(viewProjection, projection, view);
        projectionDirty = false;
    }


    private void rebuildView() {
        // Passes eye, up, center in that order, which differs from the eye, center, up parameter
        // order of setLookAt.
        view.setLookAt(eye.x, eye.y, eye.z, up.x, up.y, up.z, center.x, center.y, center.z);
        Matrix2.multiply(viewProjection, projection, view);
        viewDirty = false;
    }


    public float getAspect() {
        return aspect;
    }


    public void setAspect(float aspect) {
        // Exact float comparison: setting the same value again keeps the cached matrices.
        if (this.aspect != aspect) {
            projectionDirty = true;
            dirty = true;
            this.aspect = aspect;
        }
    }


    public void setUp(final float x, final float y, final float z) {
        if (up.x != x || up.y != y || up.z != z) {
            up.x = x;
            up.y = y;
            up.z = z;
            viewDirty = true;
            cameraChanged = true;
            dirty = true;
        }
    }


    public void setFrustum(final float left, final float right, final float bottom, final float top, final float near,
                           final float far) {
        if (left != frustumLeft || right != frustumRight || bottom != frustumBottom || top != frustumTop ||
            near != frustumNear || far != frustumFar) {
            projectionDirty = true;
            dirty = true;
            frustumLeft = left;
            frustumRight = right;
            frustumBottom = bottom;
            frustumTop = top;
            frustumNear = near;
            frustumFar = far;
        }
    }


    public void setLookAt(final float eyeX, final float eyeY, final float eyeZ, final float centerX,
                          final float centerY, final float centerZ, final float upX, final float upY, final float upZ) {
        if (eye.x != eyeX || eye.y != eyeY || eye.z != eyeZ || up.x != upX || up.y != upY || up.z != upZ ||
            center.x != centerX || center.y != centerY || center.z != centerZ) {
            eye.x = eyeX;
            eye.y = eyeY;
            eye.z = eyeZ;
            up.x = upX;
            up.y = upY;
            up.z = upZ;
            center.x = centerX;
            center.y = centerY;
            center.z = centerZ;
            viewDirty = true;
            cameraChanged = true;
            dirty = true;
        }
    }


    public void setProjectionType(final int type) {
        projectionType = type;
        viewDirty = true;
        projectionDirty = true;
        cameraChanged = true;
        dirty = true;
    }


    /**
     * Returns the live vector, so writing to it moves the eye without raising viewDirty, and the
     * view keeps its old matrix until a setter marks it stale.
     */
    public Vec3 getEye() {
        return eye;
    }


    public void setPerspective(final float fovY, final float nearPlane, final float farPlane) {
        // Aspect is set separately through setAspect; these three values are only used when the
        // projection type is not 0.
        if (this.fovY != fovY || this.nearPlane != nearPlane || this.farPlane != farPlane) {
            projectionDirty = true;
            dirty = true;
            this.fovY = fovY;
            this.nearPlane = nearPlane;
            this.farPlane = farPlane;
        }
    }

    /**
     * Get the view matrix
     *
     * @return the view matrix
     */
    public Matrix2 getViewMatrix() {
        if (viewDirty) {
            rebuildView();
        }
        return view;
    }


    public Matrix2 getProjectionMatrix() {
        if (projectionDirty) {
            rebuildProjection();
        }
        return projection;
    }


    public Matrix2 getViewProjectionMatrix() {
        // View first: rebuildView multiplies by a possibly stale projection, then
        // rebuildProjection recomputes the product with both current.
        if (viewDirty) {
            rebuildView();
        }
        if (projectionDirty) {
            rebuildProjection();
        }

        return viewProjection;
    }
}
