/*
 * Shows a lock screen with signal and battery icons, a background image taken from shared
 * preferences, and a two-page pager holding the PIN keypad and a slider view. The telephony
 * listeners registered in onCreate feed shared fields: Signal stores GSM strength in signalValue,
 * which a handler task reads about once a second to pick an icon, and PhoneListner starts
 * LockScreenServices when the phone goes idle and stops it while ringing. onDestroy undoes all of
 * this by clearing the handler queue and setting both listeners to LISTEN_NONE. onPause relaunches
 * the activity when another package's task is in front.
 */
package com.brabetec.love.password.screen.lock.free;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brabetec.love.password.screen.lock.free.constant.Constant;
import com.brabetec.love.password.screen.lock.free.service.LockScreenServices;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Shared with PhoneListner: the ringing case stops whichever service intent was last assigned,
	 * either by onResume or by the idle case.
	 */
	Intent intent;
	/**
	 * Written by the Signal listener and read by the repaint task, so it stays 0 (signal1) until
	 * the first strength callback arrives.
	 */
	int signalValue;
	private int theme;
	TextView batteryPercentage;
	ImageView batteryLevel;
	RelativeLayout slideLayout, main_background;
	private SharedPreferences sharedPreferences;
	ImageView backGround, signal;
	String imageUri;
	int count = 0;
	PhoneListner listner;
	Signal signalclass;
	static final int picture = 0;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there
	 * and may touch views directly.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The request marks the emulator and one named device as test devices before loading the
		// banner.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("TEST_DEVICE_ID").build();
		adView.loadAd(adRequest);

		backGround = (ImageView) findViewById(R.id.imgBackground);
		slideLayout = (RelativeLayout) findViewById(R.id.rl_slide);
		batteryPercentage = (TextView) findViewById(R.id.tvBatteryPercentage);
		batteryLevel = (ImageView) findViewById(R.id.imgBattery);
		signal = (ImageView) findViewById(R.id.imgSignal);

		sharedPreferences = getSharedPreferences(Constant.SHARE_PREFERENCE, Context.MODE_PRIVATE);

		// Null when no image was ever saved, in which case the layout's own background is left in
		// place.
		imageUri = sharedPreferences.getString("imageUri", null);

		if (imageUri != null) {
			backGround.setImageURI(Uri.parse(imageUri));
		}

		signalclass = new Signal();
		TelephonyManager telephonyManagerSignal = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManagerSignal.listen(signalclass,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		// The first repaint fires 999 ms later, so batteryLevel is also called directly to fill
		// the battery icon at once.
		repaintStatusIcons();
		batteryLevel();

		listner = new PhoneListner();
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(listner, PhoneStateListener.LISTEN_CALL_STATE);
		// adapter
		MyPagerAdapter adapter = new MyPagerAdapter(MainActivity.this);
		ViewPager myPager = (ViewPager) findViewById(R.id.myViewPager);
		myPager.setAdapter(adapter);
		// Index 1 is the SliderClass page, so the view opens on the slider and the keypad is one
		// page to the left.
		myPager.setCurrentItem(1);
	}

	private void batteryLevel() {
		IntentFilter batteryFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		// A null receiver registers nothing and returns the sticky battery intent; a missing level
		// extra reads as 0.
		Intent batteryStatus = registerReceiver(null, batteryFilter);
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		// Defaults to true, which shows the charging icon whatever the level. When false the level
		// picks the icon: 15 gives quarter_minimum, 55 gives half2, 85 gives quater2, 95 gives
		// full3.
		boolean status = sharedPreferences
				.getBoolean("Batterystatus", true);
		batteryPercentage.setText(level + " % ");
		if (status) {
			batteryLevel.setBackgroundResource(R.drawable.charging2);
		}

		if (!status) {

			if (level < 20)
				batteryLevel.setBackgroundResource(R.drawable.quarter_minimum);

			if (level >= 20 && level <= 40)
				batteryLevel.setBackgroundResource(R.drawable.half2);

			if (level > 40 && level <= 60)
				batteryLevel.setBackgroundResource(R.drawable.half2);

			if (level > 60 && level <= 80)
				batteryLevel.setBackgroundResource(R.drawable.quater2);

			if (level > 80 && level <= 90)
				batteryLevel.setBackgroundResource(R.drawable.quater2);

			if (level > 90)
				batteryLevel.setBackgroundResource(R.drawable.full3);

		}

	}

	/**
	 * Repaints the signal and battery icons every 999 ms by reposting itself, until onDestroy removes
	 * it from the handler.
	 */
	private void repaintStatusIcons() {

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// The bands apply to GSM strength (ASU): under 5, 5 to 15, 16 to 20, 21 to 25,
				// above 25. For example, 18 gets signal3. 99 (unknown) gets signal1.
				if (signalValue < 5 || signalValue == 99)
					signal.setBackgroundResource(R.drawable.signal1);

				if (signalValue >= 5 && signalValue <= 15)
					signal.setBackgroundResource(R.drawable.signal2);

				if (signalValue > 15 && signalValue <= 20)
					signal.setBackgroundResource(R.drawable.signal3);

				if (signalValue > 20 && signalValue <= 25)
					signal.setBackgroundResource(R.drawable.signal4);

				if (signalValue > 25 && signalValue != 99)
					signal.setBackgroundResource(R.drawable.signal5);

				batteryLevel();
				// Posts a fresh runnable instead of recursing on the stack, which keeps the loop
				// going until onDestroy clears the handler.
				repaintStatusIcons();
			}
		}, 999);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onResume() {

		// Runs on every resume; starting a service that is already running only delivers another
		// start command to it.
		intent = new Intent(this, LockScreenServices.class);
		startService(intent);

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only when the front task belongs to another package is this activity finished and a new
		// instance started in a new task.
		if (isApplicationSentToBackground(this)) {

			finish();

			Intent i = new Intent(MainActivity.this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (event.getKeyCode()) {

		case KeyEvent.KEYCODE_BACK:
			result = false;
			break;
		}
		return result;
	}

	public boolean isApplicationSentToBackground(final Context context) {
		try {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for just the most recent task and compares the package of its base activity
			// with this app's package.
			List<ActivityManager.RunningTaskInfo> tasks = am
					.getRunningTasks(1);
			if (!tasks.isEmpty()) {

				ComponentName topActivity = tasks.get(0).baseActivity;
				if (!topActivity.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			}
		} catch (Exception e)
		{
			// Any exception here is swallowed, so the method falls through and reports false.
			e.toString();

		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending runnable, which stops the repaint loop.
		handler.removeCallbacksAndMessages(null);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(signalclass, PhoneStateListener.LISTEN_NONE);
		telephonyManager.listen(listner, PhoneStateListener.LISTEN_NONE);

		super.onDestroy();

	}

	/**
	 * Both pages are built once and reused: instantiateItem adds the stored view to the pager and
	 * destroyItem removes it, so each page keeps its state, such as digits already typed.
	 */
	class MyPagerAdapter extends PagerAdapter {
		ArrayList<RelativeLayout> views = new ArrayList<RelativeLayout>();

		public MyPagerAdapter(Context context) {
			views.add(new NumberClass(MainActivity.this));
			views.add(new SliderClass(MainActivity.this));
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((RelativeLayout) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View myView = views.get(position);
			((ViewPager) container).addView(myView);
			return myView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Valid because instantiateItem returns the page view itself as the key object.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private class PhoneListner extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:

				// A new intent replaces the shared field, so a later ringing state stops this one.
				intent = new Intent(getBaseContext(), LockScreenServices.class);
				startService(intent);
				break;

			case TelephonyManager.CALL_STATE_RINGING:

				stopService(intent);
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	private class Signal extends PhoneStateListener {

		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			// GSM strength arrives as 0 to 31, or 99 when unknown, which the repaint bands handle.
			signalValue = signalStrength.getGsmSignalStrength();
			super.onSignalStrengthsChanged(signalStrength);
		}
	}
}
