/*
 * Exercises the maths types directly: camera view and projection products in perspective and in
 * the overlay setup, tag positions and orientations per frame with their fallbacks, and tangent
 * generation and interleaving for mesh data across frames. Points go through the view-projection
 * matrix with transformPoint, whose results here come after the perspective divide. Each test
 * builds its own objects, so no state is shared.
 */
package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineMathsTest {
    private static void assertVec(float x, float y, float z, Vec3 v) {
        assertEquals(x, v.x, 1e-4f);
        assertEquals(y, v.y, 1e-4f);
        assertEquals(z, v.z, 1e-4f);
    }

    @Test
    public void perspectiveCameraProjectsThroughViewAndProjection() {
        Camera camera = new Camera(1);
        camera.setAspect(1);
        camera.setPerspective(90, 1, 100);
        camera.setLookAt(0, 0, 5, 0, 0, 0, 0, 1, 0);
        Vec3 p = new Vec3(1, 0, 0);
        camera.getViewProjectionMatrix().transformPoint(p, p);
        // A 90-degree field of view scales x by 1, and the point is 5 from the eye, so after the
        // divide x = 1/5.
        assertEquals(0.2f, p.x, 1e-4f);
        assertEquals(0, p.y, 1e-4f);

        // A change of eye is seen by the next product; the old one is not kept.
        camera.setLookAt(0, 0, 10, 0, 0, 0, 0, 1, 0);
        Vec3 q = new Vec3(1, 0, 0);
        camera.getViewProjectionMatrix().transformPoint(q, q);
        // Twice the distance halves the result to 0.1.
        assertEquals(0.1f, q.x, 1e-4f);

        Matrix2 product = new Matrix2();
        // The cached product must equal projection times view, in that order.
        Matrix2.multiply(product, camera.getProjectionMatrix(), camera.getViewMatrix());
        for (int i = 0; i < 16; i++) {
            assertEquals(product.m[i], camera.getViewProjectionMatrix().m[i], 1e-5f);
        }
    }

    @Test
    public void overlayCameraWithNearMinusOneIsOrthographic() {
        // As the scenes set their overlay camera up: eye on +z looking at the origin.
        Camera camera = new Camera(0);
        camera.setFrustum(-0.5f, 0.5f, -1, 1, -1, 1);
        camera.setLookAt(0, 0, 1, 0, 0, 0, 0, 1, 0);
        Vec3 corner = new Vec3(0.5f, -1, 0.5f);
        // With near -1 and far 1, depth maps linearly. The corner is 0.5 in front of the eye,
        // giving z 0.5, and x 0.5 over a half-width of 0.5 gives 1.
        camera.getViewProjectionMatrix().transformPoint(corner, corner);
        assertVec(1, -1, 0.5f, corner);
        Vec3 far = new Vec3(-0.25f, 0.5f, 2);
        camera.getViewProjectionMatrix().transformPoint(far, far);
        // The point at z = 2 lies 1 behind the eye, giving z -1. Its x and y scale the same as at
        // any depth, which is what makes this camera orthographic.
        assertVec(-0.5f, 0.5f, -1, far);
    }

    @Test
    public void tagBlendsFramesAndFallsBackOnBadInput() {
        Tag tag = new Tag(2);
        tag.setPosition(0, 0, 0, 0);
        tag.setPosition(4, 0, 0, 1);
        Vec3 v = new Vec3();
        // Frames 0 and 1 blended at 0.25 give 0 + 0.25 * 4 = 1.
        tag.fillPosition(v, 0, 1, 0.25f);
        assertVec(1, 0, 0, v);
        // A second frame of -1 takes frame 1 alone. Frame 2 or frame 5, past the two frames, gives
        // (0, 0, 1) instead.
        tag.fillPosition(v, 1, -1, 0.5f);
        assertVec(4, 0, 0, v);
        tag.fillPosition(v, 2);
        assertVec(0, 0, 1, v);
        tag.fillPosition(v, 0, 5, 0.5f);
        assertVec(0, 0, 1, v);

        tag.setForward(0, 1, 0, 0);
        tag.setUp(0, 0, 1, 0);
        tag.setForward(0, 1, 0, 1);
        tag.setUp(0, 0, 1, 1);
        // Forward +y with up +z is the tag's unturned pose, so the quaternion is the identity.
        Quaternion q = tag.getOrientation(0);
        assertEquals(1, q.w, 1e-4f);
        // An out-of-range frame returns frame 0's own quaternion object, not a copy.
        assertSame(q, tag.getOrientation(7));
        // getPositionQuat packs the position into x, y and z, with w set to 1.
        assertEquals(4, tag.getPositionQuat(1).x, 0);
        assertEquals(1, tag.getPositionQuat(1).w, 0);
    }

    @Test
    public void meshDataTangentsFollowUvsAndMirroring() {
        float[] verts = {0, 0, 0, 1, 0, 0, 0, 1, 0};
        byte[] normals = {0, 0, 127, 0, 0, 127, 0, 0, 127};
        short[] indices = {0, 1, 2};
        MeshData straight = new MeshData(verts, normals, null, null, null, new float[]{0, 0, 1, 0, 0, 1}, null, indices, 1);
        straight.computeTangents();
        // Normals of 127 are unit +z in signed bytes. u grows along x, so the tangent is +x (127),
        // with a fourth byte of 127.
        assertEquals(127, straight.tangents[0]);
        assertEquals(0, straight.tangents[1]);
        assertEquals(127, straight.tangents[3]);

        MeshData mirrored = new MeshData(verts, normals, null, null, null, new float[]{0, 0, -1, 0, 0, 1}, null, indices, 1);
        mirrored.computeTangents();
        // Mirroring u at vertex 1 turns the tangent to -x and flips the fourth byte.
        assertEquals(-127, mirrored.tangents[0]);
        assertEquals(-127, mirrored.tangents[3]);

        // Interleaved: position, normal, uv, tangent per vertex.
        float[] inter = mirrored.getInterleaved(true);
        assertEquals(3 * (3 + 3 + 2 + 4), inter.length);
        // Each vertex takes 12 floats. Index 12 is vertex 1's position x, and 12 + 8 is its first
        // tangent value, the -127 byte read back as -1.
        assertEquals(1, inter[12], 0);
        assertEquals(-1, inter[12 + 8], 0);

        // Two frames: the triangle turns from the xy to the zx plane, its normal from z to y and
        // its tangent from x to z. Each frame's tangent comes from that frame alone.
        float[] turned = {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0};
        byte[] turnedNormals = {0, 0, 127, 0, 0, 127, 0, 0, 127, 0, 127, 0, 0, 127, 0, 0, 127, 0};
        MeshData two = new MeshData(turned, turnedNormals, null, null, null, new float[]{0, 0, 1, 0, 0, 1}, new byte[12], indices, 2);
        two.computeTangents();
        // Frame 1's tangents start at byte 12, after 3 vertices of 4 bytes each. They point along
        // +z, since the vertex with u = 1 now sits at (0, 0, 1).
        assertArrayEquals(new byte[]{127, 0, 0, 127}, Arrays.copyOfRange(two.tangents, 0, 4));
        assertArrayEquals(new byte[]{0, 0, 127, 127}, Arrays.copyOfRange(two.tangents, 12, 16));
        // Colours are shared by the frames and written into each: 3 + 3 + 2 + 4 + 4 per vertex.
        assertEquals(2 * 3 * 16, two.getInterleaved(true).length);
    }
}
