package valrarix._engine30;

/**
 * Counts start at zero. The owner is fixed at construction.
 */
public class MeshCounts {
	final Mesh owner;
	public int vertexCount;
	public int indexCount;
	public int frameTotal;
	
	protected MeshCounts(Mesh owner) {
		this.owner = owner;
		this.vertexCount = 0;
		this.indexCount = 0;
		this.frameTotal = 0;
	}
}
