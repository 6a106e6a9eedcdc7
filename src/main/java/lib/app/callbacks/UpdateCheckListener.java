package lib.app.callbacks;

import android.app.Activity;

import lib.services.mobile.play.core.tasks.OnSuccessListener;
import lib.services.mobile.play.core.update.UpdateInfo;
import lib.services.mobile.play.core.update.UpdateManager;

public class UpdateCheckListener implements OnSuccessListener<UpdateInfo>
{
	public static final int UPDATE_REQUEST_CODE = 2;

	public Activity activity;
	public UpdateManager updateManager;

	public UpdateCheckListener(Activity activity, UpdateManager updateManager)
	{
		this.activity = activity;
		this.updateManager = updateManager;
	}

	@Override
	public void onSuccess(UpdateInfo info)
	{
		if (info.updateAvailable) updateManager.startUpdateFlowForResult(info, activity, UPDATE_REQUEST_CODE);
	}
}
