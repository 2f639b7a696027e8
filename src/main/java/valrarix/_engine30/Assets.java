/*
 * Opens assets, shader sources and named resources through AppContext, copying each stream into
 * memory and closing the original before returning the copy. Name lookups throw
 * Resources.NotFoundException rather than passing an id of 0 on.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's assets and resources by name. Streams are read whole, so they support
 * mark/reset with the mark at their start.
 */
public class Assets {
    private static final String SHADER_EXTENSION = ".glsl";

    private static InputStream readAll(final InputStream in) throws IOException {
        try {
            return new ByteArrayInputStream(readBytes(in));
        } finally {
            in.close();
        }
    }

    /** Every byte left in the stream, however few each read hands over. */
    static byte[] readBytes(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] chunk = new byte[8192];
        int read;
        // Stops at -1, the end of the stream; each chunk holds up to 8192 bytes.
        while ((read = in.read(chunk)) > 0) {
            out.write(chunk, 0, read);
        }
        return out.toByteArray();
    }

    /** A shader source: the asset name plus ".glsl". */
    public static InputStream open(final String name) throws IOException {
        // For example, "blur" opens the asset "blur.glsl".
        return openAsset(name + SHADER_EXTENSION);
    }

    public static InputStream openAsset(final String name) throws IOException {
        return readAll(AppContext.get().getAssets().open(name));
    }

    /**
     * A raw resource by its name.
     *
     * @throws Resources.NotFoundException when there is none by that name.
     */
    public static InputStream openResource(final String name) throws IOException {
        return readAll(AppContext.openRawResource(identifier(name, "raw")));
    }

    /** A string resource by its name. */
    public static String getString(final String name) {
        return AppContext.getResources().getString(identifier(name, "string"));
    }

    private static int identifier(final String name, final String type) {
        final Context context = AppContext.get();
        // getIdentifier returns 0 when no resource of that name and type exists in the app's
        // package.
        final int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            // The message names the lookup, for example "raw/intro" for openResource("intro").
            throw new Resources.NotFoundException(type + "/" + name);
        }
        return id;
    }
}
