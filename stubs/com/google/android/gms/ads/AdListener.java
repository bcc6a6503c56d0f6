// Stand-in for the ad service's listener: no real ad service is reached from this project.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
