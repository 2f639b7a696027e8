package valrarix._engine30;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class Mesh
{
    /* Binary (BMDL) layout, big-endian:
     * Magic, version, an unused int, vertex frame count, then (version 11+) the tag frame count.
     * Each chunk marker is preceded by 4 skipped bytes; chunk counts are followed by 8 skipped bytes.
     *
     * * WIND - # triangles, followed by 3 16-bit indices per triangle.
     * * TEXT - # texCoords, followed by 2 floats each.
     * * COLR - (Optional) # vertexColors, followed by 4 bytes each.
     * * SKIN - (Optional) # vertices, followed by 4 bone indices and 4 bone weights (bytes) per vertex.
     * * VERT - # vertices and a scale (int before version 9, 0 meaning 128; float since),
     *          followed by 3 16-bit values per vertex per frame, divided by the scale.
     * * NORM - # normals, followed by 3 signed bytes per normal per frame.
     * * TANG - (Optional, version 10+) # tangents, followed by 4 signed bytes per tangent per frame.
     * * TAGS - (Version 5+) # tags, each a 16-byte name followed, per tag frame, by
     *          position XYZ, up XYZ and (version 8+) forward XYZ floats.
     */

    private static final byte TEXT_TAG[] = new byte[]{ 'T', 'M', 'D', 'L' };
    private static final byte BINR_TAG[] = new byte[]{ 'B', 'M', 'D', 'L' };

    private static final int GL_TRIANGLES = 4;
    private static final int GL_BYTE = 5120;
    private static final int GL_UNSIGNED_BYTE = 5121;
    private static final int GL_UNSIGNED_SHORT = 5123;
    protected static final int GL_FLOAT = 5126;
    protected static final int GL_HALF_FLOAT_OES = 36193;
    protected static final int GL_ARRAY_BUFFER = 34962;
    protected static final int GL_ELEMENT_ARRAY_BUFFER = 34963;
    protected static final int GL_STATIC_DRAW = 35044;

    private static Tag defaultTag = null;

    protected LinkedHashMap<String, Tag> tags = null;
    public String name;
    protected MeshCounts frames[];

    protected int triangleCount;
    protected int indexCount;
    protected int vertexCount;

    private int texCoordBuffer = 0;
    private int colorBuffer = 0;

    protected int indexBuffer = 0;
    protected int skinIndexBuffer = 0;
    protected int skinWeightBuffer = 0;

    /** Either GL_HALF_FLOAT_OES or GL_FLOAT */
    protected int vertexType = GL_FLOAT;


    /**
     * The default tag is created once and shared by every Mesh.
     */
    public Mesh()
    {
        if (defaultTag == null)
        {
            defaultTag = new Tag(1);

            //Set the default values for the tag.
            defaultTag.setPosition(0.0f, 0.0f, 0.0f, 0);
            defaultTag.setUp(0.0f, 0.0f, 1.0f, 0);
            defaultTag.setForward(1.0f, 0.0f, 0.0f, 0);
        }
    }


    /**
     * Read a binary model from the given stream.
     * No interpolation or frame conversion is performed.
     *
     * @return the model data, or null if the model couldn't be read.
     */
    private static MeshData readBinaryModel(InputStream meshStream)
    {
        MeshData data = null;
        byte[] skinIndices = null, skinWeights = null, tangents = null, colors = null;
        LinkedHashMap<String, Tag> tagTable = new LinkedHashMap<String, Tag>();
        try
        {
            DataInputStream dataStream = new DataInputStream(meshStream);

            byte[] bytes = new byte[4];

            //Advance past the tag, already checked in loadMesh.
            dataStream.skipBytes(BINR_TAG.length);

            //Read version.
            int versionInt = dataStream.readInt();

            //Read sequence field, and ignore.
            dataStream.readInt();

            int frames = dataStream.readInt();
            int tagFrames = frames;//Before version 11, tags have as many frames as the vertices.
            if (versionInt >= 11)
            {
                tagFrames = dataStream.readInt();
                dataStream.skipBytes(8);
            }
            else
            {
                // Both branches consume 12 bytes after the frame count. Version 11+ uses 4 for
                // tagFrames and 8 skipped. With the 4 skipped below, the WIND marker starts at
                // byte 32: 4 magic, 4 version, 4 sequence, 4 frames, 12, 4.
                dataStream.skipBytes(12);
            }


            //Read field unused, ignore.
            dataStream.skipBytes(4);

            //Read the "WIND" section marker.
            dataStream.readFully(bytes, 0, 4);
            if ((bytes[0] != 'W' || bytes[1] != 'I' || bytes[2] != 'N' || bytes[3] != 'D'))
            {
                Log2.error(" - invalid chunk tag: " + new String(bytes) + ", expected WIND");
                throw new Exception();
            }

            //Read winding.
            short[] indices = new short[dataStream.readInt() * 3];
            dataStream.skipBytes(8);//Advance past field and unused length int.
            byte rawIndices[] = new byte[indices.length * 2];
            dataStream.readFully(rawIndices);
            for (int i = 0, ri = 0; i < indices.length; i++, ri += 2)
            {
                // Big-endian 16-bit value. The cast to short keeps values above 32767 as
                // negatives, which GL reads back as unsigned indices in draw(). Example: 0x01 0x02
                // gives 258.
                indices[i] = (short) ((rawIndices[ri] << 8) + (rawIndices[ri+1] & 0xFF));
            }

            dataStream.skipBytes(4);//Advance past unused length int.
            //Read the "TEXT" section marker.
            dataStream.readFully(bytes, 0, 4);
            if ((bytes[0] != 'T' || bytes[1] != 'E' || bytes[2] != 'X' || bytes[3] != 'T'))
            {
                Log2.error(" - invalid chunk tag: " + new String(bytes) + ", expected TEXT");
                throw new Exception();
            }

            //Read texture coordinates.
            float[] texCoords = new float[(dataStream.readInt() * 2)];
            dataStream.skipBytes(8);//Advance past field and unused length int.
            byte rawTexCoords[] = new byte[(texCoords.length) * 4];
            dataStream.readFully(rawTexCoords);
            for (int i = 0, ri = 0; i < texCoords.length; i++, ri += 4)
            {
                // Assembles the four bytes big-endian, the same order as
                // DataInputStream.readFloat.
                texCoords[i] = Float.intBitsToFloat((rawTexCoords[ri + 0] << 24) |
                                                    ((rawTexCoords[ri + 1] & 0xFF) << 16) |
                                                    ((rawTexCoords[ri + 2] & 0xFF) << 8) |
                                                    (rawTexCoords[ri + 3] & 0xFF));
            }

            dataStream.skipBytes(4);//Advance past unused length int.
            dataStream.readFully(bytes, 0, 4);
            //Read vertex colors, if present.
            if ((bytes[0] == 'C' && bytes[1] == 'O' && bytes[2] == 'L' && bytes[3] == 'R'))
            {
                colors = new byte[(dataStream.readInt() * 4)];
                dataStream.skipBytes(8);//Advance past field and unused length int.
                dataStream.readFully(colors);

                dataStream.skipBytes(4);//Advance past unused length int.
                dataStream.readFully(bytes, 0, 4);
            }

            //Read skin, if present.
            if ((bytes[0] == 'S' && bytes[1] == 'K' && bytes[2] == 'I' && bytes[3] == 'N'))
            {
                int skinSize = dataStream.readInt();
                byte[] skinTemp = new byte[(skinSize * 8)];
                Log2.info("  - contains skin data");

                dataStream.skipBytes(8);//Advance past field and unused length int.
                //Read all the skin info at once.
                dataStream.readFully(skinTemp);

                //Separate skin indices and weights into different arrays.
                skinIndices = new byte[skinSize * 4];
                skinWeights = new byte[skinSize * 4];
                // Each vertex has 8 interleaved bytes, 4 bone indices then 4 weights. They are
                // split into two arrays of 4 per vertex. Example: bytes 8..15 of vertex 1 go to
                // index slots 4..7 and weight slots 4..7.
                for (int i = 0, r = 0; i < skinTemp.length; i += 8, r += 4)
                {
                    skinIndices[r + 0] = skinTemp[i + 0];
                    skinIndices[r + 1] = skinTemp[i + 1];
                    skinIndices[r + 2] = skinTemp[i + 2];
                    skinIndices[r + 3] = skinTemp[i + 3];

                    skinWeights[r + 0] = skinTemp[i + 4];
                    skinWeights[r + 1] = skinTemp[i + 5];
                    skinWeights[r + 2] = skinTemp[i + 6];
                    skinWeights[r + 3] = skinTemp[i + 7];
                }
                dataStream.skipBytes(4);//Advance past unused length int.
                dataStream.readFully(bytes, 0, 4);
            }

            //Read vertex positions.
            if ((bytes[0] != 'V' || bytes[1] != 'E' || bytes[2] != 'R' || bytes[3] != 'T'))
            {
                Log2.error(" - invalid chunk tag: " + new String(bytes) + ", expected VERT");
                throw new Exception();
            }
            // Positions are stored frame-major: frame f occupies [f*count*3, (f+1)*count*3).
            // upload() slices by this layout.
            float[] vertices = new float[dataStream.readInt() * 3 * frames];

            float shortToFloat;
            // Example for files before version 9: a stored scale of 0 becomes 128, so a raw value
            // of 64 becomes 0.5.
            if (versionInt < 9)
            {
                //Before version 9 the scale is stored as an int, 0 meaning the default of 128.
                shortToFloat = dataStream.readInt();
                if (shortToFloat == 0)
                {
                    shortToFloat = 128;
                }
            }
            else
            {
                shortToFloat = dataStream.readFloat();
            }
            dataStream.skipBytes(4);//Advance past unused length int.

            byte rawVertices[] = new byte[vertices.length * 2];
            dataStream.readFully(rawVertices);
            for (int i = 0, ri = 0; i < vertices.length; i++, ri += 2)
            {
                // Converts to a signed short before dividing. Example: 0xFF 0x80 gives -128, and
                // with a scale of 128 that is -1.0. 0x01 0x00 gives 256, which is 2.0.
                vertices[i] = (short) ((rawVertices[ri] << 8) + (rawVertices[ri+1] & 0xFF)) / shortToFloat;
            }

            dataStream.skipBytes(4);//Advance past unused length int.
            dataStream.readFully(bytes, 0, 4);
            //Read normals.
            if ((bytes[0] != 'N' || bytes[1] != 'O' || bytes[2] != 'R' || bytes[3] != 'M'))
            {
                Log2.error(" - invalid chunk tag: " + new String(bytes) + ", expected NORM");
                throw new Exception();
            }
            //NOTE: assumes binary normals have X-Y-Z per vertex.
            byte[] normals = new byte[dataStream.readInt() * 3 * frames];
            dataStream.skipBytes(8);//Advance past field and unused length int.
            // Three signed bytes per normal per frame, in the same frame-major order as the
            // positions.
            dataStream.readFully(normals);

            // Files before version 5 end after NORM. They have no tangents or tags, so data.tags
            // stays null.
            if (versionInt >= 5)
            {
                dataStream.skipBytes(4);//Advance past unused length int.
                dataStream.readFully(bytes, 0, 4);

                if (versionInt >= 10)
                {
                    //Tangents may be present from version 10.
                    if ((bytes[0] == 'T' && bytes[1] == 'A' && bytes[2] == 'N' && bytes[3] == 'G'))
                    {
                        Log2.info("  - contains tangents");

                        tangents = new byte[dataStream.readInt() * 4 * frames];
                        dataStream.skipBytes(8);//Advance past field and unused length int.
                        dataStream.readFully(tangents);

                        dataStream.skipBytes(4);//Advance past unused length int.
                        dataStream.readFully(bytes, 0, 4);
                    }
                }

                //Read tags.
                if ((bytes[0] != 'T' || bytes[1] != 'A' || bytes[2] != 'G' || bytes[3] != 'S'))
                {
                    Log2.error(" - invalid chunk tag: " + new String(bytes) + ", expected TAGS");
                    throw new Exception();
                }
                int tagsCount = dataStream.readInt();
                dataStream.skipBytes(8);//Advance past unused length int and field.
                //3 (position) + 3 (up) + 3 (forward, version 8+) floats per tag-frame.
                int tagByteSize = (versionInt >= 8 ? 9 : 6) * 4;
                // The buffer holds one tag's frames, reread for every tag. Example: version 8+
                // with 2 tag frames gives 36 * 2 = 72 bytes after each 16-byte name.
                byte[] tagsRaw = new byte[tagByteSize * tagFrames];
                // A wrapped ByteBuffer defaults to big-endian, matching the file.
                ByteBuffer tagsBuffer = ByteBuffer.wrap(tagsRaw);
                byte[] tagNameBytes = new byte[16];
                for (int i = 0; i < tagsCount; i++)
                {
                    Tag curTag = new Tag(tagFrames);

                    dataStream.readFully(tagNameBytes, 0, tagNameBytes.length);//[TAG] Tag name.
                    dataStream.readFully(tagsRaw, 0, tagsRaw.length);//[TAG] Floats per-frame.

                    //Read values and set them in their associated tag, frame by frame.
                    ((Buffer) tagsBuffer).position(0);
                    // The position is reset before each tag, because tagsBuffer views the same
                    // tagsRaw array that was just overwritten.
                    for (int frame = 0; frame < tagFrames; frame++)
                    {
                        //Read positions.
                        curTag.setPosition(tagsBuffer.getFloat(), tagsBuffer.getFloat(), tagsBuffer.getFloat(), frame);

                        float x, y, z;

                        x = tagsBuffer.getFloat();
                        y = tagsBuffer.getFloat();
                        z = tagsBuffer.getFloat();
                        curTag.setUp(x, y, z, frame);

                        //V8.0 introduces forward; older versions reuse the up vector.
                        if (versionInt >= 8)
                        {
                            x = tagsBuffer.getFloat();
                            y = tagsBuffer.getFloat();
                            z = tagsBuffer.getFloat();
                        }
                        curTag.setForward(x, y, z, frame);
                    }

                    //Add the tag to the table.
                    String curName = new String(tagNameBytes).trim().toLowerCase(Locale.ENGLISH);
                    // trim() also strips NUL padding from the fixed 16-byte name, since it removes
                    // every char at or below a space.
                    curTag.setName(curName);
                    tagTable.put(curName, curTag);
                }
            }

            //Compile the information as a set of info/data.
            data = new MeshData(vertices, normals, tangents, skinIndices, skinWeights, texCoords, colors, indices, frames);

            //Put the tags into the data, too.
            if (tagTable.size() > 0)
            {
                data.tags = tagTable;
            }
            return data;
        }
        catch (Exception e)
        {
            Log2.error(" - ERROR reading model!");
            return null;//NOTE: instead of throwing, which may stop other models from loading.
        }
    }


    /**
     * Read a text (TMDL) or binary (BMDL) model from the given stream.
     *
     * @param meshName A label for the mesh, used in logs and as the name of the data.
     * @return the model data, or null if the model couldn't be read.
     */
    public static MeshData loadMesh(String meshName, InputStream meshStream)
    {
        MeshData data;
        boolean binary = false;//Assume text by default.
        try
        {
            //Peek 4 bytes, then set it back.
            byte[] modelEncodingTag = new byte[4];
            // A stream shorter than 4 bytes throws here and is rejected.
            new DataInputStream(meshStream).readFully(modelEncodingTag, 0, modelEncodingTag.length);
            if (modelEncodingTag[0] == TEXT_TAG[0] && modelEncodingTag[1] == TEXT_TAG[1] && modelEncodingTag[2] == TEXT_TAG[2] && modelEncodingTag[3] == TEXT_TAG[3])
            {
                binary = false;//Text model.
            }
            else if (modelEncodingTag[0] == BINR_TAG[0] && modelEncodingTag[1] == BINR_TAG[1] && modelEncodingTag[2] == BINR_TAG[2] && modelEncodingTag[3] == BINR_TAG[3])
            {
                binary = true;//Binary model.
            }
            else
            {
                Log2.error("MeshManager: ERROR, encoding tag is neither binary nor text: " + meshName);
                return null;
            }
            // Rewinds to the caller's mark so the magic is read again by the chosen reader. The
            // stream must support mark/reset with a mark set before this call. A stream without a
            // mark throws here, and the load returns null.
            meshStream.reset();
        }
        catch (Exception e)
        {
            Log2.error("MeshManager: ERROR reading " + meshName);
            return null;
        }

        //Read the correct model type.
        if (binary)
        {
            data = readBinaryModel(meshStream);
        }
        else
        {
            data = readTextModel(meshStream);
        }

        //Update the mesh name.
        if (data != null)
        {
            data.name = meshName;
        }
        return data;
    }


    /**
     * @param tagTable tags table
     * @param tagSubstring string in tagTable key names
     * @param sort if true, the tags are returned in sorted key order.
     * @return an array of all tags in tagTable whose keys contain the lower-cased tagSubstring
     */
    public static Tag[] findTags(AbstractMap<String, Tag> tagTable, String tagSubstring, boolean sort)
    {
        int tagIndex = 0;

        //Lowers case for search, built-in ASCII only, not unicode.
        String searchKey = tagSubstring.toLowerCase(Locale.ENGLISH);
        // Only the search key is lowercased, so matching is case-sensitive against the stored
        // keys.
        String[] tagKeys = keysOf(tagTable);
        if (sort)
        {
            Arrays.sort(tagKeys);
        }

        //Count
        int tagsCount = 0;
        // The first pass counts matches so the result array has the exact size. The second pass
        // fills it in the same key order.
        for (String name : tagKeys)
        {
            if (name.contains(searchKey))
            {
                tagsCount++;
            }
        }
        Tag[] tagArray = new Tag[tagsCount];

        //Extract tags
        for (int i = 0; i < tagKeys.length; i++)
        {
            String name = tagKeys[i];
            if (name.contains(searchKey))
            {
                tagArray[tagIndex] = tagTable.get(name);
                tagIndex++;
            }
        }
        return tagArray;
    }

    /** @return the keys of tagTable, none if it is null or empty. */
    public static String[] keysOf(AbstractMap<String, Tag> tagTable)
    {
        String[] tagKeys = new String[0];
        if (tagTable != null && tagTable.size() != 0)
        {
            Set<String> tagNames = tagTable.keySet();
            tagKeys = tagNames.toArray(new String[tagNames.size()]);
        }
        return tagKeys;
    }

    /**
     * Read a model stored as text.
     */
    private static MeshData readTextModel(InputStream meshStream)
    {
        MeshData data = null;
        float[] vertices = null, texCoords = null;
        byte[] skinIndices = null, skinWeights = null, normals = null, tangents = null, colors = null;
        short[] indices = null;

        LinkedHashMap<String, Tag> tagTable = new LinkedHashMap<String, Tag>();

        Tag currentTag = null;

        int sectionType = 0;//1:verts, 2:texCoords, 3:colors, 4:normals, 5:indices, 6:tags, 7:tangents, 8:skin
        int vIter = 0, nIter = 0, tcIter = 0, tanIter = 0, skinIter = 0, cIter = 0, iiIter = 0, ifIter = 0;
        String line = "";
        byte[] modelBytes = null;
        String modelText = "";
        int modelVersion = 0;
        int lineNumber = 0;
        int numFrames = 1;
        int numTagFrames = 1;
        try
        {
            // Read all data from the stream.
            modelBytes = Assets.readBytes(meshStream);
            modelText = new String(modelBytes, "ascii");
            // The whole file is lowercased, so tag names end up lowercase. That lets getTag's
            // lowercased lookup find them.
            String[] modelLines = modelText.toLowerCase(Locale.ENGLISH).split("\n");//Lower case.

            for (int lineIndex = 0; lineIndex < modelLines.length; lineIndex++)
            {
                lineNumber++;
                line = modelLines[lineIndex];
                line = line.trim();
                String[] tokens = line.split("\\s");

                // The order of these tests matters because they match substrings. "numtagframes"
                // contains "tag", so it must be tested before the tag branch. Any line containing
                // "vertex" is taken as a vertex header before anything else.
                if (line.contains("vertex"))
                {
                    // The array is allocated only at the first vertex header. Later headers, one
                    // per frame, keep filling the same array at vIter. The same holds for normals,
                    // tangents and skin. Texture coordinates, colors and winding are reallocated
                    // at each header.
                    vertices = (vertices == null ? new float[Integer.parseInt(tokens[1]) * 3 * numFrames] : vertices);
                    sectionType = 1;
                }
                else if (line.contains("normal"))
                {
                    normals = (normals == null ? new byte[Integer.parseInt(tokens[1]) * 3 * numFrames] : normals);
                    sectionType = 4;
                }
                else if (line.contains("tangent"))
                {
                    tangents = (tangents == null ? new byte[Integer.parseInt(tokens[1]) * 4 * numFrames] : tangents);
                    sectionType = 7;
                }
                else if (line.contains("skindata"))
                {
                    int skinCount = Integer.parseInt(tokens[1]);
                    //NOTE: Per-vertex.
                    skinWeights = (skinWeights == null ? new byte[skinCount * 4] : skinWeights);
                    skinIndices = (skinIndices == null ? new byte[skinCount * 4] : skinIndices);
                    sectionType = 8;
                }
                else if (line.contains("tc"))
                {
                    texCoords = new float[Integer.parseInt(tokens[1]) * 2];
                    sectionType = 2;
                }
                else if (line.contains("color"))
                {
                    colors = new byte[Integer.parseInt(tokens[1]) * 4];
                    sectionType = 3;
                }
                else if (line.contains("winding"))
                {
                    indices = new short[Integer.parseInt(tokens[1]) * 3];
                    sectionType = 5;
                }
                else if (line.contains("tmdl"))
                {
                    modelVersion = Integer.parseInt(tokens[1]);
                }
                else if (line.contains("numframes"))
                {
                    // Must appear before the vertex, normal and tangent headers, because those
                    // arrays are sized with numFrames when first allocated. Example: 100 vertices
                    // and 4 frames give 1200 floats.
                    numFrames = Integer.parseInt(tokens[1]);
                }
                else if (line.contains("numtagframes"))
                {
                    // Must appear before any tag line, because each Tag is created with
                    // numTagFrames slots.
                    numTagFrames = Integer.parseInt(tokens[1]);
                }
                else if (line.contains("tag"))
                {
                    // The tag name is every token after the first, joined by single spaces.
                    String name = "";
                    for (int i = 1; i < tokens.length; i++)
                    {
                        if (!name.contentEquals(""))
                        {
                            name += " ";
                        }
                        name += tokens[i];
                    }

                    currentTag = new Tag(numTagFrames);
                    currentTag.setName(name);
                    tagTable.put(name, currentTag);
                    sectionType = 6;
                    ifIter = 0;
                }
                else if (!line.contains("frame") && tokens.length > 2)
                {
                    // Data rows need at least 3 tokens, and token 0 is ignored. Lines containing
                    // "frame" are skipped so frame markers never count as data.
                    switch (sectionType)
                    {
                        case 1://Vertex.
                            vertices[vIter] = Float.parseFloat(tokens[1]);
                            vertices[vIter + 1] = Float.parseFloat(tokens[2]);
                            vertices[vIter + 2] = Float.parseFloat(tokens[3]);
                            vIter += 3;
                            break;
                        case 2://Texture coordinate.
                            texCoords[tcIter] = Float.parseFloat(tokens[1]);
                            texCoords[tcIter + 1] = Float.parseFloat(tokens[2]);
                            tcIter += 2;
                            break;
                        case 3://Vertex color.
                            short r, g, b, a;
                            r = Short.parseShort(tokens[1]);
                            g = Short.parseShort(tokens[2]);
                            b = Short.parseShort(tokens[3]);
                            a = Short.parseShort(tokens[4]);
                            // Components 0..255 are parsed as shorts and narrowed to bytes. For
                            // example, 255 becomes -1, which GL reads back as 1.0 through the
                            // unsigned normalized color attribute.
                            colors[cIter] = (byte) r;
                            colors[cIter + 1] = (byte) g;
                            colors[cIter + 2] = (byte) b;
                            colors[cIter + 3] = (byte) a;
                            cIter += 4;
                            break;
                        // Unit components scale to -127..127. For example, 1.0 becomes 127 and
                        // -0.5 becomes -63, and GL normalizes them back when reading.
                        case 4://Vertex normal.
                            //NOTE: stored as signed bytes, like the binary model variant.
                            normals[nIter] = (byte) (Float.parseFloat(tokens[1]) * (float) Byte.MAX_VALUE);
                            normals[nIter + 1] = (byte) (Float.parseFloat(tokens[2]) * (float) Byte.MAX_VALUE);
                            normals[nIter + 2] = (byte) (Float.parseFloat(tokens[3]) * (float) Byte.MAX_VALUE);
                            nIter += 3;
                            break;
                        case 5://Index.
                            // Text indices go through Short.parseShort, so each must be 32767 or
                            // less.
                            indices[iiIter] = Short.parseShort(tokens[1]);
                            indices[iiIter + 1] = Short.parseShort(tokens[2]);
                            indices[iiIter + 2] = Short.parseShort(tokens[3]);
                            iiIter += 3;
                            break;
                        case 6://Tag.
                            float px, py, pz, ux, uy, uz, fx, fy, fz;
                            px = Float.parseFloat(tokens[1]);
                            py = Float.parseFloat(tokens[2]);
                            pz = Float.parseFloat(tokens[3]);
                            ux = Float.parseFloat(tokens[4]);
                            uy = Float.parseFloat(tokens[5]);
                            uz = Float.parseFloat(tokens[6]);

                            // ifIter restarts at 0 for each tag, so rows after a tag line fill its
                            // frames in order.
                            currentTag.setPosition(px, py, pz, ifIter);
                            currentTag.setUp(ux, uy, uz, ifIter);
                            if (modelVersion >= 8)
                            {
                                fx = Float.parseFloat(tokens[7]);
                                fy = Float.parseFloat(tokens[8]);
                                fz = Float.parseFloat(tokens[9]);
                                currentTag.setForward(fx, fy, fz, ifIter);
                            }
                            else
                            {
                                //NOTE: Older versions have no forward vector; reuse the up vector.
                                currentTag.setForward(ux, uy, uz, ifIter);
                            }
                            ifIter++;
                            break;
                        case 7://Tangent.
                            //NOTE: stored as signed bytes, like the binary model variant.
                            tangents[tanIter] = (byte) (Float.parseFloat(tokens[1]) * (float) Byte.MAX_VALUE);
                            tangents[tanIter + 1] = (byte) (Float.parseFloat(tokens[2]) * (float) Byte.MAX_VALUE);
                            tangents[tanIter + 2] = (byte) (Float.parseFloat(tokens[3]) * (float) Byte.MAX_VALUE);
                            tangents[tanIter + 3] = (byte) (Float.parseFloat(tokens[4]) * (float) Byte.MAX_VALUE);
                            tanIter += 4;
                            break;
                        case 8://Skin (per-vertex).
                            // Bone indices must be in -128..127. Weights go through
                            // Short.parseShort so 0..255 fits.
                            skinIndices[skinIter] = Byte.parseByte(tokens[1]);
                            skinIndices[skinIter + 1] = Byte.parseByte(tokens[2]);
                            skinIndices[skinIter + 2] = Byte.parseByte(tokens[3]);
                            skinIndices[skinIter + 3] = Byte.parseByte(tokens[4]);
                            skinWeights[skinIter + 0] = (byte) Short.parseShort(tokens[5]);
                            skinWeights[skinIter + 1] = (byte) Short.parseShort(tokens[6]);
                            skinWeights[skinIter + 2] = (byte) Short.parseShort(tokens[7]);
                            skinWeights[skinIter + 3] = (byte) Short.parseShort(tokens[8]);
                            skinIter += 4;
                            break;
                    }
                }
            }
            // These checks run only when assertions are enabled.
            assert (tcIter / 2 == vIter / numFrames / 3);
            assert (tcIter / 2 == nIter / numFrames / 3);
            assert (tcIter == texCoords.length);

            //Load the information as a set of info/data.
            data = new MeshData(vertices, normals, tangents, skinIndices, skinWeights, texCoords, colors, indices, numFrames);

            //Put the tags into the data, too.
            if (tagTable.size() > 0)
            {
                data.tags = tagTable;
            }
            return data;
        }
        catch (Exception e)
        {
            Log2.error("ERROR reading model, line " + lineNumber + ", " + line);
            data = null;
            return data;
        }
    }


    public Tag getTag(String tagName)
    {
        Tag curTag = null;
        if (tags == null)
        {
            Log2.error("ERROR: Attempted to acquire tag, but model " + this.name + " has no tags: " + tagName);
            // The shared default tag sits at the origin with up +Z and forward +X. Callers receive
            // the same instance each time.
            curTag = defaultTag;
        }
        else
        {
            try
            {
                // The lookup lowercases the requested name, so stored keys must already be
                // lowercase to be found.
                curTag = tags.get(tagName.toLowerCase(Locale.ENGLISH));
                if (curTag == null)
                {
                    throw new Exception();
                }
            }
            catch (Exception e)
            {
                Log2.error("Couldn't find tag in model " + this.name + ": " + tagName);
                curTag = defaultTag;
            }
        }
        return curTag;
    }


    public synchronized void deleteBuffers()
    {
        // Direct native-order storage for two buffer ids, reused for every glDeleteBuffers call.
        ByteBuffer bufferBytes = ByteBuffer.allocateDirect(8);//two ints.
        bufferBytes.order(ByteOrder.nativeOrder());
        IntBuffer temp = bufferBytes.asIntBuffer();

        if (frames != null)
        {
            for (int frameIter = 0; frameIter < frames.length; frameIter++)
            {
                // Each frame owns two buffers, positions and normals, whose ids upload() stored in
                // these fields.
                temp.put(0, frames[frameIter].normalBuffer);
                temp.put(1, frames[frameIter].positionBuffer);
                ((Buffer) temp).position(0);
                Gfx.gl.glDeleteBuffers(2, temp);
                // The frame's tangent buffer, 0 when it has none; GL skips 0.
                temp.put(0, frames[frameIter].tangentBuffer);
                Gfx.gl.glDeleteBuffers(1, temp);
            }
        }

        temp.put(0, indexBuffer);
        temp.put(1, texCoordBuffer);
        ((Buffer) temp).position(0);
        Gfx.gl.glDeleteBuffers(2, temp);
        temp.put(0, colorBuffer);
        temp.put(1, skinIndexBuffer);
        Gfx.gl.glDeleteBuffers(2, temp);
        temp.put(0, skinWeightBuffer);
        Gfx.gl.glDeleteBuffers(1, temp);
    }


    public synchronized void upload(MeshData data, boolean computeTangents)
    {
        this.tags = data.tags;

        int indicesLength = data.indices.length;
        this.triangleCount = indicesLength / 3;
        this.vertexCount = data.getVertexCount();

        this.name = (data.name != null ? data.name : "CreatedFromData");

        // With no vertices, no GPU buffers are created and frames keeps its previous value (null
        // on a new mesh).
        if (this.vertexCount == 0)
        {
            return;
        }

        frames = new MeshCounts[data.frameCount];

        //Per-frame element counts.
        int texCoordLength = vertexCount * 2;
        int positionLength = vertexCount * 3;
        int vec4ByteLength = vertexCount * 4;

        // Half floats need both GL support and canUseHalfFloat(). The choice applies to both
        // positions and texture coordinates through vertexType.
        boolean halfFloat = Gfx.gl.supportsHalfFloat() && canUseHalfFloat();
        vertexType = halfFloat ? GL_HALF_FLOAT_OES : GL_FLOAT;

        // Example: 100 vertices give positionLength 300, which is 600 bytes as half floats or 1200
        // as floats. Texture coordinates need 200 values, so 400 or 800 bytes.
        final int vertByteBufferLength = positionLength * (halfFloat ? 2 : 4);
        final int texCoordByteBufferLength = texCoordLength * (halfFloat ? 2 : 4);
        final int indexByteBufferLength = indicesLength * 2;

        short[] convertBuffer = null;
        if (halfFloat)
        {
            // Also reused for texture coordinates. That fits only while texCoords holds no more
            // than 3 values per vertex; the expected 2 always fit.
            convertBuffer = new short[positionLength];
        }
        // Tangents are generated only when requested and absent. Uploaded tangents must hold 4
        // bytes per vertex per frame.
        if (computeTangents && (data.tangents == null))
        {
            Log2.info("  - No tangents in data, generating");
            data.computeTangents();
        }

        ByteBuffer tempBytes = ByteBuffer.allocateDirect(8);
        tempBytes.order(ByteOrder.nativeOrder());
        ByteBuffer vertBytes = ByteBuffer.allocateDirect(vertByteBufferLength);
        vertBytes.order(ByteOrder.nativeOrder());
        ByteBuffer vertNormalBuffer = ByteBuffer.allocateDirect(positionLength);
        vertNormalBuffer.order(ByteOrder.nativeOrder());
        IntBuffer bufferIds = tempBytes.asIntBuffer();

        //Store the buffers for vertices, normals, tangents.
        for (int fr = 0; fr < data.frameCount; fr++)
        {
            frames[fr] = new MeshCounts(this);
            MeshCounts curFrame = frames[fr];
            if (halfFloat)
            {
                // Frame fr starts at fr * positionLength in the frame-major vertices array.
                int o = fr * positionLength;
                int end = o + positionLength;
                for (int i = 0; o < end; o++, i++)
                {
                    convertBuffer[i] = BufferUtil.toHalfFloat(data.vertices[o]);
                }
                vertBytes.asShortBuffer().put(convertBuffer, 0, positionLength);
            }
            else
            {
                vertBytes.asFloatBuffer().put(data.vertices, fr * positionLength, positionLength);
            }

            //Re-position it.
            ((Buffer) vertBytes).position(0);

            // put() advances the buffer position, and glBufferData reads from the current
            // position. The buffer is reset before upload and overwritten again on the next frame.
            vertNormalBuffer.put(data.normals, fr * positionLength, positionLength);
            ((Buffer) vertNormalBuffer).position(0);

            //Send the frame's positions and normals to the gpu.
            Gfx.gl.glGenBuffers(2, bufferIds);
            curFrame.positionBuffer = bufferIds.get(0);
            Gfx.gl.glBindBuffer(GL_ARRAY_BUFFER, curFrame.positionBuffer);
            Gfx.gl.glBufferData(GL_ARRAY_BUFFER, vertByteBufferLength, vertBytes, GL_STATIC_DRAW);
            curFrame.normalBuffer = bufferIds.get(1);//Second id.
            Gfx.gl.glBindBuffer(GL_ARRAY_BUFFER, curFrame.normalBuffer);
            Gfx.gl.glBufferData(GL_ARRAY_BUFFER, positionLength, vertNormalBuffer, GL_STATIC_DRAW);

            // renderFrame binds the tangent buffer only when there is one (an id above 0).
            if (computeTangents)
            {
                ByteBuffer vertTanAndBitangentBytes = ByteBuffer.allocateDirect(vec4ByteLength);
                vertTanAndBitangentBytes.order(ByteOrder.nativeOrder());
                vertTanAndBitangentBytes.put(data.tangents, fr * vec4ByteLength, vec4ByteLength);
                ((Buffer) vertTanAndBitangentBytes).position(0);
                Gfx.gl.glGenBuffers(1, bufferIds);
                curFrame.tangentBuffer = bufferIds.get(0);
                Gfx.gl.glBindBuffer(GL_ARRAY_BUFFER, curFrame.tangentBuffer);
                Gfx.gl.glBufferData(GL_ARRAY_BUFFER, vec4ByteLength, vertTanAndBitangentBytes, GL_STATIC_DRAW);
            }
        }

        ByteBuffer texByteBuffer = BufferUtil.newByteBuffer(texCoordByteBufferLength);
        if (halfFloat)
        {
            //Copy the values to the convert buffer.
            int texCoordCount = data.texCoords.length;
            for (int i = 0; i < texCoordCount; i++)
            {
                convertBuffer[i] = BufferUtil.toHalfFloat(data.texCoords[i]);
            }
            texByteBuffer.asShortBuffer().put(convertBuffer, 0, texCoordCount);
        }
        else
        {
            texByteBuffer.asFloatBuffer().put(data.texCoords);
        }
        ((Buffer) texByteBuffer).position(0);

        ByteBuffer ib = ByteBuffer.allocateDirect(indexByteBufferLength);
        ib.order(ByteOrder.nativeOrder());
        ShortBuffer indexBuffer = ib.asShortBuffer();
        ((Buffer) indexBuffer).clear();
        indexBuffer.put(data.indices);
        ((Buffer) indexBuffer).position(0);
        // This is the number of indices, not triangles, which is the count that glDrawElements
        // expects.
        this.indexCount = indexBuffer.capacity();

        //NOTE: Obtain buffers from the gpu.
        Gfx.gl.glGenBuffers(2, bufferIds);
        this.indexBuffer = bufferIds.get(0);
        Gfx.gl.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, this.indexBuffer);
        Gfx.gl.glBufferData(GL_ELEMENT_ARRAY_BUFFER, indexByteBufferLength, indexBuffer, GL_STATIC_DRAW);
        this.texCoordBuffer = bufferIds.get(1);//Second id.
        Gfx.gl.glBindBuffer(GL_ARRAY_BUFFER, this.texCoordBuffer);
        Gfx.gl.glBufferData(GL_ARRAY_BUFFER, texCoordByteBufferLength, texByteBuffer, GL_STATIC_DRAW);


        //Vertex Colors:
        if (data.colors != null)
        {
            ByteBuffer vertColorBuffer = ByteBuffer.allocateDirect(vec4ByteLength);
            vertColorBuffer.order(ByteOrder.nativeOrder());
            ((Buffer) vertColorBuffer).clear();
            vertColorBuffer.put(data.colors);
            ((Buffer) vertColorBuffer).position(0);
            Gfx.gl.glGenBuffers(1, bufferIds);
            this.colorBuffer = bufferIds.get(0);
            Gfx.gl.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, this.colorBuffer);
            Gfx.gl.glBufferData(GL_ELEMENT_ARRAY_BUFFER, vec4ByteLength, vertColorBuffer, GL_STATIC_DRAW);
        }

        //Skin Indices:
        if (data.boneIndices != null)
        {
            ByteBuffer indexSkinBuffer = ByteBuffer.allocateDirect(vec4ByteLength);
            indexSkinBuffer.order(ByteOrder.nativeOrder());
            ((Buffer) indexSkinBuffer).clear();
            indexSkinBuffer.put(data.boneIndices);
            ((Buffer) indexSkinBuffer).position(0);
            Gfx.gl.glGenBuffers(1, bufferIds);
            this.skinIndexBuffer = bufferIds.get(0);
            Gfx.gl.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, this.skinIndexBuffer);
            Gfx.gl.glBufferData(GL_ELEMENT_ARRAY_BUFFER, vec4ByteLength, indexSkinBuffer, GL_STATIC_DRAW);
        }

        //Skin Weights:
        if (data.boneWeights != null)
        {
            ByteBuffer weightSkinBuffer = ByteBuffer.allocateDirect(vec4ByteLength);
            weightSkinBuffer.order(ByteOrder.nativeOrder());
            ((Buffer) weightSkinBuffer).clear();
            weightSkinBuffer.put(data.boneWeights);
            ((Buffer) weightSkinBuffer).position(0);
            Gfx.gl.glGenBuffers(1, bufferIds);
            this.skinWeightBuffer = bufferIds.get(0);
            Gfx.gl.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, this.skinWeightBuffer);
            Gfx.gl.glBufferData(GL_ELEMENT_ARRAY_BUFFER, vec4ByteLength, weightSkinBuffer, GL_STATIC_DRAW);
        }

        //Unbind
        Gfx.gl.glBindBuffer(GL_ARRAY_BUFFER, 0);
        Gfx.gl.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);//unbind buffers.
    }


    /** Simplified rendering of the mesh, frame 0. */
    public void render(ShaderProgram program)
    {
        render(program, 0);
    }


    /** Renders a single frame 'frame' of this object. */
    public synchronized void render(ShaderProgram program, int frame)
    {
        // Attributes and the index buffer must be bound before drawing. They are unbound only
        // afterwards.
        renderFrame(program, frame, -1, 0);
        draw();
        //Unbind the buffers (after drawing).
        unbindBuffers();
    }


    public void renderFrame(ShaderProgram program, int baseFrame, int nextFrame, float lerpAlpha)
    {
        // An out-of-range base frame is logged and replaced with frame 0 rather than failing.
        if (baseFrame >= frames.length || baseFrame < 0)
        {
            Log2.error("ERROR: Mesh.renderFrame (" + this.name + ") given a frameNum outside of frames.length: " + baseFrame);
            baseFrame = 0;
        }

        // -1 means no blending. A next frame at or past frames.length falls back to frame 0.
        if (nextFrame >= frames.length)
        {
            Log2.error("ERROR: Mesh.renderFrame (" + this.name + ") given a blendFrame outside of frames.length: " + nextFrame);
            nextFrame = 0;
        }

        MeshCounts entry = frames[baseFrame];
        program.setAttribute(0, entry.positionBuffer, vertexType, false);//GL_FLOAT, GL_HALF_FLOAT_OES
        //Send normals.
        program.setAttribute(1, entry.normalBuffer, GL_BYTE, true);
        //Send texture coordinates.
        program.setAttribute(4, texCoordBuffer, vertexType, false);//GL_FLOAT, GL_HALF_FLOAT_OES
        //Send color, if vertex colors are present.
        if (colorBuffer > 0)
        {
            program.setAttribute(2, colorBuffer, GL_UNSIGNED_BYTE, true);
        }
        //Send tangents.
        if (entry.tangentBuffer > 0)
        {
            program.setAttribute(3, entry.tangentBuffer, GL_BYTE, true);
        }

        //Blend frames, if available and requested.
        if (nextFrame != -1 && program.hasUniform(6))
        {
            // Reached only when blending is requested and the program reports slot 6. Otherwise
            // only the base frame's attributes are set.
            entry = frames[nextFrame];

            //Send next frame position.
            program.setAttribute(6, entry.positionBuffer, vertexType, false);//GL_FLOAT, GL_HALF_FLOAT_OES
            program.setAttribute(7, entry.normalBuffer, GL_BYTE, true);

            //Send tangents.
            if (entry.tangentBuffer > 0)
            {
                program.setAttribute(8, entry.tangentBuffer, GL_BYTE, true);
            }

            //Set the interpolation amount between the frames.
            program.setFloat(31, lerpAlpha);
        }

        //Bind triangle indices.
        Gfx.gl.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
    }


    public void draw()
    {
        // Indices are 16-bit unsigned, so a mesh can address at most 65536 vertices.
        Gfx.gl.glDrawElements(GL_TRIANGLES, indexCount, GL_UNSIGNED_SHORT, 0);
    }


    public void renderSkinned(ShaderProgram program, SkinSource skinSource)
    {
        renderFrame(program, 0, -1, 0.0f);
        bindSkin(program, skinSource);
        draw();

        //Unbind the buffers (after drawing).
        unbindBuffers();
    }


    public void bindSkin(ShaderProgram program, SkinSource skinSource)
    {
        // Without joints no skin data is bound, and the mesh draws unskinned.
        int numSkinJoints = skinSource.getBoneCount();

        //Skinning:
        if (numSkinJoints > 0)
        {
            program.setFloatArray(50, skinSource.getBoneRotations(), numSkinJoints);
            program.setFloatArray(51, skinSource.getBonePositions(), numSkinJoints);
            program.setAttribute(13, skinIndexBuffer, GL_UNSIGNED_BYTE, false);
            program.setAttribute(14, skinWeightBuffer, GL_UNSIGNED_BYTE, true);
        }
    }


    public void unbindBuffers()
    {
        //Unbind the buffers (after drawing).
        Gfx.gl.glBindBuffer(GL_ARRAY_BUFFER, 0);
        Gfx.gl.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);//unbind buffers.
    }


    /**
     * Subclasses return false to keep full floats even where half floats are supported.
     */
    protected boolean canUseHalfFloat()
    {
        return true;
    }
}
