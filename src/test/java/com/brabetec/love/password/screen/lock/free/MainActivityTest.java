/*
 * Robolectric tests of the lock screen activity. Each test seeds device state (battery broadcast,
 * shared preferences, telephony, running tasks), builds the activity, then drives it with keypad
 * clicks, looper ticks or lifecycle calls. Assertions cover the visible fields, chosen drawables,
 * toasts, and the services and activities it starts. Before each test, an 80% battery level and
 * media info for the unlock sound are put in place. Helpers find views by id and reach the keypad
 * page through the pager adapter.
 */
package com.brabetec.love.password.screen.lock.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabetec.love.password.screen.lock.free.constant.Constant;
import com.brabetec.love.password.screen.lock.free.service.LockScreenServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Helpers use this application's shared preferences, sticky broadcasts and shadows, which are
	 * what the activity reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tests can move the activity through pause, stop and destroy after start().
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void phone() {
		battery(80);
		// Registers a 300 ms duration with no preparation delay for the raw unlock sound's
		// resource URI, so the shadow player can load and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ app.getPackageName() + "/" + R.raw.iphone), new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	private void battery(int level) {
		// Because the broadcast is sticky, the activity's battery receiver gets the latest level
		// whether it registers before or after this call.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level));
	}

	private SharedPreferences.Editor prefs() {
		// Uses the same file name the app reads, so values committed here are seen by an activity
		// built afterwards.
		return app.getSharedPreferences(Constant.SHARE_PREFERENCE, Context.MODE_PRIVATE).edit();
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.myViewPager);
	}

	private NumberClass keypad() {
		// The adapter's view list holds the keypad at index 0. The pager opens on index 1, the
		// slider, so the keypad is reached through the adapter rather than the current page.
		return (NumberClass) ((MainActivity.MyPagerAdapter) pager().getAdapter()).views.get(0);
	}

	/** Clicks the keypad's keys: digits, and x for delete. */
	private void type(String keys) {
		// Array index equals digit, so key - '0' maps a character to its button: '7' gives index
		// 7, which is R.id.seven.
		int[] digits = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
				R.id.seven, R.id.eight, R.id.nine };
		for (char key : keys.toCharArray()) {
			// Any character other than a digit or 'x' gives an index outside 0..9 and throws.
			activity.findViewById(key == 'x' ? R.id.cancel : digits[key - '0']).performClick();
		}
	}

	private String fields() {
		// Each field's text is followed by a bar, so four empty fields read "||||" and fields
		// holding 1 and 2 read "1|2|||".
		String text = "";
		for (int id : new int[] { R.id.password01, R.id.password02, R.id.password03, R.id.password04 }) {
			text += ((TextView) activity.findViewById(id)).getText() + "|";
		}
		return text;
	}

	private int drawn(int id) {
		// Returns the resource id the view's background was created from, so tests can check which
		// icon was chosen without comparing pixels.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private String batteryText() {
		return ((TextView) activity.findViewById(R.id.tvBatteryPercentage)).getText().toString();
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static void assertLockScreenInNewTask(Intent intent) {
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	private void tick() {
		// Advances the main looper's clock by 999 ms and runs whatever falls due, giving the
		// activity's posted UI updates a chance to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
	}

	@Test
	public void startShowsStatusAndOpensOnTheSlider() {
		start();
		// The 80 comes from the sticky broadcast sent in phone(). The text ends with a space after
		// the percent sign.
		assertEquals("80 % ", batteryText());
		// With no Batterystatus preference stored, the charging icon is shown rather than a level
		// band.
		assertEquals(R.drawable.charging2, drawn(R.id.imgBattery));
		ViewPager pager = pager();
		assertEquals(2, pager.getAdapter().getCount());
		// There are two pages, and index 1, the slider, is the one shown first.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((MainActivity.MyPagerAdapter) pager.getAdapter()).views.get(1) instanceof SliderClass);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startShowsTheSavedBackground() throws Exception {
		// A 7x5 PNG in the cache. Checking the width later proves this exact file was decoded;
		// NATIVE graphics mode is what makes real encoding and decoding happen.
		File image = new File(app.getCacheDir(), "background.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Stored as a file URI string under "imageUri", the key the activity reads at start.
		prefs().putString("imageUri", Uri.fromFile(image).toString()).commit();
		start();
		ImageView background = (ImageView) activity.findViewById(R.id.imgBackground);
		assertEquals(7, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void defaultPinUnlocksWithSoundAndShowsTheInterstitial() {
		start();
		type("123");
		assertEquals("1|2|3||", fields());
		// Three correct digits are not yet a full PIN, so the activity stays open.
		assertFalse(activity.isFinishing());
		type("4");
		// The fourth digit completes the default PIN 1234, so the same click both plays the sound
		// and finishes the activity.
		assertTrue(keypad().mediaPlayer.isPlaying());
		assertTrue(activity.isFinishing());
		// The interstitial's load completes only on a later main-looper turn. Nothing is shown
		// until the looper is idled, after which exactly one show is logged.
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void storedPinReplacesTheDefaultAndSoundCanBeOff() {
		// A stored "9876" replaces 1234, which is then rejected. Setting sound to false keeps the
		// player silent on unlock.
		prefs().putString(Constant.KEYPAD_PASSWORD, "9876").putBoolean("sound", false).commit();
		start();
		type("1234");
		assertFalse(activity.isFinishing());
		type("9876");
		assertTrue(activity.isFinishing());
		assertFalse(keypad().mediaPlayer.isPlaying());
	}

	@Test
	public void wrongPinWarnsAndClearsAllFields() {
		start();
		type("1111");
		// Four wrong digits raise the wrong-password toast and empty every field, so the next
		// digit lands in the first field.
		assertEquals(app.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
		assertEquals("||||", fields());
		assertFalse(activity.isFinishing());
		type("5");
		assertEquals("5||||", fields());
	}

	@Test
	public void deleteClearsTheLastDigitAndNothingWhenEmpty() {
		start();
		// Delete on empty fields does nothing and does not throw.
		type("x");
		assertEquals("||||", fields());
		// Delete removes the last digit, 3, so the following 7 fills the third field.
		type("123x");
		assertEquals("1|2|||", fields());
		type("7");
		assertEquals("1|2|7||", fields());
		// The fourth field is still empty, so it keeps the off background.
		assertEquals(R.drawable.pin_step_off, drawn(R.id.password04));
	}

	@Test
	public void batteryBandsWhenChargingIconIsOff() {
		// Setting Batterystatus to false makes the icon follow the level. Each level is sent as a
		// fresh sticky broadcast, and a tick lets the display refresh.
		prefs().putBoolean("Batterystatus", false).commit();
		start();
		int[][] bands = { { 10, R.drawable.quarter_minimum }, { 50, R.drawable.half2 },
				{ 75, R.drawable.quater2 }, { 95, R.drawable.full3 } };
		for (int[] band : bands) {
			battery(band[0]);
			tick();
			assertEquals(band[0] + " % ", batteryText());
			assertEquals(band[1], drawn(R.id.imgBattery));
		}
	}

	@Test
	public void signalBandsFollowTheGsmStrength() {
		start();
		// Each pair is a GSM RSSI in dBm and the signal icon expected for it. The activity's
		// signalValue goes into the failure message, so a wrong band shows the value it computed.
		int[][] bands = { { -107, R.drawable.signal1 }, { -93, R.drawable.signal2 },
				{ -77, R.drawable.signal3 }, { -69, R.drawable.signal4 }, { -53, R.drawable.signal5 } };
		for (int[] band : bands) {
			// The shadow telephony manager delivers the new strength to registered listeners, and
			// the tick then lets the icon refresh.
			shadowOf(telephony()).setSignalStrength(SignalStrengthBuilder.newBuilder()
					.setCellSignalStrengths(Collections.singletonList(
							CellSignalStrengthGsmBuilder.newBuilder().setRssi(band[0]).build()))
					.build());
			tick();
			assertEquals(activity.signalValue + "", band[1], drawn(R.id.imgSignal));
		}
	}

	@Test
	public void lockServiceBringsTheLockScreenBackAndPausesForCalls() {
		start();
		// start() asked for the lock service. Robolectric only records started services, so the
		// test creates this one itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LockScreenServices.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(LockScreenServices.class, started).create();
		// Registered receivers get the broadcast once the looper idles, and must then start the
		// lock activity in a new task.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertLockScreenInNewTask(shadowOf(app).getNextStartedActivity());

		// Cleared so the next started service found is the one restarted after the call.
		shadowOf(app).clearStartedServices();
		// A ringing call stops the lock service, and going back to idle starts it again.
		shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
		shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(started.getComponent(), shadowOf(app).getNextStartedService().getComponent());
	}

	@Test
	public void destroyedLockScreenStopsRepaintingAndListening() {
		start();
		// After destroy, a call no longer stops the service and a new battery level no longer
		// changes the text. This shows both the listeners and the periodic refresh are gone.
		controller.pause().stop().destroy();
		shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertNull(shadowOf(app).getNextStoppedService());
		battery(10);
		tick();
		assertEquals("80 % ", batteryText());
	}

	@Test
	public void anotherAppInFrontRestartsTheLockScreenAndBackStays() {
		start();
		// After a back press, and then a pause and resume with no other app in front, the lock
		// screen is still not finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		controller.pause().resume();
		assertFalse(activity.isFinishing());

		// A running task whose base activity belongs to another app makes that app appear to be in
		// front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName("com.other.app", "com.other.app.Home");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// Cleared so the only started activity checked is the one caused by this pause.
		shadowOf(app).clearNextStartedActivities();
		controller.pause();
		// Pausing while another app is in front finishes this instance and starts a fresh lock
		// screen in a new task.
		assertTrue(activity.isFinishing());
		assertLockScreenInNewTask(shadowOf(app).getNextStartedActivity());
	}
}
