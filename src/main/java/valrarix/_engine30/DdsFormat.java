/*
 * Constants for matching the four-character code in a DDS header against the block-compressed
 * formats.
 */
package valrarix._engine30;

/**
 * FOURCC codes of DDS pixel formats, as the little-endian int read from the file.
 */
public final class DdsFormat {
    public static final int FOURCC_DXT1 = fourCc('D', 'X', 'T', '1');
    public static final int FOURCC_DXT2 = fourCc('D', 'X', 'T', '2');
    public static final int FOURCC_DXT3 = fourCc('D', 'X', 'T', '3');
    public static final int FOURCC_DXT4 = fourCc('D', 'X', 'T', '4');
    public static final int FOURCC_DXT5 = fourCc('D', 'X', 'T', '5');
    public static final int FOURCC_DX10 = fourCc('D', 'X', '1', '0');

    private static int fourCc(final char a, final char b, final char c, final char d) {
        // The first character goes in the lowest byte, matching four ASCII bytes read as a
        // little-endian int.
        return a | (b << 8) | (c << 16) | (d << 24);
    }

    private DdsFormat() {
    }
}
