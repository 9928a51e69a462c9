/* Stand-in for the ad library's BannerPosition (the real library is not served). */
package com.camocode.android.ads.banner;

public enum BannerPosition {
	BANNER_TOP
}
