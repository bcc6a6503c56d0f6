/*
 * Compares four typed digits with the PIN saved under Constant.KEYPAD_PASSWORD, using "1234" when
 * none is stored. Each key's listener sets value, increments count and calls counter, which writes
 * the digit into the field at position count or, on the fourth digit, joins the four field texts
 * and checks them. A match plays the unlock sound if enabled, finishes the hosting Activity and
 * loads an interstitial that shows itself once loaded; a mismatch shows a toast and clears all
 * fields. init reads context for the font, so context must be set before init runs.
 */
package com.brabetec.love.password.screen.lock.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.brabetec.love.password.screen.lock.free.constant.Constant;

/**
 * Four-digit PIN keypad. count is the number of digits entered (0 to 4), and field N shows digit N.
 */
public class NumberClass extends RelativeLayout {

	private EditText password1;
	private EditText password2;
	private EditText password3;
	private EditText password4;
	/**
	 * Stays between 0 and 4 while keys are pressed; after a correct PIN it is left at 4, so
	 * further presses push it past every case in counter and do nothing.
	 */
	int count = 0;
	/**
	 * Holds the code of the last key, the same codes counter accepts.
	 */
	int value;
	/**
	 * Read once when the view is built, defaulting to true; later preference changes need a new
	 * view.
	 */
	boolean sound;
	MediaPlayer mediaPlayer;
	private SharedPreferences sharedPreferences;
	private Context context;
	/**
	 * Stays null until a correct PIN creates it, so displayInterstitial must not run before then.
	 */
	private InterstitialAd interstitial;

	public NumberClass(Context context) {

		super(context);
		// Must come before init, because twelve_button loads the typeface through context.
		this.context = context;
		init();

		sharedPreferences = context.getSharedPreferences(
				Constant.SHARE_PREFERENCE, Context.MODE_PRIVATE);

		sound = sharedPreferences.getBoolean("sound", true);
		// MediaPlayer.create returns a player already prepared, so start can be called straight
		// away on a match.
		mediaPlayer = MediaPlayer.create(context, R.raw.iphone);

	}

