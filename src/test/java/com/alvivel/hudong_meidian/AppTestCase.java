package com.alvivel.hudong_meidian;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvivel.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Base of the app's tests: a fresh server stand-in for each test, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// Points the app at this test's server. It is set before each test builds any screen.
		System.setProperty("hudong_meidian.url", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while background answers arrive. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds with a 20 ms sleep give the 10 s limit in the failure message. The looper is
		// idled before each check so answers posted from background threads are handled first.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in 10 s");
	}

	/** The login state the screens read and write. */
	protected static SharedPreferences prefs() {
		// The file name must match the one the screens use, or the tests and the app would see
		// different login states.
		return RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Writes the login state as the login screen does. */
	protected static void logIn(String id, String phone, String name) {
		SharedPreferences.Editor editor = prefs().edit();
		editor.putString("id", id);
		editor.putString("user", phone);
		editor.putString("name", name);
		// commit writes at once, so a screen built or clicked right after sees the new login.
		editor.commit();
	}
}
