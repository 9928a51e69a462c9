/* Stand-in for the ad library's ActionAdListener (the real library is not served). */
package com.camocode.android.ads;

public interface ActionAdListener {
	void startAction();
}
