/*
 * Caches meshes by name: getMeshByName returns the cached mesh or loads it through
 * createMeshFromFile, which always reads the asset anew and replaces any cached entry.
 */
package valrarix._engine30;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Meshes by name, read from assets/meshes/NAME.txt on first use.
 */
public class MeshManager {
	private final Context context;
	private final HashMap<String, Mesh> meshes = new HashMap<String, Mesh>();
	
	MeshManager(Context context) {
		this.context = context;
	}
	
	public Mesh createMeshFromFile(String name) {
		try (InputStream in = context.getAssets().open("meshes/" + name + ".txt")) {
			Mesh mesh = new Mesh(in);
			meshes.put(name, mesh);
			return mesh;
		} catch (IOException e) {
			// A missing or unreadable asset becomes an unchecked exception, so callers need no
			// IOException handling.
			throw new RuntimeException("Missing mesh " + name, e);
		}
	}
	
	public Mesh getMeshByName(String name) {
		Mesh mesh = meshes.get(name);
		return mesh != null ? mesh : createMeshFromFile(name);
	}
}
