/*
 * Static helpers over one shared java.util.Random for whole numbers, coin flips and floats in a
 * range.
 */
package valrarix._engine30;

import java.util.Random;

/**
 * Shared random numbers.
 */
public class RandomUtil {
    private static final Random random = new Random();

    /**
     * @return min to max - 1
     */
    public static int nextInt(final int min, final int max) {
        // With min 2 and max 5 this returns 2, 3 or 4; Random.nextInt throws
        // IllegalArgumentException when max is not above min.
        return min + random.nextInt(max - min);
    }

    public static boolean nextBoolean() {
        return random.nextBoolean();
    }

    /**
     * @return a value from min to max
     */
    public static float range(final float min, final float max) {
        // nextFloat lies in [0, 1), so the result runs from min up to just below max.
        return min + random.nextFloat() * (max - min);
    }
}
