// Stand-in for the app store's update service: provides its one update manager.
package lib.services.mobile.play.core.update;

import java.util.function.Supplier;

public class UpdateComponent
{
	public final Supplier<UpdateManager> managerProvider;

	public UpdateComponent(UpdateModule module)
	{
		UpdateManager manager = new UpdateManager(module.context);
		managerProvider = () -> manager;
	}
}
