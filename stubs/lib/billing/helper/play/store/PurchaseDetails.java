// Stand-in for the billing service's details of one purchase; nothing reads them.
package lib.billing.helper.play.store;

public class PurchaseDetails {}
