// Stand-in for the ad service's banner: a plain grey box in the banner's place; it reaches no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "banner placeholder for test devices " + request.testDevices);
	}
}
