// Stand-in for the ad network's request parameters; there is no ad network here.
package com.google.android.gms.ads;

public class AdRequest
{
	public AdRequest(Builder builder) {}

	/**
	 * Empty, unlike the library's Builder, which has build().
	 */
	public static class Builder {}
}
