/*
 * Static helpers: scalar easing and interpolation, gradient sampling into a Quaternion, and pixel
 * to normalised device coordinates. Also direct native-order buffers sized in elements, half-float
 * packing, and two Android lookups for the last known location and a clock intent.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.AlarmClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Maths helpers and direct buffers in native order for GL.
 */
public class BufferUtil {
    /**
     * Smoothstep: 0 and 1 stay, the ends ease in and out.
     */
    public static float ease(final float t) {
        // At t = 0.5 this gives 0.25 * 2 = 0.5; the slope is 0 at both ends.
        return t * t * (3 - 2 * t);
    }

    public static float lerp(final float a, final float b, final float t) {
        return a + (b - a) * t;
    }

    public static float clamp(final float value, final float min, final float max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Writes into out the colour at t along stops spaced evenly from 0 (first) to 1 (last),
     * blending the two stops around t; with clamp, t outside 0..1 takes the end stop.
     */
    public static void sampleGradient(final Quaternion out, float t, final Quaternion[] stops, final boolean clamp) {
        if (clamp) {
            t = clamp(t, 0, 1);
        }
        // Needs at least two stops. Example with 3 stops and t = 0.75: pos = 1.5, i = 1, f = 0.5,
        // halfway between stops[1] and stops[2]. t = 1 gives pos 2, i clamped to 1 and f = 1, so
        // exactly the last stop.
        final float pos = t * (stops.length - 1);
        // Without clamp, t = -0.5 gives pos -1, i = 0 and f = -1, extrapolating past the first
        // stop.
        final int i = (int) clamp((float) Math.floor(pos), 0, stops.length - 2);
        final float f = pos - i;
        final Quaternion a = stops[i], b = stops[i + 1];
        out.set(lerp(a.x, b.x, f), lerp(a.y, b.y, f), lerp(a.z, b.z, f), lerp(a.w, b.w, f));
    }

    /**
     * A pixel column to -1 (left) .. 1 (right).
     */
    public static float screenToNdcX(final float x, final int width) {
        // x = 0 gives -1, x = width / 2 gives 0, x = width gives 1.
        return x / width * 2 - 1;
    }

    /**
     * A pixel row to 1 (top) .. -1 (bottom).
     */
    public static float screenToNdcY(final float y, final int height) {
        // Negated because pixel rows grow downwards while the y axis grows upwards.
        return -(y / height * 2 - 1);
    }

    public static ByteBuffer newByteBuffer(final int count) {
        // Direct and in the platform's byte order, so GL can read it without conversion.
        return ByteBuffer.allocateDirect(count).order(ByteOrder.nativeOrder());
    }

    public static IntBuffer newIntBuffer(final int count) {
        return newByteBuffer(count * 4).asIntBuffer();
    }

    public static FloatBuffer newFloatBuffer(final int count) {
        return newByteBuffer(count * 4).asFloatBuffer();
    }

    public static ShortBuffer newShortBuffer(final int count) {
        return newByteBuffer(count * 2).asShortBuffer();
    }

    /**
     * Puts count values from src, starting at offset, at the buffer's start and rewinds it.
     */
    public static void copyToBuffer(final float[] src, final int offset, final FloatBuffer dest, final int count) {
        dest.position(0);
        // Throws BufferOverflowException when dest holds fewer than count elements.
        dest.put(src, offset, count);
        dest.position(0);
    }

    /**
     * The IEEE 754 half-precision bits of value (rounded to nearest, overflow to infinity).
     */
    public static short toHalfFloat(final float value) {
        final int bits = Float.floatToIntBits(value);
        final int sign = (bits >>> 16) & 0x8000;
        // Rebiases the exponent from the float's 127 to the half's 15. 1.0f has exponent 127,
        // giving 15 with mantissa 0, so 15 << 10 = 0x3C00.
        final int exp = ((bits >>> 23) & 0xff) - 127 + 15;
        int mantissa = bits & 0x7fffff;
        if (((bits >>> 23) & 0xff) == 0xff) {
            // Infinity stays infinity; NaN stays NaN with a mantissa bit set.
            return (short) (sign | 0x7c00 | (mantissa != 0 ? 0x200 : 0));
        }
        if (exp >= 0x1f) {
            return (short) (sign | 0x7c00);
        }
        // Too small for a normal half, so the mantissa, with its implicit bit, is shifted into the
        // subnormal range, adding half of the dropped part to round. Below exp -10 even that
        // rounds to a signed zero.
        if (exp <= 0) {
            if (exp < -10) {
                return (short) sign;
            }
            mantissa |= 0x800000;
            final int shift = 14 - exp;
            return (short) (sign | ((mantissa + (1 << (shift - 1))) >> shift));
        }
        // Keeps the top 10 mantissa bits and adds the next bit to round; a carry can run into the
        // exponent and up to infinity.
        return (short) (sign + ((exp << 10) | (mantissa >> 13)) + ((mantissa >> 12) & 1));
    }

    /**
     * Latitude and longitude of the newest last known location of any provider; 0, 0 when there is
     * none or the app may not read it.
     */
    public static double[] getLocation(final Context context) {
        final double[] location = new double[] { 0.0, 0.0 };
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (final String provider : manager.getProviders(false)) {
                final Location known = manager.getLastKnownLocation(provider);
                if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                    newest = known;
                }
            }
        } catch (final SecurityException e) {
            Log2.warn("no location permission");
        }
        if (newest != null) {
            location[0] = newest.getLatitude();
            location[1] = newest.getLongitude();
        }
        return location;
    }

    /**
     * The intent that opens the device's clock app, or null when none is installed.
     */
    public static Intent getClockLaunchIntent(final Context context) {
        final Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        // resolveActivity returns null when no installed activity handles the intent.
        return (intent.resolveActivity(context.getPackageManager()) != null) ? intent : null;
    }
}
