/*
 * Call update once per frame; it stores the milliseconds since the previous call as seconds, so 16
 * ms gives 0.016.
 */
package valrarix._engine30;

import android.os.SystemClock;

/**
 * Measures the time between frames. deltaTime is in seconds, 0 after the first update.
 */
public class FrameTimer {
    public float deltaTime = 0;
    private long lastTime = -1;

    public void update() {
        final long now = SystemClock.elapsedRealtime();
        deltaTime = lastTime < 0 ? 0 : (now - lastTime) / 1000.0f;
        lastTime = now;
    }
}
