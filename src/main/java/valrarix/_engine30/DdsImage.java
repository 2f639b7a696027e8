package valrarix._engine30;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * OpenGL Image data for a DDS file.
 */
public class DdsImage {
    /**
     * All fields are filled by load; data holds the top mip level only.
     */
    public int width;
    public int height;
    public int format;
    public byte[] data;
    public int mipmapCount;


    /**
     * DDS fields are little-endian and DataInputStream is big-endian, hence reverseBytes. The
     * header must be consumed exactly, 7+11+8+5 ints = 124 bytes, so the pixel data starts at the
     * right offset.
     */
    private void readHeader(final DataInputStream buffer) throws IOException {
        buffer.readInt(); // dwSize
        buffer.readInt(); // dwFlags
        // Height precedes width in the file.
        height = Integer.reverseBytes(buffer.readInt());
        width = Integer.reverseBytes(buffer.readInt());
        buffer.readInt(); // dwPitchOrLinearSize
        buffer.readInt(); // dwDepth
        mipmapCount = Integer.reverseBytes(buffer.readInt());

        // Reserved fields, ignored.
        for (int i = 0; i < 11; ++i) {
            buffer.readInt();
        }
        readPixelFormat(buffer);

        // Remaining header fields, ignored.
        buffer.readInt();
        buffer.readInt();
        buffer.readInt();
        buffer.readInt();
        buffer.readInt();
    }

    private void readPixelFormat(final DataInputStream buffer) throws IOException {
        buffer.readInt(); // dwSize
        buffer.readInt(); // dwFlags
        format = Integer.reverseBytes(buffer.readInt());
        buffer.readInt(); // dwRGBBitCount
        buffer.readInt(); // dwRBitMask
        buffer.readInt(); // dwGBitMask
        buffer.readInt(); // dwBBitMask
        buffer.readInt(); // dwABitMask
    }


    private void readDx10Header(final DataInputStream buffer) throws IOException {
        // Additional header following the main one; its first field holds the format.
        format = Integer.reverseBytes(buffer.readInt());
        // The extension header is 5 ints; the remaining four are skipped.
        buffer.readInt();
        buffer.readInt();
        buffer.readInt();
        buffer.readInt();
    }


    /**
     * Returns the GL compressed texture format (S3TC DXT1, DXT3 or DXT5) of the loaded data, or 0 if unknown.
     */
    public int getGlFormat() {
        switch (format) {
            case 71:
                return 33776;
            case 74:
                return 33778;
            case 77:
                return 33779;
        }

        return 0;
    }


    /**
     * Loads a DDS Image from the buffer.
     *
     * @param buffer InputStream from which the DDS Image will be read.
     * @throws IOException if the image cannot be read.
     */
    public void load(final DataInputStream buffer) throws IOException {
        // Magic number, not checked.
        Integer.reverseBytes(buffer.readInt());

        readHeader(buffer);

        if (DdsFormat.FOURCC_DX10 == format) {
            readDx10Header(buffer);
        } else {
            // Non-extended files are normalised to the same numbers the extension header uses, so
            // one check covers both. DXT2 and DXT4 are treated as DXT3 and DXT5.
            format = DdsFormat.FOURCC_DXT1 == format ? 71 : format;
            format = DdsFormat.FOURCC_DXT2 == format ? 74 : format;
            format = DdsFormat.FOURCC_DXT3 == format ? 74 : format;
            format = DdsFormat.FOURCC_DXT4 == format ? 77 : format;
            format = DdsFormat.FOURCC_DXT5 == format ? 77 : format;
        }

        final boolean compressedKnown = (71 == format
                || 74 == format
                || 77 == format);

        if (!compressedKnown) {
            Log2.log("Unsupported DDS format: " + format);
            // Unchecked, so callers catching only IOException will not catch it.
            throw new RuntimeException();
        }

        // 4x4 texel blocks: 8 bytes each for format 71, 16 bytes for the others.
        final int texelSize = (71 == format) ? 8 : 16;
        // Computed in long to avoid int overflow, with at least one block per axis. Example:
        // 100x60 at 8 bytes per block is 25*15*8 = 3000 bytes. Further mip levels are not read.
        final long size = (long) texelSize * Math.max(1L, ((long) width + 3) / 4) * Math.max(1L, ((long) height + 3) / 4);
        if (size > Integer.MAX_VALUE) {
            throw new IOException("DDS image too large: " + width + "x" + height);
        }

        data = readBytes(buffer, (int) size);
    }

    /**
     * read may return fewer bytes than asked for, so loop until the exact count arrives; EOF first
     * throws. The initial capacity is capped, so an oversized header cannot force a huge
     * allocation before the data exists.
     */
    private static byte[] readBytes(final DataInputStream buffer, final int size) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 65536));
        final byte[] chunk = new byte[8192];
        int remaining = size;
        while (remaining > 0) {
            final int read = buffer.read(chunk, 0, Math.min(chunk.length, remaining));
            if (read < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }
}
