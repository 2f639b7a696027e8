/*
 * A shared cache in front of Gfx.gl for capability, blend, depth-mask and clear-colour state. Each
 * setter compares with the remembered value and only forwards a change. Changes made straight
 * through Gfx.gl are not seen here, so reset must follow them.
 */
package valrarix._engine30;

import java.util.HashMap;

/**
 * GL state calls that remember the current state, so a call repeating it never reaches GL.
 * reset() forgets everything, after a context loss or a scene switch.
 */
public class GL {
    public static final GL instance = new GL();

    /**
     * No entry means unknown, so the first enable or disable of a capability always reaches GL.
     */
    private final HashMap<Integer, Boolean> capabilities = new HashMap<Integer, Boolean>();
    private int blendSource = -1;
    private int blendDestination = -1;
    private Boolean depthMask = null;
    private float[] clearColor = null;

    public static void reset() {
        // Locks the instance, the same lock the synchronized setters take.
        synchronized (instance) {
            instance.capabilities.clear();
            instance.blendSource = -1;
            instance.blendDestination = -1;
            instance.depthMask = null;
            instance.clearColor = null;
        }
    }

    public synchronized void enable(final int cap) {
        if (!Boolean.TRUE.equals(capabilities.get(cap))) {
            Gfx.gl.glEnable(cap);
            capabilities.put(cap, true);
        }
    }

    public synchronized void disable(final int cap) {
        if (!Boolean.FALSE.equals(capabilities.get(cap))) {
            Gfx.gl.glDisable(cap);
            capabilities.put(cap, false);
        }
    }

    public synchronized void blendFunc(final int source, final int destination) {
        if (source != blendSource || destination != blendDestination) {
            Gfx.gl.glBlendFunc(source, destination);
            blendSource = source;
            blendDestination = destination;
        }
    }

    public synchronized void depthMask(final boolean flag) {
        // null means unknown, so the first call is always sent.
        if (depthMask == null || depthMask != flag) {
            Gfx.gl.glDepthMask(flag);
            depthMask = flag;
        }
    }

    public synchronized void clearColor(final float r, final float g, final float b, final float a) {
        if (clearColor == null || clearColor[0] != r || clearColor[1] != g || clearColor[2] != b || clearColor[3] != a) {
            Gfx.gl.glClearColor(r, g, b, a);
            // A new array is stored on each change; the comparison is exact float equality.
            clearColor = new float[]{ r, g, b, a };
        }
    }
}
