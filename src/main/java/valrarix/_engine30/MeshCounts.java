package valrarix._engine30;

/**
 * The buffer ids of one frame of a mesh: positions, normals and tangents, 0 where there is none.
 * The owner is fixed at construction.
 */
public class MeshCounts {
	final Mesh owner;
	public int positionBuffer;
	public int normalBuffer;
	public int tangentBuffer;
	
	protected MeshCounts(Mesh owner) {
		this.owner = owner;
		this.positionBuffer = 0;
		this.normalBuffer = 0;
		this.tangentBuffer = 0;
	}
}
