// Stand-in for the app store's update service: the context that its component works in.
package lib.services.mobile.play.core.update;

import android.content.Context;

public class UpdateModule
{
	public final Context context;

	public UpdateModule(Context context)
	{
		this.context = context;
	}
}
