// Stand-in for the app store's update service: a task whose result is known at once.
package lib.services.mobile.play.core.tasks;

import java.util.concurrent.Executor;

public class PendingTask<T>
{
	public final T result;

	public PendingTask(T result)
	{
		this.result = result;
	}

	public PendingTask<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener)
	{
		executor.execute(() -> listener.onSuccess(result));
		return this;
	}
}
