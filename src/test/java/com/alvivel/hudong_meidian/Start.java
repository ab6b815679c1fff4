/*
 * Starts the test server, points the app at it through the hudong_meidian.url system property and
 * launches the activity the manifest marks as launcher. It lets that activity run for about three
 * seconds and writes a PNG of its window to target/home.png, using native graphics mode so that
 * drawing into a Bitmap produces real pixels.
 */
package com.alvivel.hudong_meidian;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alvivel.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (README): the server stand-in, then MyApplication and the manifest's launcher under Robolectric;
 * waits for the home screen's answers and saves a picture of it to target/home.png.
 * Run with {@code mvn -B test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		// The property is set before the activity is built, so code that reads it on start-up sees
		// this server's URL.
		System.setProperty("hudong_meidian.url", server.url());
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher class is resolved by name from the intent, so the test follows whatever the
		// manifest declares.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, launch).setup().visible().get();
		// 150 rounds of 20 ms of looper time plus a 20 ms real sleep, about three seconds of each,
		// let the server's answers arrive and their posted callbacks run.
		for (int i = 0; i < 150; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		View root = home.getWindow().getDecorView();
		// The bitmap takes the decor view's size, which it has because visible() attached the
		// window.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// FileOutputStream fails if the target directory is missing; try-with-resources closes the
		// stream after the PNG is written.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen saved to target/home.png");
		server.stop();
	}
}
