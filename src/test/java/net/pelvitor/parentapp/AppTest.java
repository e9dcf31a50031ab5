/*
 * Robolectric tests drive MainActivity and SplashActivity and check what the app's WebView (view
 * id 100) loads. Notification intents carry a Base64-encoded page path in the "tag" extra. The
 * tests check that this path resolves under the pages folder, that the matching notification is
 * cancelled, and that a missing or escaping path falls back to the login page. The last test
 * covers SQLiteAdapter.GetAccountId against a database file it creates and removes itself.
 */
package net.pelvitor.parentapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebView;
import java.io.File;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private static final String PAGES = "file:///android_asset/www/pages/";
	private static final String LOGIN = PAGES + "parent/login.html";

	/**
	 * Builds the intent form the tests expect from a tapped notification, with the relative page
	 * path Base64-encoded under "tag".
	 */
	private static Intent notification(String page) {
		return new Intent().putExtra("tag", Base64.getEncoder().encodeToString(page.getBytes()));
	}

	private static String loaded(Activity activity) {
		// Runs pending main-looper tasks first, so any load the activity posted has happened
		// before the URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl();
	}

	private static String open(Intent intent) {
		return loaded(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
	}

	@Test
	public void launcherStartsLoginPageUnderSplash() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.pelvitor.parentapp");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals(LOGIN, loaded(activity));
		Intent splash = shadowOf(activity).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
	}

	@Test
	public void splashShowsWithoutTitleAndClosesItself() throws InterruptedException {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(shadowOf(splash).getContentView().getBackground() instanceof ColorDrawable);
		assertFalse(splash.isFinishing());
		// Polls at most 100 times at 100 ms, so the splash must finish itself within about ten
		// seconds.
		for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
			Thread.sleep(100);
		}
		assertTrue(splash.isFinishing());
	}

	@Test
	public void notificationOpensItsPageAndIsCancelled() {
		Intent intent = notification("child/news.html?id=3#top");
		// The notification id is the hash of the encoded tag string, so only that id should be
		// cancelled while id + 1 survives.
		int id = intent.getStringExtra("tag").hashCode();
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		manager.notify(id, new Notification());
		manager.notify(id + 1, new Notification());
		assertEquals(PAGES + "child/news.html?id=3#top", open(intent));
		assertNull(shadowOf(manager).getNotification(id));
		assertNotNull(shadowOf(manager).getNotification(id + 1));
		// An intent without "tag" opens the login page.
		assertEquals(LOGIN, open(new Intent().putExtra("other", "x")));
	}

	@Test
	public void notificationReachesRunningApp() {
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, notification("a.html")).setup();
		// newIntent redelivers to the running activity, which must reload; a bare intent then
		// returns it to login.
		app.newIntent(notification("b.html"));
		assertEquals(PAGES + "b.html", loaded(app.get()));
		app.newIntent(new Intent());
		assertEquals(LOGIN, loaded(app.get()));
	}

	@Test
	public void pathsLeavingPagesFallBackToLogin() {
		// Parent-directory steps in plain, percent-encoded or backslash form must all fall back to
		// login, while "../" inside a query string is kept as is.
		assertEquals(LOGIN, open(notification("../secret.html")));
		assertEquals(LOGIN, open(notification("%2E%2E/x.html")));
		assertEquals(LOGIN, open(notification("a\\..\\x.html")));
		assertEquals(PAGES + "a.html?p=../b", open(notification("a.html?p=../b")));
	}

	@Test
	public void accountIdIsFirstRowOrMinusOne() {
		File file = new File("/data/data/net.pelvitor.parentapp/app_database/file__0/0000000000000001.db");
		SQLiteAdapter adapter = new SQLiteAdapter(RuntimeEnvironment.getApplication());
		// Deleting first means a missing file must yield -1.
		file.delete();
		assertEquals(-1, adapter.GetAccountId());
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		try {
			db.execSQL("CREATE TABLE AccountId (P_AccountId INTEGER)");
			// An empty table also yields -1; after inserting 42 then 7, the first row, 42, is
			// returned.
			assertEquals(-1, adapter.GetAccountId());
			db.execSQL("INSERT INTO AccountId VALUES (42), (7)");
			assertEquals(42, adapter.GetAccountId());
		} finally {
			// Closing and deleting in finally leaves no file behind for other tests, even when an
			// assertion fails.
			db.close();
			file.delete();
		}
	}
}
