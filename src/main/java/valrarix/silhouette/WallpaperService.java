/*
 * Live wallpaper entry point that gives the base service an IsolatedRenderer built on the app
 * context.
 */
package valrarix.silhouette;

import valrarix._engine30.AppContext;
import valrarix._engine30.BaseRenderer;
import valrarix._engine30.BaseWallpaperService;

public class WallpaperService extends BaseWallpaperService
{
	@Override
	protected BaseRenderer createRenderer()
	{
		return new IsolatedRenderer(AppContext.getContext());
	}
}
