/*
 * Drives a perspective camera from tag positions in a camera animation, with eased zoom, a look
 * angle taken from the zoom, and a random shake that fades out. Each update eases zoom, maps it to
 * lookAngle, and reads the position and target tags registered under the empty name, using the
 * landscape tags when the aspect ratio is above 1. It then adds any shake, rotates the position by
 * lookAngle and sets a look-at with +Z as up. setViewport should run before update so the aspect
 * ratio chooses the right tags. render hands the camera to the renderer.
 */
package syvavo.thor2wp.wallpaper;

import valrarix._engine30.Camera;
import valrarix._engine30.Matrix2;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.RenderEngine;
import valrarix._engine30.Vec3;

/**
 * Scene that has a camera animation and a camera instance, so use this if there
 * is no scene and you are fine with only the camera.
 */
public class CameraScene extends AnimatedScene
{
    private final Camera projector = new Camera(1);

    private final Vec3 cameraPosition = new Vec3();
    private final Vec3 cameraTarget = new Vec3();
    private final Matrix2 cameraTransform = new Matrix2();
    /**
     * A single empty name, returned as the list of meshes to load.
     */
    private static final String[] defaultNames = new String[] { "" };

    private float lookAngle = 0;

    /**
     * A zoom of 0.5 gives a lookAngle of 0.
     */
    private float targetZoom = 0.5F;
    private float zoom = targetZoom;
    private boolean zoomedOut = false;

    private float shakeAmount = 0;
    private float shakeDuration = 0;
    private float shakeRemaining = 0;

    public CameraScene(String[] names)
    {
        super(names);
        projector.setUp(0, 0, 1);
    }

    @Override
    protected String getScenePrefix()
    {
        return "scene_thor_camera";
    }

    @Override
    public void update(float deltaTime)
    {
        if (zoomedOut == true)
        {
            // Each frame closes a deltaTime*1.5 share of the gap to 0.5. For example, zoom 1.0
            // with deltaTime 0.1 becomes 1.0 + (0.5 - 1.0) * 0.15 = 0.925.
            zoom += (0.5F - zoom) * deltaTime * 1.5F;
        }
        else
        {
            // This eases faster, at rate 5. For example, zoom 0 toward target 1 with deltaTime 0.1
            // becomes 0.5.
            zoom += (targetZoom - zoom) * deltaTime * 5.0F;
        }

        // lookAngle ranges from -50 to 50
        lookAngle = (zoom * 2.0F - 1.0F) * 50.0F;
        // Landscape screens read their own position and target tags.
        if (projector.getAspect() > 1.0f)
        {
            applyTag(cameraPosition, "", "tag_cam_landscap");
            applyTag(cameraTarget, "", "tag_cam_target_l");
        }
        else
        {
            applyTag(cameraPosition, "", "tag_cam");
            applyTag(cameraTarget, "", "tag_cam_target");
        }

        if (shakeRemaining > 0.0f)
        {
            // Shake strength falls linearly from 1 to 0. For example, duration 2 with 0.5 left
            // gives 0.25, so offsets are at most ±0.25*amount. This branch runs only when
            // shakeRemaining is positive, which setShake allows only with a positive duration, so
            // the divisor is never zero.
            float shakePower = shakeRemaining / shakeDuration;
            cameraPosition.x += RandomUtil.range(-shakeAmount,
                    shakeAmount)
                    * shakePower;
            cameraPosition.y += RandomUtil.range(-shakeAmount,
                    shakeAmount)
                    * shakePower;
            cameraPosition.z += RandomUtil.range(-shakeAmount,
                    shakeAmount)
                    * shakePower;

            cameraTarget.x += RandomUtil.range(-shakeAmount,
                    shakeAmount)
                    * shakePower;
            cameraTarget.y += RandomUtil.range(-shakeAmount,
                    shakeAmount)
                    * shakePower;
            cameraTarget.z += RandomUtil.range(-shakeAmount,
                    shakeAmount)
                    * shakePower;

            // Clamping at 0 ends the shake exactly, with no negative remainder.
            shakeRemaining = Math.max(shakeRemaining - deltaTime, 0);
        }

        // Only the position is rotated, after the shake; the target keeps its tag position plus
        // shake.
        cameraPosition.rotate(lookAngle);
        projector.setLookAt(cameraPosition.x, cameraPosition.y,
                cameraPosition.z, cameraTarget.x,
                cameraTarget.y, cameraTarget.z, 0, 0,
                1);
    }

    /**
     * @return the camera's turn about the up axis by lookAngle.
     */
    public Matrix2 getCameraTransform()
    {
        // Rebuilt on each call into one shared matrix, so every caller gets the same instance.
        cameraTransform.setRotation(lookAngle, 0, 0, 1);
        return cameraTransform;
    }

    public void setShake(float amount, float duration)
    {
        shakeAmount = amount;
        shakeDuration = duration;
        // Each call restarts the shake at full strength, replacing any shake still running.
        shakeRemaining = shakeDuration;
    }

    public void setViewport(int width, int height)
    {
        // The aspect ratio set here decides which camera tags update reads.
        projector.setAspect((float) width / (float) height);

        float fovX;
        float fov = 45.0f;

        // The result of Camera.adjustFov for 45 and the aspect ratio is used as the field of view,
        // with near and far planes at 15 and 2100.
        fovX = Camera.adjustFov(fov,
                projector.getAspect());
        projector.setPerspective(fovX, 15, 2100);
    }

    public void getCameraPosition(Vec3 out)
    {
        // Copies the last computed position, which includes shake and rotation.
        out.set(cameraPosition);
    }

    public void setZoomedOut(boolean zoomedOut)
    {
        this.zoomedOut = zoomedOut;
    }

    public void setTargetZoom(float zoom)
    {
        targetZoom = zoom;
    }

    public void render(RenderEngine renderer)
    {
        renderer.setCamera(projector);
    }

    @Override
    protected String[] getAnimationNames()
    {
        return defaultNames;
    }

    public float getLookAngle()
    {
        return lookAngle;
    }
}
