/*
 * Full-screen, title-less splash whose onCreate posts a one-shot finish on a Handler.
 */
package com.mileren.grabyourboard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows the splash picture over the menu and closes itself after MainActivity.TIME_GRAB.
 */
public class PreviewActivity extends Activity {
	Runnable run = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preview);
		// No result is set, so a caller that waits for one gets RESULT_CANCELED when this
		// finishes.
		new Handler().postDelayed(run, MainActivity.TIME_GRAB);
	}
}
