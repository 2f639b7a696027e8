/*
 * Holds a model's raw geometry and turns it into the forms the GPU upload needs: packed tangents
 * and one flat interleaved float array. Positions, normals and packed tangents are stored per
 * frame, one block of vertexCount records after another, while texcoords, colors and bone data are
 * shared by every frame and indexed modulo vertexCount. computeTangents sums per-triangle tangent
 * and bitangent directions with accumulateTangent, then packTangent orthogonalizes and packs them
 * per vertex. getInterleaved builds and caches the array from whatever attributes are present, in
 * the order InterleavedMesh.computeLayout expects.
 */
package valrarix._engine30;

import java.util.LinkedHashMap;

public class MeshData {
	/**
	 * Positions, 3 floats per vertex per frame; with frameCount this fixes the vertex count.
	 */
	public final float[] vertices;
	/**
	 * Signed byte normals, 3 per vertex per frame, normalized to unit floats when interleaved.
	 */
	public final byte[] normals;
	/**
	 * Packed tangents, 4 signed bytes per vertex per frame (x, y, z, handedness), each scaled by
	 * 127; filled by computeTangents when absent.
	 */
	public byte[] tangents;
	/**
	 * Bone indices and weights hold 4 bytes per vertex, shared by every frame.
	 */
	public byte[] boneIndices;
	public byte[] boneWeights;
	public final float[] texCoords;
	/**
	 * 4 unsigned bytes per vertex, shared by every frame and mapped to 0..1 when interleaved.
	 */
	public final byte[] colors;
	public final short[] indices;
	public final int frameCount;
	public String name;
	public LinkedHashMap<String, Tag> tags;
	
	/**
	 * Output of buildInterleaved; the normals flag it was built with decides whether
	 * getInterleaved can reuse it.
	 */
	private float[] interleavedCache;
	private boolean cachedWithNormals;
	
	/**
	 * Static scratch vectors shared by every instance; packTangent overwrites both, so tangent
	 * generation must not run on two threads at once.
	 */
	private static final Vec3 scratchA = new Vec3();
	private static final Vec3 scratchB = new Vec3();
	
	public MeshData(float[] verts, byte[] normals, byte[] tangents, byte[] boneIndices, byte[] boneWeights, float[] texCoords, byte[] colors, short[] indices, int frameCount) {
		this.vertices = verts;
		this.normals = normals;
		this.tangents = tangents;
		this.boneIndices = boneIndices;
		this.boneWeights = boneWeights;
		this.texCoords = texCoords;
		this.colors = colors;
		this.indices = indices;
		this.frameCount = frameCount;
	}
	
	/**
	 * Orthogonalizes the summed tangent against the vertex normal, takes handedness from the
	 * summed bitangent, and writes four signed bytes at outIndex * 4.
	 */
	private static void packTangent(byte[] out, float[] tan1, float[] tan2, byte[] normals, int outIndex, int vertexIndex) {
		final int vertBase = vertexIndex * 3;
		final int outBase = outIndex * 4;
		
		// Retrieve the normal
		scratchA.set(normals[vertBase + 0], normals[vertBase + 1], normals[vertBase + 2]);
		scratchA.normalize();
		
		// Gram-Schmidt orthogonalize
		scratchB.set(tan1[vertBase + 0], tan1[vertBase + 1], tan1[vertBase + 2]);
		float NdotT = scratchA.dot(scratchB);
		// Removes the normal's part from the tangent, t - n(n·t), leaving a direction
		// perpendicular to the normal.
		scratchA.scale(NdotT);
		scratchB.subtract(scratchA);
		scratchB.normalize();
		
		// Calculate handedness
		scratchA.set(normals[vertBase + 0], normals[vertBase + 1], normals[vertBase + 2]);
		scratchA.normalize();
		// Overwrites scratchA with the cross product of the normal and the orthogonalized tangent.
		Vec3.cross(scratchA, scratchA, scratchB);
		// w is -1 when that cross product points away from the summed bitangent, else 1. The
		// outputs below are truncated to bytes: a component of 0.5 becomes 63, and w of ±1 becomes
		// ±127.
		float w = scratchA.dot(tan2[vertBase + 0], tan2[vertBase + 1], tan2[vertBase + 2]) < 0.0f ? -1.0f : 1.0f;
		
		// Output
		out[outBase + 0] = (byte)(int)(scratchB.x * 127.0f);
		out[outBase + 1] = (byte)(int)(scratchB.y * 127.0f);
		out[outBase + 2] = (byte)(int)(scratchB.z * 127.0f);
		out[outBase + 3] = (byte)(int)(w * 127.0f);
	}
	
