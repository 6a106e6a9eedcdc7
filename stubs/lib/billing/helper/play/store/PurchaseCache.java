// Stand-in for the billing service's purchase cache: purchases are kept in memory only.
package lib.billing.helper.play.store;

import java.util.HashMap;
import java.util.Map;

public class PurchaseCache
{
	public final Map<String, PurchaseDetails> entries = new HashMap<>();

	public void reload() {}
}
