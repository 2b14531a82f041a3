/*
 * Shows a grid of grab names loaded from the grabs table. Depending on an intent flag, a tap
 * either sends the picked grab to GameActivity or shows its sample and then its details. onCreate
 * builds the grid and both reusable intents, onStart reads the extras and may switch to choice
 * mode, and onItemClick reloads the tapped row by its number. In help mode the grab intent is
 * filled before the sample screen starts, so onActivityResult can launch it with those extras once
 * the sample returns. The home button and each grid tap vibrate with the game's shared pattern.
 */
package com.mileren.grabyourboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

public class HelpActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Request code for the sample screen; onActivityResult matches it to chain into GrabActivity.
	 */
	public static final int GRABSAMPLE_INTENT = 101;
	Intent mGrabIntent;
	Intent mGrabSampleIntent;
	TextView m_txt_help;
	Button m_btn_home_help;
	/**
	 * Set only in onStart when the launching intent carries ischoice true; it decides which branch
	 * onItemClick takes.
	 */
	Boolean isChoiceMode = false;
	Vibrator mVibrator;
	GrabsAdapter mAdapter;
	Bundle mExtras;
	SharedPreferences mPreferences;

	@Override
	protected void onStart() {
		super.onStart();
		// Getting mode and params
		mExtras = this.getIntent().getExtras();
		if (mExtras != null) {
			if (mExtras.containsKey("ischoice")) {
				if (mExtras.getBoolean("ischoice", false)) {
					isChoiceMode = true;

					// onStart runs after onCreate, so m_txt_help is already bound here.
					m_txt_help.setText(R.string.str_txt_choice);
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Font ds Moster
		Typeface tf = Typeface.createFromAsset(this.getAssets(),
				"fonts/ds_moster.ttf");
		// Preferences
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Title help
		m_txt_help = (TextView) findViewById(R.id.txt_help);
		m_txt_help.setTypeface(tf);
		// Home button
		m_btn_home_help = (Button) findViewById(R.id.btn_home_help);
		m_btn_home_help.setOnClickListener(this);
		// Grid
		String grabsGrid[] = new String[18];
		// Database
		SQLiteOpenHelper dbHelper = new DBHelper(this);
		SQLiteDatabase mGrabs = dbHelper.getWritableDatabase();
		Cursor grabsCurs = mGrabs.query("grabs", null, null, null,
				null, null, null);
		while (grabsCurs.moveToNext()) {
			// Column 1 holds a 1-based grab number used as the grid slot, so number 3 fills index
			// 2; a number outside 1..18 throws, and numbers absent from the table leave null
			// cells.
			grabsGrid[grabsCurs.getInt(1) - 1] = grabsCurs.getString(2);
		}
		grabsCurs.close();
		mGrabs.close();
		GridView m_grd_grabs = (GridView) findViewById(R.id.grd_grabs);
		mAdapter = new GrabsAdapter(this.getApplicationContext(),
				R.layout.grab_cell, grabsGrid);
		m_grd_grabs.setAdapter(mAdapter);
		m_grd_grabs.setOnItemClickListener(this);
		// Intent
		mGrabIntent = new Intent(this, GrabActivity.class);
		mGrabSampleIntent = new Intent(this, GrabSampleActivity.class);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GRABSAMPLE_INTENT:
			// Starts GrabActivity with the extras onItemClick last stored in the field; resultCode
			// is not checked.
			startActivity(mGrabIntent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		mVibrator.vibrate(GameActivity.PATTERN, -1);
		SQLiteOpenHelper dbHelper = new DBHelper(this);
		SQLiteDatabase mGrabs = dbHelper.getWritableDatabase();
		// Grid positions are 0-based while numbers are 1-based, so tapping cell 0 queries number =
		// 1.
		Cursor grabsCurs = mGrabs.query("grabs", null,
				"number = " + (position + 1), null, null, null, null);
		// Mode choice
		if (isChoiceMode) {
			Intent mGameIntent = new Intent(this, GameActivity.class);
			if (grabsCurs.moveToNext()) {
				// With reggoofy on (the default), button column 4 is used and hand flag 1 maps to
				// the left hand; with it off, column 3 is used and the same flag maps to the right
				// hand. Stored button values are 1-based indexes into mButtonsId.
				if (mPreferences.getBoolean("reggoofy", true)) {
					mGameIntent.putExtra("rightbuttonid",
							GameActivity.mButtonsId[grabsCurs.getInt(4) - 1]);
					if (grabsCurs.getInt(6) == 1) {
						mGameIntent.putExtra("righthandid",
								R.id.btn_lefthand);
					} else {
						mGameIntent.putExtra("righthandid",
								R.id.btn_righthand);
					}
				} else {
					mGameIntent.putExtra("rightbuttonid",
							GameActivity.mButtonsId[grabsCurs.getInt(3) - 1]);
					if (grabsCurs.getInt(6) == 1) {
						mGameIntent.putExtra("righthandid",
								R.id.btn_righthand);
					} else {
						mGameIntent.putExtra("righthandid",
								R.id.btn_lefthand);
					}
				}
				mGameIntent.putExtra("name", grabsCurs.getString(2));
				mGameIntent.putExtra("desc",
						getResources().getString(grabsCurs.getInt(5)));
				mGameIntent.putExtra("sound", grabsCurs.getInt(7));

			}
			grabsCurs.close();
			// mExtras is non-null here because choice mode is only set when extras exist.
			mGameIntent.putExtra("isgoofy", mExtras.getBoolean("isgoofy"));
			mGameIntent.putExtra("ischeck", mExtras.getBoolean("ischeck"));
			startActivity(mGameIntent);
			finish();
		} else {
			// Mode help
			if (grabsCurs.moveToNext()) {
				String name = grabsCurs.getString(2);
				mGrabSampleIntent.putExtra("name", name);
				mGrabSampleIntent.putExtra("sound", grabsCurs.getInt(7));
				mGrabIntent.putExtra("name", name);
				mGrabIntent.putExtra("desc",
						getResources().getString(grabsCurs.getInt(5)));
				// Column 9 is used when snowwake is on (the default), column 8 otherwise.
				if (mPreferences.getBoolean("snowwake", true)) {
					mGrabIntent.putExtra("picture", grabsCurs.getInt(9));
				} else {
					mGrabIntent.putExtra("picture", grabsCurs.getInt(8));
				}
				startActivityForResult(mGrabSampleIntent, GRABSAMPLE_INTENT);
			}
			grabsCurs.close();
		}
		mGrabs.close();
	}

	@Override
	public void onClick(View v) {
		mVibrator.vibrate(GameActivity.PATTERN, -1);
		switch (v.getId()) {
		case R.id.btn_home_help:
			finish();
			break;
		}
	}

}
