package valrarix._engine30;

import android.service.wallpaper.WallpaperService;

/**
 * A wallpaper service whose engines all run the one renderer it holds.
 */
public abstract class SceneWallpaperService extends WallpaperService
{
	/**
	 * The renderer, made in onCreate by the subclass.
	 */
	public SceneRenderer renderer;
	
	/**
	 * The GL thread whose context the renderer last set up its resources in.
	 */
	Thread rendererThread;
}
