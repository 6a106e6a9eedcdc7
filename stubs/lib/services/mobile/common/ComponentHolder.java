// Stand-in for the app store's update service: holds its shared component.
package lib.services.mobile.common;

import lib.services.mobile.play.core.update.UpdateComponent;

public class ComponentHolder
{
	public static UpdateComponent instance;

	public static <T> T requireModule(T module, Class<T> type)
	{
		if (module == null) throw new IllegalStateException(type.getCanonicalName() + " must be set");
		return module;
	}
}
