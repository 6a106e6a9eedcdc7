// Stand-in for the app store's update service, which is not rebuilt here: the stand-in store
// knows no newer version, and its update screen is the app's store page.
package lib.services.mobile.play.core.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import lib.services.mobile.play.core.tasks.PendingTask;

public class UpdateManager
{
	public final Context context;

	public UpdateManager(Context context)
	{
		this.context = context;
	}

	public PendingTask<UpdateInfo> getUpdateInfo()
	{
		return new PendingTask<>(new UpdateInfo(false));
	}

	public void startUpdateFlowForResult(UpdateInfo info, Activity activity, int requestCode)
	{
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName())), requestCode);
	}
}