	/**
	 * Adds one triangle's tangent and bitangent, solved from its edge vectors and texcoord deltas,
	 * to all three of its vertices, so a shared vertex ends with the sum over its triangles.
	 * vertexOffset selects the frame's positions and tan1Offset the frame's block in both tan1 and
	 * tan2; texcoords are the same for every frame.
	 */
	private static void accumulateTangent(float[] tan1, float[] tan2, float[] vertices, float[] texCoords, int tan1Offset, int vertexOffset, int v1, int v2, int v3) {
	// to calculate tangents at each vertex in the tri
		float x1 = vertices[v2 * 3 + vertexOffset + 0] - vertices[v1 * 3 + vertexOffset + 0];
		float x2 = vertices[v3 * 3 + vertexOffset + 0] - vertices[v1 * 3 + vertexOffset + 0];
		float y1 = vertices[v2 * 3 + vertexOffset + 1] - vertices[v1 * 3 + vertexOffset + 1];
		float y2 = vertices[v3 * 3 + vertexOffset + 1] - vertices[v1 * 3 + vertexOffset + 1];
		float z1 = vertices[v2 * 3 + vertexOffset + 2] - vertices[v1 * 3 + vertexOffset + 2];
		float z2 = vertices[v3 * 3 + vertexOffset + 2] - vertices[v1 * 3 + vertexOffset + 2];

		float s1 = texCoords[v2 * 2 + 0] - texCoords[v1 * 2 + 0];
		float s2 = texCoords[v3 * 2 + 0] - texCoords[v1 * 2 + 0];
		float t1 = texCoords[v2 * 2 + 1] - texCoords[v1 * 2 + 1];
		float t2 = texCoords[v3 * 2 + 1] - texCoords[v1 * 2 + 1];

		// r is the texcoord determinant: with s1=1, t1=0, s2=0, t2=1 it is 1, the tangent equals
		// edge v1→v2 and the bitangent edge v1→v3. Zero means degenerate texcoords, and the
		// triangle then adds nothing.
		float r = s1 * t2 - s2 * t1;
		float tx, ty, tz, bx, by, bz;
		if( r != 0.0f ) {
			r = 1.0f / r;
			tx = (t2 * x1 - t1 * x2) * r;
			ty = (t2 * y1 - t1 * y2) * r;
			tz = (t2 * z1 - t1 * z2) * r;
			bx = (s1 * x2 - s2 * x1) * r;
			by = (s1 * y2 - s2 * y1) * r;
			bz = (s1 * z2 - s2 * z1) * r;
		}
		else {
			tx = 0.0f;
			ty = 0.0f;
			tz = 0.0f;
			bx = 0.0f;
			by = 0.0f;
			bz = 0.0f;
		}

		tan1[v1 * 3 + tan1Offset + 0] += tx;
		tan1[v1 * 3 + tan1Offset + 1] += ty;
		tan1[v1 * 3 + tan1Offset + 2] += tz;

		tan1[v2 * 3 + tan1Offset + 0] += tx;
		tan1[v2 * 3 + tan1Offset + 1] += ty;
		tan1[v2 * 3 + tan1Offset + 2] += tz;

		tan1[v3 * 3 + tan1Offset + 0] += tx;
		tan1[v3 * 3 + tan1Offset + 1] += ty;
		tan1[v3 * 3 + tan1Offset + 2] += tz;

		tan2[v1 * 3 + tan1Offset + 0] += bx;
		tan2[v1 * 3 + tan1Offset + 1] += by;
		tan2[v1 * 3 + tan1Offset + 2] += bz;

		tan2[v2 * 3 + tan1Offset + 0] += bx;
		tan2[v2 * 3 + tan1Offset + 1] += by;
		tan2[v2 * 3 + tan1Offset + 2] += bz;

		tan2[v3 * 3 + tan1Offset + 0] += bx;
		tan2[v3 * 3 + tan1Offset + 1] += by;
		tan2[v3 * 3 + tan1Offset + 2] += bz;
	}
	
	/**
	 * Needs normals and texCoords and replaces any existing tangents. Example: 100 vertices over 2
	 * frames give tan1 and tan2 of 600 floats each and 800 tangent bytes.
	 */
	public void computeTangents() {
		final int vertexCount = getVertexCount();
		final int indexCount = indices.length;
		final int triCount = indexCount / 3;
		
		// One block per frame, so each frame sums only its own triangles.
		float[] tan1 = new float[vertexCount * 3 * frameCount];
		float[] tan2 = new float[vertexCount * 3 * frameCount];
		
		tangents = new byte[(vertexCount * 4) * frameCount];
		
		for( int i = 0; i < frameCount; i++ ) {
			for( int t = 0; t < triCount; t++ ) {
				// Start of frame i's positions, also used as that frame's offset into tan1 and
				// tan2.
				final int vertexOffset = i * 3 * vertexCount;
				final int tan1Offset = vertexOffset;
				accumulateTangent(tan1, tan2, vertices, texCoords, tan1Offset, vertexOffset, indices[t * 3], indices[t * 3 + 1], indices[t * 3 + 2]);
			}
			
			// Finalize tangent packing
			for( int v = 0; v < vertexCount; v++ ) {
				// Reads and writes the same slot i*vertexCount+v, so each frame's tangents follow
				// that frame's own normals.
				packTangent(tangents, tan1, tan2, normals, i * vertexCount + v, i * vertexCount + v);
			}
		}
	}
	
