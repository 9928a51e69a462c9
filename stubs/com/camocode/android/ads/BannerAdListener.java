/* Stand-in for the ad library's BannerAdListener (the real library is not served). */
package com.camocode.android.ads;

public interface BannerAdListener {
	void onAdLoaded();
}
