/*
 * Runs the whole app in Robolectric instead of checking it. It starts a ShopServer, points the
 * HTTP proxy at it and opens the activity named by the package's launch intent. Then, for ten
 * seconds, it keeps idling the main looper and opening whichever activity was asked for next. Each
 * screen it opens is printed with a running number and its window drawn to a PNG file. Native
 * graphics mode makes that drawing produce real pixels.
 */
package com.cn.quaroro.lingmao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ShopServer;

/**
 * The app's start (see README; the default test run leaves it out): the replacement server, the
 * proxy setting pointing at it, the launcher's activity opened as Android's launcher would, and
 * the main looper left to run for ten seconds. Each screen that comes to the front is printed and
 * drawn to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShopServer server = ShopServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent is the one a home screen would send. If it is null, no screen opens on
		// the first pass.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		int screens = 0;
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			if (intent != null) {
				// The class is loaded by the name in the intent, so any started screen can be
				// built the same way.
				Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				show(Robolectric.buildActivity(screen, intent).setup().get(), ++screens);
			}
			// The sleep lets background replies arrive before the looper runs what they posted.
			// Only one started intent is taken per pass, and any others wait for later passes.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		server.stop();
	}

	private static void show(Activity activity, int number) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("screen " + number + ": " + name);
		View root = activity.getWindow().getDecorView();
		// The bitmap has the decor view's size, so the drawing covers the whole window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Files are numbered in the order screens appeared, so a screen shown twice gets two
		// files.
		File file = new File("target/screens/" + number + "-" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
