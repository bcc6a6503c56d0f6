/*
 * Launches whichever activity the manifest marks as the launcher and drives it through full
 * startup under Robolectric. It then renders the window's decor view into a bitmap and writes that
 * bitmap as a PNG. A battery broadcast is seeded first so the activity finds battery data when it
 * starts.
 */
package com.brabetec.love.password.screen.lock.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would, under Robolectric, and saves a picture of the lock screen to
 * target/lockscreen.png. Run it with: mvn -B test -Dtest=LockScreenStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A device always holds this sticky broadcast.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80));
		// Going through the launch intent means the manifest's launcher entry is the one started.
		// With no launcher declared, the intent is null and the next line throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs create, start, post-create, resume and visible, so the views are laid out
		// and have a real width and height before they are drawn.
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the laid-out decor view's size, and ARGB_8888 keeps full colour and
		// alpha.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/lockscreen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Lock screen saved to " + file);
	}
}