	/**
	 * Writes one record per vertex per frame, frame by frame; optional parts appear only when
	 * present, so the record layout must stay in step with computeLayout.
	 */
	public void buildInterleaved(boolean withNormals) {
		int offset = 0;
		// Float count: positions and normals already span every frame, while the shared per-vertex
		// arrays are counted once per frame.
		final int totalLength = vertices.length + (texCoords.length * frameCount) + (withNormals ? normals.length : 0) + (colors != null ? colors.length * frameCount : 0) + (boneIndices != null ? boneIndices.length * frameCount : 0) + (boneWeights != null ? boneWeights.length * frameCount : 0);
		
		interleavedCache = new float[tangents != null ? totalLength + tangents.length : totalLength];
	
		Vec3 tempVec = new Vec3();
		
		final int vertexCount = getVertexCount();
		
		// Interleave them
		final int iteration = frameCount * vertexCount;
		for( int i = 0; i < iteration; i++ ) {
			interleavedCache[offset++] = vertices[(i * 3) + 0];
			interleavedCache[offset++] = vertices[(i * 3) + 1];
			interleavedCache[offset++] = vertices[(i * 3) + 2];
			
			if( withNormals ) {
				tempVec.set(normals[(i * 3) + 0], normals[(i * 3) + 1], normals[(i * 3) + 2]);
				tempVec.normalize();
				interleavedCache[offset++] = tempVec.x;
				interleavedCache[offset++] = tempVec.y;
				interleavedCache[offset++] = tempVec.z;
			}

			// i%vertexCount maps the frame-wide index back to the shared entry: with 100 vertices,
			// i=250 reads vertex 50.
			interleavedCache[offset++] = texCoords[((i%vertexCount) * 2) + 0];
			interleavedCache[offset++] = texCoords[((i%vertexCount) * 2) + 1];

			if (colors != null) {
				// & 0xFF reads the byte as unsigned, so -1 becomes 255 and then 1.0.
				interleavedCache[offset++] = (colors[((i%vertexCount) * 4) + 0] & 0xFF) / 255f;
				interleavedCache[offset++] = (colors[((i%vertexCount) * 4) + 1] & 0xFF) / 255f;
				interleavedCache[offset++] = (colors[((i%vertexCount) * 4) + 2] & 0xFF) / 255f;
				interleavedCache[offset++] = (colors[((i%vertexCount) * 4) + 3] & 0xFF) / 255f;
			}			

			if (boneIndices != null) {
				// Bone indices are copied as their byte values, without scaling.
				interleavedCache[offset++] = (boneIndices[((i%vertexCount) * 4) + 0]);
				interleavedCache[offset++] = (boneIndices[((i%vertexCount) * 4) + 1]);
				interleavedCache[offset++] = (boneIndices[((i%vertexCount) * 4) + 2]);
				interleavedCache[offset++] = (boneIndices[((i%vertexCount) * 4) + 3]);
			}

			if (boneWeights != null) {
				interleavedCache[offset++] = (boneWeights[((i%vertexCount) * 4) + 0] & 0xFF) / 255f;
				interleavedCache[offset++] = (boneWeights[((i%vertexCount) * 4) + 1] & 0xFF) / 255f;
				interleavedCache[offset++] = (boneWeights[((i%vertexCount) * 4) + 2] & 0xFF) / 255f;
				interleavedCache[offset++] = (boneWeights[((i%vertexCount) * 4) + 3] & 0xFF) / 255f;
			}
			
			if( tangents != null ) {
				// Reverses packTangent's scaling: 127 gives 1.0 and -127 gives -1.0.
				interleavedCache[offset++] = tangents[(i * 4) + 0] / 127f;
				interleavedCache[offset++] = tangents[(i * 4) + 1] / 127f;
				interleavedCache[offset++] = tangents[(i * 4) + 2] / 127f;
				interleavedCache[offset++] = tangents[(i * 4) + 3] / 127f;
			}
			
		}
		
		cachedWithNormals = withNormals;
	}
	
	public int getVertexCount() {
		// 600 floats over 2 frames give 100 vertices; a frameCount of 0 throws
		// ArithmeticException.
		return (vertices.length / 3) / frameCount;
	}
	
	public float[] getInterleaved(boolean withNormals) {
		// Rebuilds only when nothing is cached or the normals flag changed; otherwise every caller
		// gets the same array.
		if (interleavedCache == null || withNormals != cachedWithNormals)
			buildInterleaved(withNormals);
		
		return interleavedCache;
	}
	
	public int getCentroidFrame() {
		// Reads the frame count of the tag named tag_centroid; a missing tag or a null tags map
		// throws NullPointerException.
		return tags.get("tag_centroid").frameCount;
	}
}
