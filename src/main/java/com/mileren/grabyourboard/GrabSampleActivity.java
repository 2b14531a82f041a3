/*
 * Full-screen, title-less screen whose onCreate fills in and animates the title, starts the sound,
 * then arms a one-shot timer whose runnable ends the activity.
 */
package com.mileren.grabyourboard;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * Shows the grab's name from the "name" extra, plays its "sound" and, after
 * MainActivity.TIME_GRAB_SAMPLE, returns RESULT_OK to the caller.
 */
public class GrabSampleActivity extends Activity {
	Runnable run = new Runnable() {
		@Override
		public void run() {
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android only allows a window feature to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grab_sample);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/ds_moster.ttf");
		Bundle extras = getIntent().getExtras();

		TextView m_txt_title_sample = (TextView) findViewById(R.id.txt_title_sample);
		m_txt_title_sample.setTypeface(tf);
		m_txt_title_sample.setText(extras.getString("name"));
		m_txt_title_sample.startAnimation(AnimationUtils.loadAnimation(this, R.anim.name_anim));

		// The "sound" extra is read as a resource id; create returns an already prepared player,
		// so start can follow at once.
		MediaPlayer mp = MediaPlayer.create(this, extras.getInt("sound"));
		// Released on completion, since nothing keeps a reference to the player.
		mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();

		// The timer runs apart from playback, so RESULT_OK is sent after TIME_GRAB_SAMPLE whether
		// or not the sound has ended.
		new Handler().postDelayed(run, MainActivity.TIME_GRAB_SAMPLE);
	}
}