	public NumberClass(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	private void init() {

		// Inflated without a parent and then added as this layout's only child, so the
		// findViewById calls below search inside it.
		RelativeLayout lytContainer = (RelativeLayout) RelativeLayout.inflate(
				getContext(), R.layout.twelve_key_entry, null);
		addView(lytContainer);

		password1 = (EditText) findViewById(R.id.password01);
		password2 = (EditText) findViewById(R.id.password02);
		password3 = (EditText) findViewById(R.id.password03);
		password4 = (EditText) findViewById(R.id.password04);

		twelve_button();

	}

	private void twelve_button() {

		TextView onekey = (TextView) findViewById(R.id.one);
		TextView twokey = (TextView) findViewById(R.id.two);
		TextView threekey = (TextView) findViewById(R.id.three);
		TextView fourkey = (TextView) findViewById(R.id.four);
		TextView fivekey = (TextView) findViewById(R.id.five);
		TextView sixkey = (TextView) findViewById(R.id.six);
		TextView sevenkey = (TextView) findViewById(R.id.seven);
		TextView eightkey = (TextView) findViewById(R.id.eight);
		TextView ninekey = (TextView) findViewById(R.id.nine);
		TextView zerokey = (TextView) findViewById(R.id.zero);
		TextView delete = (TextView) findViewById(R.id.cancel);
		TextView passcode = (TextView) findViewById(R.id.tv_passcode);

		// The typeface is loaded from assets each time a keypad is built and shared by all twelve
		// labels.
		Typeface Pinfont = Typeface.createFromAsset(context.getAssets(),
				"fonts/HelveticaNeueLTStd-Lt-large-less-greater.otf");

		onekey.setTextSize(30);
		onekey.setTypeface(Pinfont);
		twokey.setTypeface(Pinfont);
		twokey.setTextSize(30);
		threekey.setTypeface(Pinfont);
		threekey.setTextSize(30);
		fourkey.setTypeface(Pinfont);
		fourkey.setTextSize(30);
		fivekey.setTypeface(Pinfont);
		fivekey.setTextSize(30);
		sixkey.setTypeface(Pinfont);
		sixkey.setTextSize(30);
		sevenkey.setTypeface(Pinfont);
		sevenkey.setTextSize(30);
		eightkey.setTypeface(Pinfont);
		eightkey.setTextSize(30);
		ninekey.setTypeface(Pinfont);
		ninekey.setTextSize(30);
		zerokey.setTypeface(Pinfont);
		zerokey.setTextSize(30);
		delete.setTypeface(Pinfont);
		delete.setTextSize(15);
		passcode.setTypeface(Pinfont);
		passcode.setTextSize(15);
		

		// Every key, delete included, increments count before counter runs. counter relies on this
		// pre-increment.
		onekey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				value = 1;
				count++;
				counter(value);
			}
		});
		twokey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				value = 2;
				count++;
				counter(value);

			}
		});
		threekey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				value = 3;
				count++;
				counter(value);

			}
		});
		fourkey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				value = 4;
				count++;
				counter(value);

			}
		});
		fivekey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				value = 5;
				count++;
				counter(value);

			}
		});
		sixkey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				value = 6;
				count++;
				counter(value);

			}
		});
		sevenkey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				value = 7;
				count++;
				counter(value);

			}
		});
		eightkey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				value = 8;
				count++;
				counter(value);

			}
		});
		ninekey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				value = 9;
				count++;
				counter(value);

			}
		});
		zerokey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				value = 0;
				count++;
				counter(value);

			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				value = -1;
				count++;
				counter(value);

			}
		});

	}

	/**
	 * Called from onAdLoaded, so the isLoaded check normally passes; a direct call before a
	 * correct PIN would meet a null field.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Takes a digit 0 to 9, -1 for delete or -2 for a full reset, after the caller has already
	 * incremented count.
	 */
	public void counter(final int val) {

		// No key in this class sends -2. It clears the texts but not the backgrounds, and with
		// count at 0 neither the delete branch nor any case below matches, so nothing else runs.
		if (val == -2) {
			password1.setText("");
			password2.setText("");
			password3.setText("");
			password4.setText("");
			count = 0;
		}

		if (val == -1) {

			// This undoes the caller's increment. The case below then removes one more. For
			// example, with 3 digits entered: 4, then 3, then field 3 is cleared and count ends at
			// 2. With 0 digits, count returns to 0 and nothing is cleared.
			count--;

			switch (count) {
			case 1:

				password1.setText("");

				password1.setBackgroundResource(R.drawable.pin_step_off);
				count--;
				break;

			case 2:

				password2.setText("");

				password2.setBackgroundResource(R.drawable.pin_step_off);
				count--;
				break;

			case 3:

				password3.setText("");

				password3.setBackgroundResource(R.drawable.pin_step_off);
				count--;
				break;

			case 4:

				password4.setText("");

				password4.setBackgroundResource(R.drawable.pin_step_off);
				count--;
				break;

			}
			// a deletion must not write the -1 marker into a digit field
			return;
		}

		// count is now the 1-based position of the new digit.
		switch (count) {

		// For example, pressing 7 then 2 leaves count at 2, field 1 showing 7 and field 2 showing
		// 2, both with the on background.
		case 1:

			password1.setText("" + val);
			password1.setBackgroundResource(R.drawable.pin_step_on);

			break;

		case 2:

			password2.setText("" + val);
			password2.setBackgroundResource(R.drawable.pin_step_on);

			break;

		case 3:

			password3.setText("" + val);
			password3.setBackgroundResource(R.drawable.pin_step_on);

			break;

		case 4:

			password4.setText("" + val);
			password4.setBackgroundResource(R.drawable.pin_step_on);

			// Empty fields would give a shorter string, but each of the four fields was filled by
			// the presses that brought count to 4.
			String result = password1.getText().toString()
					+ password2.getText().toString()
					+ password3.getText().toString()
					+ password4.getText().toString();

			// When no PIN has been saved, the default "1234" is what unlocks.
			if (result
					.equals(sharedPreferences.getString(Constant.KEYPAD_PASSWORD,
							"1234"))) {

				if (sound)
					mediaPlayer.start();

				((Activity) context).finish();

				// The ad is requested after finish has been called, using this view's context,
				// which is the finishing Activity.
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.addTestDevice("TEST_DEVICE_ID").build();
				interstitial = new InterstitialAd(getContext());
				interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
				interstitial.loadAd(adRequest);
				// The listener is attached just after loadAd; when loading completes it calls
				// displayInterstitial, which shows the ad only if loaded.
				interstitial.setAdListener(new AdListener() {
					public void onAdLoaded() {
						displayInterstitial();
					}

				});

			} else {
				// A wrong PIN clears all four fields and resets count, so the next key fills field
				// 1.
				Toast.makeText(context, context.getString(R.string.wrong_password),
						Toast.LENGTH_LONG).show();
				password1.setText("");
				password1.setBackgroundResource(R.drawable.pin_step_off);

				password2.setText("");
				password2.setBackgroundResource(R.drawable.pin_step_off);

				password3.setText("");
				password3.setBackgroundResource(R.drawable.pin_step_off);

				password4.setText("");
				password4.setBackgroundResource(R.drawable.pin_step_off);

				count = 0;

			}

		}
	}
}
