// Stand-in for the app store's update service: the executor of its callbacks.
package lib.services.mobile.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainExecutors
{
	public static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);
}
