package net.pelvitor.parentapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class SplashActivity extends Activity {
	// Set Duration of the Splash Screen
	private long ms = 0;
	private final long splashTime = 2000;
	private final boolean splashActive = true;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.splash_screen );

		// Thread for displaying the SplashScreen
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				// finish runs in finally, so an interrupted wait still closes the splash.
				try {
					// Counts in 100 ms steps: 2000 / 100 gives 20 sleeps, about two seconds.
					while ( ms < splashTime ) {
						ms += 100;
						sleep( 100 );

					}
				} catch ( Exception e ) {
				} finally {
					//on complete next activity automatically
					finish();

				}
			}
		};
		splashThread.start();

	}

}
