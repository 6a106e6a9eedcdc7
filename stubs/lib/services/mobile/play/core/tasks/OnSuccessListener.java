// Stand-in for the app store's update service: the listener of a task's result.
package lib.services.mobile.play.core.tasks;

public interface OnSuccessListener<T>
{
	void onSuccess(T result);
}
