// Stand-in for the ad network's request parameters; there is no ad network here.
package lib.services.mobile.ads.api;

public class AdRequestParams
{
	public AdRequestParams(Builder builder) {}

	public static class Builder {}
}
