package valrarix._engine30;

import android.content.Context;
import android.content.res.Resources;

/**
 * The context that engine code without one of its own uses; set by the activity or service that starts it.
 */
public class AppContext {
	private static Context context;
	
	public static void setContext(Context c) {
		context = c;
	}
	
	public static Context getContext() {
		return context;
	}
	
	public static Resources getResources() {
		return context.getResources();
	}
}
