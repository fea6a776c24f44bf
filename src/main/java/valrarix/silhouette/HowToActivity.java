/*
 * Sets up the shared how-to screen for the paid build: package name, free flag and app name
 * string.
 */
package valrarix.silhouette;

import android.os.Bundle;

public class HowToActivity extends valrarix._engine30.HowToActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		FULL_VERSION_PACKAGE = "valrarix.silhouette";
		IS_FREE_VERSION = false;
		if (IS_FREE_VERSION)
			APP_NAME = R.string.app_name;
		else
			APP_NAME = R.string.app_name_paid;
		
		// The fields are assigned before this call, so they are set when the base creation code
		// runs.
		super.onCreate(savedInstanceState);
	}
}
