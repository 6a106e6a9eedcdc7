// Stand-in for the ad network's banner view, which is not rebuilt here: it loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	/**
	 * Does nothing; the library's loadAd requests and shows an ad.
	 */
	public void loadAd(AdRequest params) {}
}
