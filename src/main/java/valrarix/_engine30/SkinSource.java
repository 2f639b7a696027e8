package valrarix._engine30;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Map;

/**
 * Plays the frames startFrame..endFrame of an animation over duration seconds and gives, per
 * bone, the rotation and position that move the mesh from its bind pose to the current pose.
 * Bone i is the mesh's i-th tag; its motion is the animation's tag of the same name.
 */
public class SkinSource {
    private final int startFrame;
    private final int endFrame;
    private final float duration;
    private final boolean loop;
    private float time = 0;

    private Tag[] bindTags = new Tag[0];
    private Tag[] animTags = new Tag[0];
    private FloatBuffer rotations = BufferUtil.newFloatBuffer(0);
    private FloatBuffer positions = BufferUtil.newFloatBuffer(0);

    private final Quaternion rotation = new Quaternion();
    private final Quaternion inverseBind = new Quaternion();
    private final Vec3 position = new Vec3();
    private final Vec3 next = new Vec3();

    public SkinSource(final int startFrame, final int endFrame, final float duration, final boolean loop) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.duration = duration;
        this.loop = loop;
    }

    /** Takes the bones from mesh's tags and their motion from animation's tags. */
    public void bind(final MeshData mesh, final MeshData animation) {
        final ArrayList<Tag> bind = new ArrayList<Tag>();
        final ArrayList<Tag> anim = new ArrayList<Tag>();
        if (mesh.tags != null && animation.tags != null) {
            for (final Map.Entry<String, Tag> e : mesh.tags.entrySet()) {
                final Tag t = animation.tags.get(e.getKey());
                if (t != null) {
                    bind.add(e.getValue());
                    anim.add(t);
                }
            }
        }
        bindTags = bind.toArray(new Tag[0]);
        animTags = anim.toArray(new Tag[0]);
        rotations = BufferUtil.newFloatBuffer(bindTags.length * 4);
        positions = BufferUtil.newFloatBuffer(bindTags.length * 4);
        updateBones();
    }

    public void advance(final float deltaTime) {
        time += deltaTime;
        if (loop && duration > 0) {
            time %= duration;
        } else if (time > duration) {
            time = duration;
        }
        updateBones();
    }

    public void reset() {
        time = 0;
        updateBones();
    }

    public float getDuration() {
        return duration;
    }

    private float getFramePosition() {
        if (duration <= 0) {
            return startFrame;
        }
        return startFrame + (time / duration) * (endFrame - startFrame);
    }

    public int getCurrentFrame() {
        return Math.min((int) getFramePosition(), endFrame);
    }

    /** The frame after the current one, the last frame at the end. */
    public int getNextFrame() {
        return Math.min(getCurrentFrame() + 1, endFrame);
    }

    /** How far the pose is from the current frame toward the next one, 0..1. */
    public float getBlend() {
        return getFramePosition() - getCurrentFrame();
    }

    public int getBoneCount() {
        return bindTags.length;
    }

    /** Four floats per bone: the rotation quaternion. */
    public FloatBuffer getBoneRotations() {
        rotations.position(0);
        return rotations;
    }

    /** Four floats per bone: the translation xyz and 1. */
    public FloatBuffer getBonePositions() {
        positions.position(0);
        return positions;
    }

    /**
     * rotation = anim * bind^-1 and position = animPosition - rotation * bindPosition, with the
     * animation blended between the current and next frames.
     */
    private void updateBones() {
        final int frame = getCurrentFrame();
        final int nextFrame = getNextFrame();
        final float blend = getBlend();
        for (int i = 0; i < bindTags.length; i++) {
            final Quaternion a = animTags[i].getOrientation(frame);
            final Quaternion b = animTags[i].getOrientation(nextFrame);
            final float sign = (a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w) < 0 ? -1 : 1;
            rotation.set(BufferUtil.lerp(a.x, b.x * sign, blend), BufferUtil.lerp(a.y, b.y * sign, blend),
                    BufferUtil.lerp(a.z, b.z * sign, blend), BufferUtil.lerp(a.w, b.w * sign, blend));
            QuatUtil.normalize(rotation);

            final Quaternion bind = bindTags[i].getOrientation(0);
            inverseBind.set(-bind.x, -bind.y, -bind.z, bind.w);
            multiply(rotation, rotation, inverseBind);

            animTags[i].fillPosition(position, frame, nextFrame, blend);
            bindTags[i].fillPosition(next, 0);
            rotate(next, rotation, next);
            position.subtract(next);

            rotations.put(i * 4, rotation.x).put(i * 4 + 1, rotation.y).put(i * 4 + 2, rotation.z).put(i * 4 + 3, rotation.w);
            positions.put(i * 4, position.x).put(i * 4 + 1, position.y).put(i * 4 + 2, position.z).put(i * 4 + 3, 1);
        }
    }

    /** out = a * b; out may be a or b. */
    private static void multiply(final Quaternion out, final Quaternion a, final Quaternion b) {
        out.set(a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y,
                a.w * b.y - a.x * b.z + a.y * b.w + a.z * b.x,
                a.w * b.z + a.x * b.y - a.y * b.x + a.z * b.w,
                a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z);
    }

    /** out = v rotated by the unit quaternion q; out may be v. */
    private static void rotate(final Vec3 out, final Quaternion q, final Vec3 v) {
        // v + 2w(q x v) + 2 q x (q x v)
        final float cx = q.y * v.z - q.z * v.y, cy = q.z * v.x - q.x * v.z, cz = q.x * v.y - q.y * v.x;
        final float dx = q.y * cz - q.z * cy, dy = q.z * cx - q.x * cz, dz = q.x * cy - q.y * cx;
        out.set(v.x + 2 * (q.w * cx + dx), v.y + 2 * (q.w * cy + dy), v.z + 2 * (q.w * cz + dz));
    }
}
