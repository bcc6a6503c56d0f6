package com.brabetec.love.password.screen.lock.free;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The page the lock screen opens on: a hint that the keypad is one swipe away.
 */
public class SliderClass extends RelativeLayout {

	public SliderClass(Context context) {
		super(context);
		// Attaches the slider layout's views directly to this view as its children.
		RelativeLayout.inflate(context, R.layout.slider, this);
	}
}
