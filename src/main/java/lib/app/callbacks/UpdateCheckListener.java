/*
 * Starts an immediate in-app update when a Play Core update check reports one available. The
 * caller adds this listener to the manager's update-info task, and onSuccess passes that info back
 * to the same manager along with the stored activity and request code. Any other availability
 * state does nothing.
 */
package lib.app.callbacks;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class UpdateCheckListener implements OnSuccessListener<AppUpdateInfo>
{
	public static final int UPDATE_REQUEST_CODE = 2;

	public Activity activity;
	public AppUpdateManager updateManager;

	public UpdateCheckListener(Activity activity, AppUpdateManager updateManager)
	{
		this.activity = activity;
		this.updateManager = updateManager;
	}

	@Override
	public void onSuccess(AppUpdateInfo info)
	{
		if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
		{
			try
			{
				// An immediate update holds the app on the update screen until it installs.
				updateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, UPDATE_REQUEST_CODE);
			}
			catch (IntentSender.SendIntentException e)
			{
				e.printStackTrace();
			}
		}
	}
}
