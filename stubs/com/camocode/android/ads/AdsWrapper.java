/*
 * Stand-in for the ad library's AdsWrapper (the real library is not served): it shows no ad and at
 * once runs the callback that carries the app on; the lifecycle calls do nothing.
 */
package com.camocode.android.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.camocode.android.ads.banner.BannerPosition;

public class AdsWrapper {
	public static void init(Activity activity) {
	}

	public static void loadInterstitial(Activity activity) {
	}

	public static void loadInterstitialEnd(Activity activity, EndAdListener listener) {
		listener.onClick();
	}

	public static void loadInterstitialWithAction(Activity activity, ActionAdListener listener) {
		listener.startAction();
	}

	public static void loadBanner(Activity activity, RelativeLayout layout, BannerPosition position,
			BannerAdListener listener) {
		listener.onAdLoaded();
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}
