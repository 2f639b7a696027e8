/*
 * Uploads a MeshData into two GL buffers, one holding every vertex attribute interleaved and one
 * holding 16-bit indices, then points shader attributes into the vertex buffer when drawing.
 * upload must run first: it may generate tangents, picks half or full floats from the GL wrapper,
 * lets computeLayout set the stride and per-attribute byte offsets, and fills both buffers.
 * renderFrame reads those offsets and frameCount to bind one frame's slice. bindSkin pushes bone
 * data as uniforms, and deleteBuffers frees the vertex buffer after the base class's own cleanup.
 */
package valrarix._engine30;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class InterleavedMesh extends Mesh {

	/**
	 * GL name of the interleaved vertex buffer; the element buffer's name is kept in the inherited
	 * indexBuffer.
	 */
	private int vertexBuffer;
	private int stride = 0;
	/**
	 * Byte offsets inside one vertex record; -1 marks an attribute the mesh lacks, and renderFrame
	 * binds these optional ones only when the offset is above 0.
	 */
	private int positionOffset = -1;
	private int normalOffset = -1;
	private int texCoordOffset = -1;
	private int colorOffset = -1;
	private int boneWeightOffset = -1;
	private int boneIndexOffset = -1;
	private int tangentOffset = -1;

	/**
	 * Number of frames stored back to back in the vertex buffer; renderFrame rejects frame numbers
	 * outside 0..frameCount-1.
	 */
	private int frameCount;
	
	/**
	 * Lays attributes out in the order buildInterleaved writes them (position, normal, texcoord,
	 * color, bone indices, bone weights, tangent), each component 2 bytes as half floats or 4 as
	 * floats. Example with floats and only position, normal and texcoords: offsets 0, 12 and 24,
	 * stride 32.
	 */
	private void computeLayout(MeshData mesh, boolean flagGenTangents, boolean useHalf) {
		stride = 0;
		
		int scalar = useHalf ? 2 : 4;
		
		if (mesh.vertices != null) {
			positionOffset = stride;
			stride += scalar * 3;
		}
		
		if (mesh.normals != null) {
			normalOffset = stride;
			stride += scalar * 3;
		}
		
		if (mesh.texCoords != null) {
			texCoordOffset = stride;
			stride += scalar * 2;
		}
		
		if (mesh.colors != null) {
			colorOffset = stride;
			stride += scalar * 4;
		}
		
		if (mesh.boneIndices != null) {
			boneIndexOffset = stride;
			stride += scalar * 4;
		}
		
		if (mesh.boneWeights != null) {
			boneWeightOffset = stride;
			stride += scalar * 4;
		}
		
		if (mesh.tangents != null) {
			tangentOffset = stride;
			stride += (scalar * 4);
		}		

	}
	
	/**
	 * Synchronized on this instance, as deleteBuffers is, so an upload and a delete of the same
	 * mesh cannot interleave.
	 */
	@Override
	public synchronized void upload(MeshData mesh, boolean flagGenTangents) {
		name = mesh.name != null ? mesh.name : "CreatedFromData";
		tags = mesh.tags;
		vertexCount = mesh.getVertexCount();
		
		// computeTangents fills mesh.tangents, so both computeLayout and getInterleaved below then
		// include them.
		if( flagGenTangents && mesh.tangents == null ) {
			Log2.log("  - No tangents in data, generating");
			mesh.computeTangents();
		}
		
		IntBuffer buffers = BufferUtil.newIntBuffer(2);
		// One call yields both names: the first becomes the element buffer, the second the vertex
		// buffer.
		Gfx.gl.glGenBuffers(2, buffers);
		int index = 0;
		indexBuffer = buffers.get(index++);
		vertexBuffer = buffers.get(index++);

		final boolean needsHalf = Gfx.gl.useHalfFloat();
		vertexType = needsHalf ? GL_HALF_FLOAT_OES : GL_FLOAT;
		
		// Runs after tangent generation so freshly computed tangents are counted in the stride and
		// offsets.
		computeLayout(mesh, flagGenTangents, needsHalf);

		// ---------- INTERLEAVED ---------- //
		// Normals are interleaved only when the model has them, as computeLayout counts them.
		float[] interleaved = mesh.getInterleaved(mesh.normals != null);
		Buffer interleavedBuf;
		
		// Size in bytes: 1000 floats become 2000 bytes as half floats or 4000 as floats.
		final int bufferLength = interleaved.length * (needsHalf ? 2 : 4);
		
		if (needsHalf) {
			interleavedBuf = BufferUtil.newShortBuffer(interleaved.length);
			// Each float is converted on its own to a 16-bit half float, colors and bone data
			// included.
			for (float f : interleaved)
				((ShortBuffer)interleavedBuf).put(BufferUtil.toHalfFloat(f));
		} else {
			interleavedBuf = BufferUtil.newFloatBuffer(interleaved.length);
			BufferUtil.copyToBuffer(interleaved, 0, (FloatBuffer)interleavedBuf, interleaved.length);
		}
		
		// Rewinds so glBufferData reads from the first element whichever branch filled the buffer.
		interleavedBuf.position(0);
		Gfx.gl.glBindBuffer(GL_ARRAY_BUFFER, vertexBuffer);
		Gfx.gl.glBufferData(GL_ARRAY_BUFFER, bufferLength, interleavedBuf, GL_STATIC_DRAW);
		Gfx.gl.glBindBuffer(GL_ARRAY_BUFFER, 0);
		// ---------------------------------- //

		ShortBuffer shortBuf = BufferUtil.newShortBuffer(mesh.indices.length);
		shortBuf.put(mesh.indices);
		((Buffer) shortBuf).position(0);
		
		Gfx.gl.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
		// Indices are 16-bit, so the byte size is twice the index count.
		Gfx.gl.glBufferData(GL_ELEMENT_ARRAY_BUFFER, mesh.indices.length * 2, shortBuf, GL_STATIC_DRAW);
		Gfx.gl.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
		
		frameCount = mesh.frameCount;
		// The capacity equals mesh.indices.length, the number of indices stored.
		indexCount = shortBuf.capacity();
	}

	/**
	 * Points each present attribute at the chosen frame's slice of the vertex buffer and leaves
	 * this mesh's element buffer bound on return. An out-of-range frame is logged and replaced by
	 * frame 0.
	 */
	@Override
	public void renderFrame(ShaderProgram program, int frameNum, int nextFrameNum, float blend) {
		if (frameNum >= frameCount || frameNum < 0) {
			Log2.error("ERROR: InterleavedMeshMesh.renderFrame (" + name + ") given a frameNum outside of frames.length: " + frameNum);
			frameNum = 0;
		}
		
		// Frames are stored consecutively, so frame n starts n whole frames of records in: 100
		// vertices, stride 32, frame 2 starts at byte 6400.
		int offset = vertexCount * frameNum * stride;
		
		// Position always goes to slot 0; normals, texcoords, colors, bone indices, bone weights
		// and tangents go to slots 1, 4, 2, 13, 14 and 3 only when their offset is positive.
		program.setAttributePointer(0, vertexBuffer, vertexType, false, stride, offset + positionOffset);
		
		if(normalOffset > 0) {
			program.setAttributePointer(1, vertexBuffer, vertexType, false, stride, offset + normalOffset);
		}
		
		if(texCoordOffset > 0) {
			program.setAttributePointer(4, vertexBuffer, vertexType, false, stride, offset + texCoordOffset);
		}
		
		if(colorOffset > 0) {
			program.setAttributePointer(2, vertexBuffer, vertexType, false, stride, offset + colorOffset);
		}
		
		if(boneIndexOffset > 0) {
			program.setAttributePointer(13, vertexBuffer, vertexType, false, stride, offset + boneIndexOffset);
		}

		if(boneWeightOffset > 0) {
			program.setAttributePointer(14, vertexBuffer, vertexType, false, stride, offset + boneWeightOffset);
		}

		if(tangentOffset > 0) {
			program.setAttributePointer(3, vertexBuffer, vertexType, false, stride, offset + tangentOffset);
		}

		Gfx.gl.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
	}
	
	@Override
	public synchronized void deleteBuffers() {
		// The base class cleans up first; this then frees the vertex buffer that only this
		// subclass creates.
		super.deleteBuffers();
		IntBuffer ids = BufferUtil.newIntBuffer(1);
		ids.put(0, vertexBuffer);
		Gfx.gl.glDeleteBuffers(1, ids);
	}
	
	/**
	 * Uploads bone rotations and positions to uniform locations 50 and 51, sized by boneCount; a
	 * skin with no bones sets nothing.
	 */
	@Override
	public void bindSkin(ShaderProgram program, SkinSource skinSource) {
		int boneCount = skinSource.getBoneCount();
		if (boneCount > 0) {
			program.setFloatArray(50, skinSource.getBoneRotations(), boneCount);
			program.setFloatArray(51, skinSource.getBonePositions(), boneCount);		
		}
	}
}
