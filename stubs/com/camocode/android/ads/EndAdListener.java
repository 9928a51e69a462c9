/* Stand-in for the ad library's EndAdListener (the real library is not served). */
package com.camocode.android.ads;

public interface EndAdListener {
	void onClick();
}
