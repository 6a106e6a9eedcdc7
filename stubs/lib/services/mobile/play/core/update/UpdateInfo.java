// Stand-in for the app store's update service: whether a newer version is available.
package lib.services.mobile.play.core.update;

public class UpdateInfo
{
	public final boolean updateAvailable;

	public UpdateInfo(boolean updateAvailable)
	{
		this.updateAvailable = updateAvailable;
	}
}
