// Stand-in for the app store's billing service, which is not rebuilt here. The stand-in store is
// reachable at once and answers unpaid: it sells nothing and records no purchase.
package lib.billing.helper.play.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BillingHelper
{
	public interface Handler
	{
		void onBillingReady();

		void onProductPurchased(String productId, PurchaseDetails details);

		void onBillingError(int error, Throwable thrw);
	}

	public final PurchaseCache cache = new PurchaseCache();
	public final Handler handler;

	public BillingHelper(Context context, String licenseKey, Handler handler)
	{
		this.handler = handler;
	}

	public void initialize()
	{
		handler.onBillingReady();
	}

	public void purchase(Activity activity, String productId)
	{
		handler.onBillingError(3, new IllegalStateException("billing unavailable, unpaid: " + productId));
	}

	// no purchase flow is ever open, so there is no result to handle
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
