/*
 * Hosts the Cordova web view and chooses its page from the intent: when extras exist, the tag
 * extra is Base64-decoded into a path under pages/, otherwise the parent login page loads.
 * onCreate and onNewIntent run the same routing, so an intent delivered to a running instance is
 * handled like a launch. onCreate then opens SplashActivity on top, which finishes itself after
 * about two seconds.
 */
package net.pelvitor.parentapp;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		super.init();
		Bundle notificationBundle = intent.getExtras();
		Log.v("notificationBundle", "notificationBundle on new intent = " + notificationBundle);
		if (notificationBundle != null) {
			M_NotificationAppPageRedirect(notificationBundle);
		}
		else {
			M_StartAppPageRedirect();
		}
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        Bundle notificationBundle = getIntent().getExtras();
		Log.v("notificationBundle", "notificationBundle = " + notificationBundle);
		if (notificationBundle != null) {
			M_NotificationAppPageRedirect(notificationBundle);
		} else {
			M_StartAppPageRedirect();
		}
      // Started after the page load begins, so the splash covers the web view until SplashActivity
      // finishes itself.
      startActivity(new Intent(this, SplashActivity.class));

    }
   @Override
    public void onDestroy () {
	    Log.v("MainActivity", "before on destroy");
	    super.onDestroy();
    }
	public void M_StartAppPageRedirect() {
		Log.v("MainActivity", "login.html");
			super.loadUrl("file:///android_asset/www/pages/parent/login.html"); 
	}
	/**
	 * The tag is Base64 of a path relative to pages/. A missing tag, a tag that does not decode,
	 * or a path that fails isWithinPages, falls back to the login page.
	 */
	public void M_NotificationAppPageRedirect(Bundle notificationBundle) {
		String tag = notificationBundle.getString("tag");
		if (tag != null) {
			NotificationManager mNotifyMgr = (NotificationManager) 
			getSystemService(NOTIFICATION_SERVICE);
			// Cancels the notification whose id is the tag's hashCode before decoding, so even a
			// tag that falls back to login is cleared.
			mNotifyMgr.cancel(tag.hashCode());
			String page = decodeTag(tag);
			if (!page.isEmpty() && isWithinPages(page)) {
				super.loadUrl("file:///android_asset/www/pages/"+ page);
			}
			else {
				super.loadUrl("file:///android_asset/www/pages/parent/login.html");
			}
		}
		else {
			super.loadUrl("file:///android_asset/www/pages/parent/login.html");
		}
	}
	private boolean isWithinPages(String page) {
		int end = page.length();
		// Only the text before the first ? or # is checked; for parent/home.html?next=.. the query
		// is ignored and the result is true.
		int query = page.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		int fragment = page.indexOf('#');
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		// Percent-decoding and turning backslashes into slashes come before the split, so
		// parent/%2E%2E/x.html becomes parent/../x.html and is rejected; trimming also catches a
		// segment like " .. ".
		String path = Uri.decode(page.substring(0, end)).replace('\\', '/');
		for (String segment : path.split("/")) {
			if ("..".equals(segment.trim())) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Returns an empty string if the tag is not Base64 or the UTF-8 conversion fails.
	 */
	public String decodeTag(String notificationTag) {
		Log.v("notificationTag", "notificationTag = " + notificationTag);

		String page = "";
		try {
			byte[] data = Base64.decode(notificationTag, Base64.DEFAULT);
			page = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		return page;
	}
}
