/*
 * Caches GPU meshes by name, loading model files on demand and remembering the most recently
 * fetched mesh. Loading runs readModel, then createMesh, which builds and uploads the mesh and
 * stores it in the map; a file that fails to load is replaced by a one-triangle placeholder under
 * the requested name. getMesh loads missing names itself, while unloadMesh and unloadAll free GPU
 * buffers and keep the last-fetched pair consistent.
 */
package valrarix._engine30;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class MeshManager {
	private HashMap<String, Mesh> meshes;
	private Mesh lastMesh;
	private String lastName;
	
	public MeshManager() {
		meshes = new HashMap<String, Mesh>();
		lastMesh = null;
		lastName = null;
	}
	
	/**
	 * Tries a resource with that name and, only when it is not found, the asset fName + ".model";
	 * read errors propagate, and the stream is closed either way, with close failures ignored.
	 */
	public static MeshData readModel(String fName) throws IOException {
		InputStream stream = null;
		
		try {
			stream = Assets.openResource(fName);	
		} catch( Resources.NotFoundException nfe ) {
			stream = Assets.openAsset(fName + ".model");
		}
		
		// At this point, the stream has been opened, and we're ready to read it.
		Log2.log("MeshManager reading " + fName);
		MeshData m;
		try {
			m = Mesh.loadMesh(fName, stream);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {}
		}
		
		return m;
	}
	
	/**
	 * A single triangle listed twice with opposite winding, each vertex with normal (127,0,0),
	 * named as the model it stands in for.
	 */
	private synchronized MeshData fallbackModel(String name) {
		// Generate mesh data for a single triangle
		float[] vertices = {
				-1, 0, -1,
				0, 0, 1,
				1, 0, -1
		};
		
		float[] texCoords = {
				-1, -1,
				0, 1,
				1, -1
		};
		
		short[] indices = {
				0, 1, 2,
				1, 0, 2
		};
		
		byte[] normals = new byte[9];
		normals[0] = 127;
		normals[3] = 127;
		normals[6] = 127;
		
		// One frame and no tangents, so createMesh picks InterleavedMesh for it.
		MeshData generatedModel = new MeshData(vertices, normals, null, null, null, texCoords, null, indices, 1);
		generatedModel.name = name;
		
		return generatedModel;
	}
	
	/**
	 * A name already in the map returns the existing mesh, ignoring data and replacing. Otherwise
	 * replacing is reused when given, else single-frame data gets an InterleavedMesh and animated
	 * data a Mesh.
	 */
	public synchronized Mesh createMesh(MeshData data, boolean genTangents, Mesh replacing) {
		Mesh outMesh;
		
		if (isLoaded(data.name)) {
			outMesh = getMesh(data.name);
		} else {
			if (replacing == null) {
				if (data.frameCount == 1)
					outMesh = new InterleavedMesh();
				else
					outMesh = new Mesh();
			} else
				outMesh = replacing;
			outMesh.upload(data, genTangents);
			meshes.put(data.name, outMesh);
		}
		
		return outMesh;
	}

	public synchronized Mesh loadMesh(String name, boolean flagNeedsTangents) {
		return loadMeshInto(name, flagNeedsTangents, null);
	}
	
	public synchronized Mesh loadMeshInto(String name, boolean flagNeedsTangents, Mesh replacing) {
		Mesh outMesh;
		MeshData modelData;
		
		if (isLoaded(name)) {
			Log2.log("MeshManager: Already loaded " + name);
			outMesh = getMesh(name);
		} else {
			try {
				modelData = readModel(name);
			} catch (Exception e) {
				Log2.error("MeshManager: ERROR opening " + name);
				// Any failure yields the placeholder, which createMesh caches under this name, so
				// later lookups return it without retrying the file.
				modelData = fallbackModel(name);
			}
			outMesh = createMesh(modelData, flagNeedsTangents, replacing);
		}
		
		return outMesh;			
	}
	
	public synchronized void unloadAll() {
		Log2.log("MeshManager unloading all meshes");
		// Keys are copied first because unloadMesh removes map entries, which would break
		// iteration over the live key set.
		Object[] remove = meshes.keySet().toArray();
		int length = remove.length;
		
		for( int i = 0; i < length; i++ )
			unloadMesh((String) remove[i]);
	}
	
	public boolean isLoaded(String key) {
		return meshes.containsKey(key);
	}
	
	public synchronized void unloadMesh(String fName) {
		Mesh mesh = meshes.get(fName);
		
		if( mesh != null ) {
			Log2.log("MeshManager unloading " + fName);
			mesh.deleteBuffers();
			meshes.remove(fName);
			
			// Clears the last-fetched pair so getMesh cannot return a mesh whose buffers were just
			// deleted.
			if (fName.equals(lastName)) {
				lastName = null;
				lastMesh = null;
			}
		}
	}
	
	public synchronized Mesh preloadMesh(String fName) {
		return loadMeshInto(fName, false, null);
	}

	public Mesh getMesh(String fName) {
		Mesh outMesh;
		// Identity check against the last-fetched name; an equal string that is a different object
		// falls through to the map lookup.
		if (fName == lastName) {
			outMesh = lastMesh;
		} else {
			outMesh = meshes.get(fName);
			
			if (outMesh == null) {
				Log2.log("MeshManager: Couldn't find " + fName + ", attempting to load...");
				// Loads without tangents, then reads the map again; the result, null or not,
				// becomes the last-fetched pair.
				preloadMesh(fName);
				outMesh = meshes.get(fName);
			}
			
			lastMesh = outMesh;
			lastName = fName;
		}
		
		return outMesh;
	}
}
