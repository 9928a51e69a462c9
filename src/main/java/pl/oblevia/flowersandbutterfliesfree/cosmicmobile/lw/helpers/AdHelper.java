package pl.oblevia.flowersandbutterfliesfree.cosmicmobile.lw.helpers;

import android.app.Activity;

import com.camocode.android.ads.AdsWrapper;

public class AdHelper {
	/**
	 * Sets the ad library up for the activity before it asks for ads.
	 */
	public static void initAds(Activity activity) {
		AdsWrapper.init(activity);
	}
}
