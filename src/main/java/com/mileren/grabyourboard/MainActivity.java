/*
 * Runs the main menu. Four pairs of red and grey buttons show persisted choices; each click is
 * saved in the default SharedPreferences, and the menu starts the help, game or preview screens.
 * onCreate opens the grabs database and builds mList with two image entries per grab row. If any
 * PNG is absent and Utils.checkSpeedConnect allows, it shows a confirm dialog whose yes button
 * opens a spinner and starts DownloadThread, which reports progress through the main-thread
 * handler. getRandom and callRandomGrab draw a grab number not yet in usedgrabs and pass that
 * grab's row to GameActivity as extras.
 */
package com.mileren.grabyourboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Created on the main thread, so handleMessage runs there and may touch mPD; DownloadThread
	 * posts its progress through it.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both values come from the Bundle built in DownloadThread.run, so a message with
			// count 3 and size 34 reads as str_loaded, 3, str_loadedof, 34.
			int size = msg.getData().getInt("size");
			int count = msg.getData().getInt("count");
			// mPD is non-null here because the yes button calls showDialog(IDD_DOWNLOAD), which
			// runs onCreateDialog, before it starts the thread that sends these messages.
			mPD.setMessage(getResources().getString(R.string.str_loaded) + " " + count + " " + getResources().getString(R.string.str_loadedof) + " " + size);
		};
	};

	public static final int TIME_FLASH = 1000;
	public static final int TIME_INTERVAL = TIME_FLASH / 2;
	public static final int CHOICE_INTENT = 100;
	public static final int PREVIEW_INTENT = 101;
	/**
	 * Grab numbers drawn by getRandom fall in 1..COUNT, and COUNT rows in usedgrabs means every
	 * number has been used.
	 */
	public static final int COUNT = 17;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	static final int IDD_DOWN = 201;
	static final int IDD_DOWNLOAD = 202;

	public static final int TIME_GRAB_SAMPLE = 3000;
	public static final int TIME_GRAB = 5000;

	Vibrator mVibrator;
	Button m_btn_help;
	Button m_btn_start;
	Button m_btn_buy;

	Button m_btn_snow;
	Button m_btn_wake;
	Button m_btn_reg;
	Button m_btn_goofy;
	Button m_btn_check;
	Button m_btn_proof;
	Button m_btn_rnd;
	Button m_btn_man;

	Intent mHelpIntent;
	Intent mGameIntent;
	Intent mGrabIntent;
	Intent mPreviewIntent;
	SharedPreferences mPreferences;
	SharedPreferences.Editor mEditor;

	SQLiteOpenHelper mHelper;
	SQLiteDatabase mGrabs;
	Random mRandom;

	Resources mResources;

	/**
	 * Drawable ids picked in onCreate by locale; onStart and onClick pass the red one for the
	 * chosen button of a pair and the grey one for the other.
	 */
	Integer menu_red_button_snow_big;
	Integer menu_grey_button_snow_small;
	Integer menu_red_button_wake_big;
	Integer menu_grey_button_wake_small;

	Integer regular_red;
	Integer regular_grey;
	Integer goofy_red;
	Integer goofy_grey;
	Integer check_red;
	Integer check_grey;
	Integer proof_red;
	Integer proof_grey;
	Integer random_red;
	Integer random_grey;
	Integer manual_red;
	Integer manual_grey;

	ProgressDialog mPD;
    /**
     * Holds two entries per grabs row. Each entry has a prefix, a name from column 2 and a uri
     * from column 10 or 11. It is read on the main thread and by DownloadThread.
     */
    ArrayList<Map<String, String>> mList;
    ArrayList<Map<String, String>> mList2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window feature must be requested before setContentView adds content, otherwise the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.main);

		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mEditor = mPreferences.edit();
		mHelper = new DBHelper(MainActivity.this);

		// mGrabs stays open for the activity's lifetime; getRandom and callRandomGrab query it,
		// and onDestroy closes it.
		mGrabs = mHelper.getWritableDatabase();

		mRandom = new Random();

		mResources = getResources();

    	// A Russian locale selects the ru_-prefixed drawables; every other language gets the
    	// default set.
    	if (mResources.getConfiguration().locale.getLanguage().equals("ru")) {
    		menu_red_button_snow_big = R.drawable.ru_menu_red_button_snow_big;
    		menu_grey_button_snow_small = R.drawable.ru_menu_grey_button_snow_small;
    		menu_red_button_wake_big = R.drawable.ru_menu_red_button_wake_big;
    		menu_grey_button_wake_small = R.drawable.ru_menu_grey_button_wake_small;

    		regular_red = R.drawable.ru_regular_red;
    		regular_grey = R.drawable.ru_regular_grey;
    		goofy_red = R.drawable.ru_goofy_red;
    		goofy_grey = R.drawable.ru_goofy_grey;
    		check_red = R.drawable.ru_check_red;
    		check_grey = R.drawable.ru_check_grey;
    		proof_red = R.drawable.ru_proof_red;
    		proof_grey = R.drawable.ru_proof_grey;
    		random_red = R.drawable.ru_random_red;
    		random_grey = R.drawable.ru_random_grey;
    		manual_red = R.drawable.ru_manual_red;
    		manual_grey = R.drawable.ru_manual_grey;
    	} else {
    		menu_red_button_snow_big = R.drawable.menu_red_button_snow_big;
    		menu_grey_button_snow_small = R.drawable.menu_grey_button_snow_small;
    		menu_red_button_wake_big = R.drawable.menu_red_button_wake_big;
    		menu_grey_button_wake_small = R.drawable.menu_grey_button_wake_small;

    		regular_red = R.drawable.regular_red;
    		regular_grey = R.drawable.regular_grey;
    		goofy_red = R.drawable.goofy_red;
    		goofy_grey = R.drawable.goofy_grey;
    		check_red = R.drawable.check_red;
    		check_grey = R.drawable.check_grey;
    		proof_red = R.drawable.proof_red;
    		proof_grey = R.drawable.proof_grey;
    		random_red = R.drawable.random_red;
    		random_grey = R.drawable.random_grey;
    		manual_red = R.drawable.manual_red;
    		manual_grey = R.drawable.manual_grey;
    	}

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/ds_moster.ttf");

		m_btn_help = (Button) findViewById(R.id.btn_help);
		m_btn_start = (Button) findViewById(R.id.btn_start);
		m_btn_buy = (Button) findViewById(R.id.btn_buy);

		m_btn_help.setOnClickListener(this);
		m_btn_start.setOnClickListener(this);
		m_btn_buy.setOnClickListener(this);

		m_btn_snow = (Button) findViewById(R.id.btn_snow);
		m_btn_wake = (Button) findViewById(R.id.btn_wake);

		m_btn_reg = (Button) findViewById(R.id.btn_reg);
		m_btn_goofy = (Button) findViewById(R.id.btn_goofy);

		m_btn_check = (Button) findViewById(R.id.btn_check);
		m_btn_proof = (Button) findViewById(R.id.btn_proof);

		m_btn_rnd = (Button) findViewById(R.id.btn_rnd);
		m_btn_man = (Button) findViewById(R.id.btn_man);

		m_btn_help.setTypeface(tf);
		m_btn_start.setTypeface(tf);
	 	m_btn_snow.setTypeface(tf);
		m_btn_wake.setTypeface(tf);
		m_btn_reg.setTypeface(tf);
		m_btn_goofy.setTypeface(tf);
		m_btn_check.setTypeface(tf);
		m_btn_proof.setTypeface(tf);
		m_btn_rnd.setTypeface(tf);
		m_btn_man.setTypeface(tf);

	 	m_btn_snow.setOnClickListener(this);
		m_btn_wake.setOnClickListener(this);
		m_btn_reg.setOnClickListener(this);
		m_btn_goofy.setOnClickListener(this);
		m_btn_check.setOnClickListener(this);
		m_btn_proof.setOnClickListener(this);
		m_btn_rnd.setOnClickListener(this);
		m_btn_man.setOnClickListener(this);

		mHelpIntent = new Intent(this,HelpActivity.class);
		mGameIntent = new Intent(this,GameActivity.class);
		mGrabIntent = new Intent(this,GrabActivity.class);
		mPreviewIntent = new Intent(this,PreviewActivity.class);

		// Each counter is seeded with 0 only when the key is missing, so values saved in earlier
		// runs survive a restart.
		if (!mPreferences.contains("sgood")) {
			mEditor.putInt("sgood", 0);
			mEditor.commit();
		}
		if (!mPreferences.contains("smistake")) {
			mEditor.putInt("smistake", 0);
			mEditor.commit();
		}
		if (!mPreferences.contains("saftermistake")) {
			mEditor.putInt("saftermistake", 0);
			mEditor.commit();
		}
		if (!mPreferences.contains("sfinalgood")) {
			mEditor.putInt("sfinalgood", 0);
			mEditor.commit();
		}

		// The preview screen is started on every creation of this activity, on top of the menu.
		startActivity(mPreviewIntent);
		
		// A separate helper and readable database serve only this one read and are closed right
		// after; mGrabs is left open.
		DBHelper helper = new DBHelper(MainActivity.this);
	    SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("grabs", null, null, null, null, null, null);

	    mList = new ArrayList<Map<String, String>>();
	    HashMap<String, String> hashMap;

	    // Each row adds a "wk" entry with column 10 and an "sn" entry with column 11, so
	    // mList.size() is twice the row count; for example, 17 rows give 34 entries.
	    while(cursor.moveToNext()) {
	    	hashMap = new HashMap<String, String>();
	    	hashMap.put("pref", "wk");
	    	hashMap.put("name", cursor.getString(2));
	    	hashMap.put("uri", cursor.getString(10));

	        mList.add(hashMap);

	    	hashMap = new HashMap<String, String>();
	    	hashMap.put("pref", "sn");
	    	hashMap.put("name", cursor.getString(2));
	    	hashMap.put("uri", cursor.getString(11));

	        mList.add(hashMap);
	    }

	    cursor.close();        
	    db.close();

	    // The directory and any missing parents are created before the existence checks, because
	    // downloads write their files into it.
	    File dir = new File(DBHelper.DIR);
	    if(!dir.exists()) {
	        dir.mkdirs();
	    }

	    File file;
	    Map<String, String> m;
	    String fileName;
	    boolean need = false;
        // The scan stops at the first missing file; a single absent PNG is enough to offer the
        // download.
        for (int i=0; i < mList.size(); i++) {
        	m = mList.get(i);
    		// The local path is prefix plus name, e.g. "wk" and "Ollie" give
    		// /sdcard/grabyourboard/wkOllie.png. loadPictures and DownloadThread build the same path,
    		// so all three must stay in step.
    		fileName = DBHelper.DIR + m.get("pref") + m.get("name") + ".png";
    		file = new File(fileName);
    		if (!file.exists()) {
    			need = true;
    			break;
    		}
        }

        // Without a suitable connection, as judged by Utils.checkSpeedConnect, no prompt appears
        // and missing images stay missing until a later launch.
        if (need) {
        	if (Utils.checkSpeedConnect(MainActivity.this.getApplication())) {
				showDialog(IDD_DOWN);
        	}
        }
	}

	/**
	 * Starts one AsynkDownload for each mList entry whose PNG is missing, using the same path
	 * scheme as onCreate. Each task runs on its own and logs its result.
	 */
	public void loadPictures () {
		AsynkDownload download;
		Map<String, String> m;
		for (int i=0; i < mList.size(); i++) {
			m = mList.get(i);
			String url = m.get("uri");
			String fileName = DBHelper.DIR + m.get("pref") + m.get("name") + ".png";

			File file = new File(fileName);
			if (!file.exists()) {
				download = new AsynkDownload();
				download.execute(fileName, url);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	    AlertDialog.Builder builder;
	    AlertDialog alert;
	    // For IDD_DOWN, the yes button cancels the prompt, shows the spinner and starts
	    // DownloadThread with this activity's handler; the no button only cancels.
	    switch(id) {
	        case IDD_DOWN:
	            builder = new AlertDialog.Builder(this);
	            builder.setMessage("Загрузить полноразмерные картинки?");
	            builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
    					dialog.cancel();
    					// The spinner must be shown before the thread starts, because showDialog
    					// is what creates mPD for handleMessage to update.
    					showDialog(IDD_DOWNLOAD);

						DownloadThread thread = new DownloadThread (handler);
						thread.start();
					}
				});
	            builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                     dialog.cancel();
	                }
	            });
	            builder.setCancelable(true);
	            alert = builder.create();
	            return alert;
            // Managed dialogs are built once per id, so mPD is created on the first
            // showDialog(IDD_DOWNLOAD) and reused after that.
            case IDD_DOWNLOAD:
     	      mPD = new ProgressDialog(this);
     	      mPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
     	      mPD.setMessage(getResources().getString(R.string.str_load_full));

     	      return mPD;
	    }
	    // Ids other than the two dialog constants produce no dialog.
	    return null;
	}

	@Override
	protected void onStart () {
		super.onStart();

    	// Each toggle defaults to true on first run and is written out, then its pair is
    	// repainted. Because this runs in onStart, the stored state is shown again each time the
    	// menu comes back into view.
    	if (!mPreferences.contains("snowwake")) {
    		mEditor.putBoolean("snowwake", true);
    		mEditor.commit();
    	}
    	if (mPreferences.getBoolean("snowwake", true)) {
    		repaintSnowWake(R.id.btn_snow, R.id.btn_wake,
    				menu_red_button_snow_big, menu_grey_button_wake_small);
    	} else {
    		repaintSnowWake(R.id.btn_wake, R.id.btn_snow,
    				menu_red_button_wake_big, menu_grey_button_snow_small);
    	}

    	if (!mPreferences.contains("reggoofy")) {
    		mEditor.putBoolean("reggoofy", true);
    		mEditor.commit();
    	}
    	if (mPreferences.getBoolean("reggoofy", true)) {
    		repaintRadioGroup(R.id.btn_reg, R.id.btn_goofy,
    				regular_red, goofy_grey);
    	} else {
    		repaintRadioGroup(R.id.btn_goofy, R.id.btn_reg,
    				goofy_red, regular_grey);
    	}

    	if (!mPreferences.contains("checkproof")) {
    		mEditor.putBoolean("checkproof", true);
    		mEditor.commit();
    	}
    	if (mPreferences.getBoolean("checkproof", true)) {
    		repaintRadioGroup(R.id.btn_check, R.id.btn_proof,
    				check_red, proof_grey);
    	} else {
    		repaintRadioGroup(R.id.btn_proof, R.id.btn_check,
    				proof_red, check_grey);
    	}

    	if (!mPreferences.contains("rndman")) {
    		mEditor.putBoolean("rndman", true);
    		mEditor.commit();
    	}
    	if (mPreferences.getBoolean("rndman", true)) {
    		repaintRadioGroup(R.id.btn_rnd, R.id.btn_man,
    				random_red, manual_grey);
    	} else {
    		repaintRadioGroup(R.id.btn_man, R.id.btn_rnd,
    				manual_red, random_grey);
    	}

    	// These keys are seeded only when absent: the counts start at 1 and the backgrounds at the
    	// first board drawables. This screen never changes them.
    	if (!mPreferences.contains("snowCount")) {
    		mEditor.putInt("snowCount", 1);
    		mEditor.commit();
    	}
		if (!mPreferences.contains("snowBack")) {
			mEditor.putInt("snowBack", R.drawable.back_snow_w_board1);
			mEditor.commit();
		}

    	if (!mPreferences.contains("wakeCount")) {
    		mEditor.putInt("wakeCount", 1);
    		mEditor.commit();
    	}
		if (!mPreferences.contains("wakeBack")) {
			mEditor.putInt("wakeBack", R.drawable.back_water_w_board1);
			mEditor.commit();
		}

		// soundlevel -1 mutes music. 0, which is also the default when the key is unset, sets half
		// of the maximum; for example, a maximum of 15 gives 7 by integer division. 1 sets the
		// maximum, and any other value leaves the volume as it is.
		int soundLevel = mPreferences.getInt("soundlevel", 0);

		AudioManager mAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (soundLevel) {
		case -1:
			mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			break;
		case 0:
			int lev = mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			lev /= 2;
			mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, lev, 0);
			break;
		case 1:
			lev = mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, lev, 0);
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate, then puts the music stream back to its maximum
		// whatever soundlevel was.
		mGrabs.close();

		AudioManager mAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int lev = mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, lev, 0);
	}

	// Picks a grab number not played yet; the used list is cleared once all grabs were used
	public int getRandom(boolean deal, int count) {
		int grab;
		Random r = new Random();
		// nextInt(COUNT + 1) yields 0..17, and 0 is mapped to 1, so the result always lies in
		// 1..17.
		grab = r.nextInt(COUNT + 1);
		if (grab == 0) grab = 1;

		Cursor cursor = mGrabs.query("usedgrabs", null, null, null, null, null, null);
		// When usedgrabs is full or this is the 18th nested try, the table is emptied and the
		// fresh draw is kept. Otherwise the drawn number is looked up and, if already used,
		// another draw is made recursively with deal false and count one higher.
		if (cursor.getCount() == COUNT || count > COUNT) {
			mGrabs.execSQL("delete from usedgrabs");
		} else {
			cursor.close();
			// The first cursor is closed before being replaced, and the close after the branches
			// handles whichever cursor is current at that point.
			cursor = mGrabs.query("usedgrabs", null, "grab = " + grab, null, null, null, null);
			if (cursor.getCount() != 0) {
				grab = getRandom(false, ++count);
			}
		}

		// Only the outer call, which callRandomGrab makes with deal true, inserts the final
		// number, so each draw adds exactly one usedgrabs row.
		if (deal) {
			ContentValues values = new ContentValues();
			values.put("grab", grab);
			mGrabs.insert("usedgrabs", null, values);
		}

		cursor.close();

		return grab;
	}

	/**
	 * Draws a grab and recording it, reads that grab's row and puts its data on mGameIntent before
	 * starting GameActivity. Because mGameIntent is a field, extras from earlier draws remain on
	 * it and are overwritten when the row matches.
	 */
	public void callRandomGrab() {
		Integer grab = getRandom(true, 0);

		Cursor cursor = mGrabs.query("grabs", null, "number = " + grab, null, null, null, null);

		if (cursor.moveToNext()) {
			// Column 4 (regular) or column 3 (goofy) is a one-based index into
			// GameActivity.mButtonsId; for example, 3 selects mButtonsId[2]. Column 6 equal to 1
			// maps to the left hand for regular and to the right hand for goofy.
			if (mPreferences.getBoolean("reggoofy", true)) {
				mGameIntent.putExtra("rightbuttonid", GameActivity.mButtonsId[cursor.getInt(4)-1]);
				if (cursor.getInt(6) == 1) {
					mGameIntent.putExtra("righthandid", R.id.btn_lefthand);
				} else {
					mGameIntent.putExtra("righthandid", R.id.btn_righthand);
				}
			} else {
				mGameIntent.putExtra("rightbuttonid", GameActivity.mButtonsId[cursor.getInt(3)-1]);
				if (cursor.getInt(6) == 1) {
					mGameIntent.putExtra("righthandid", R.id.btn_righthand);
				} else {
					mGameIntent.putExtra("righthandid", R.id.btn_lefthand);
				}
			}

			mGameIntent.putExtra("name", cursor.getString(2));
			// Column 5 holds a string resource id that is resolved into text here; column 7 is
			// passed through unchanged as the sound.
			mGameIntent.putExtra("desc", getResources().getString(cursor.getInt(5)));
			mGameIntent.putExtra("sound", cursor.getInt(7));
		}

		cursor.close();

		startActivity(mGameIntent);
	}

	/**
	 * Gives the chosen view its red drawable and the other view its grey one; the caller decides
	 * which id of the pair comes first.
	 */
	public void repaintSnowWake (int idTrue, int idFalse, int drawTrue, int drawFalse) {
		TextView tvTrue = (TextView) findViewById(idTrue);
		TextView tvFalse = (TextView) findViewById(idFalse);

        tvTrue.setBackgroundDrawable(mResources.getDrawable(drawTrue));
        tvFalse.setBackgroundDrawable(mResources.getDrawable(drawFalse));
	}

	/**
	 * Same steps as repaintSnowWake, applied to the stance, check/proof and random/manual pairs.
	 */
	public void repaintRadioGroup (int idTrue, int idFalse, int drawTrue, int drawFalse) {
		TextView tvTrue = (TextView) findViewById(idTrue);
		TextView tvFalse = (TextView) findViewById(idFalse);

    	tvTrue.setBackgroundDrawable(mResources.getDrawable(drawTrue));
    	tvFalse.setBackgroundDrawable(mResources.getDrawable(drawFalse));
	}

	@Override
	public void onClick(View v) {
		// Every click plays GameActivity.PATTERN once; a repeat index of -1 means the pattern does
		// not loop.
		mVibrator.vibrate(GameActivity.PATTERN, -1);

		// Each toggle case commits its key and repaints at once, so the saved state and the
		// buttons match without waiting for onStart.
		switch (v.getId()) {
		case R.id.btn_rnd:
			mEditor.putBoolean("rndman", true);
			mEditor.commit();
			repaintRadioGroup(R.id.btn_rnd, R.id.btn_man,
					random_red, manual_grey);
			break;
		case R.id.btn_man:
			mEditor.putBoolean("rndman", false);
			mEditor.commit();
			repaintRadioGroup(R.id.btn_man, R.id.btn_rnd,
					manual_red, random_grey);
			break;
		case R.id.btn_check:
			mEditor.putBoolean("checkproof", true);
			mEditor.commit();
			repaintRadioGroup(R.id.btn_check, R.id.btn_proof,
					check_red, proof_grey);
			break;
		case R.id.btn_proof:
			mEditor.putBoolean("checkproof", false);
			mEditor.commit();
			repaintRadioGroup(R.id.btn_proof, R.id.btn_check,
					proof_red, check_grey);
			break;
		case R.id.btn_reg:
			mEditor.putBoolean("reggoofy", true);
			mEditor.commit();
			repaintRadioGroup(R.id.btn_reg, R.id.btn_goofy,
					regular_red, goofy_grey);
			break;
		case R.id.btn_goofy:
			mEditor.putBoolean("reggoofy", false);
			mEditor.commit();
			repaintRadioGroup(R.id.btn_goofy, R.id.btn_reg,
					goofy_red, regular_grey);
			break;
		case R.id.btn_snow:
			mEditor.putBoolean("snowwake", true);
			mEditor.commit();
			repaintSnowWake(R.id.btn_snow, R.id.btn_wake,
					menu_red_button_snow_big, menu_grey_button_wake_small);
			break;
		case R.id.btn_wake:
			mEditor.putBoolean("snowwake", false);
			mEditor.commit();
			repaintSnowWake(R.id.btn_wake, R.id.btn_snow,
					menu_red_button_wake_big, menu_grey_button_snow_small);
			break;
		case R.id.btn_start:
			// In random mode a grab is drawn and the game starts directly; otherwise the help
			// screen opens with ischoice true.
			if (mPreferences.getBoolean("rndman", true)) {
				callRandomGrab();
			} else {
				mHelpIntent.putExtra("ischoice", true);
				startActivity(mHelpIntent);
			}
			break;
		case R.id.btn_help:
			// The player releases itself in its completion listener, because nothing else here
			// keeps a reference to it.
			MediaPlayer mp = MediaPlayer.create(this, R.raw.help);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion (MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();

			mHelpIntent.putExtra("ischoice", false);
			startActivity(mHelpIntent);
			break;
		}
	}


	/**
	 * Takes the target file path as params[0] and the image URL as params[1]. It writes the body
	 * to the file only on HTTP 200, logs every failure instead of rethrowing it, and always
	 * returns null.
	 */
	class AsynkDownload extends AsyncTask<Object, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Object... params) {
			String fileName = (String) params[0];
			String imageURL = (String) params[1];
			DefaultHttpClient client = null;
		    try {
		    	// Spaces are encoded as %20 so that names containing spaces still form a URL
		    	// HttpGet accepts.
		    	imageURL = imageURL.replaceAll(" ", "%20");
				Log.e("Start", fileName);

				File file = new File(fileName);

				HttpParams param = new BasicHttpParams();
				// A 3000 ms connect timeout and a 5000 ms socket read timeout make a stalled
				// server end in an IOException, which is logged below.
				int timeoutCon = 3000;
				HttpConnectionParams.setConnectionTimeout(param, timeoutCon);
				int timeoutSoc = 5000;
				HttpConnectionParams.setSoTimeout(param, timeoutSoc);

			    client=new DefaultHttpClient(param);
			    HttpGet post=new HttpGet(imageURL);

			    post.setParams(param);

			    HttpResponse response=client.execute(post);

			    StatusLine statusline = response.getStatusLine();
			    int statuscode = statusline.getStatusCode();

	            if(statuscode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();

					InputStream is=entity.getContent();

					BufferedInputStream bis = new BufferedInputStream(is);
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					int current = 0;
					// The body is read one byte at a time into a buffer that grows from 50 bytes,
					// so the whole image is in memory before anything is written.
					while((current = bis.read()) != -1){
						   baf.append((byte)current);
					}

					// The file is created or overwritten, and the stream is closed even if the
					// write throws.
					try (FileOutputStream fos = new FileOutputStream(file)) {
						fos.write(baf.toByteArray());
					}

					Log.e("Success", fileName);
			    } else {
					Log.e("StatusCode", imageURL+"; "+String.valueOf(statuscode));
			    }
		    }
			catch(FileNotFoundException e) {
				Log.e("FileNotFoundException", fileName + "; " + e.getLocalizedMessage());
		    }
		    catch(IllegalStateException e)
		    {
				Log.e("IllegalStateException", imageURL + "; " + e.getLocalizedMessage());
		    }
		    catch(IllegalArgumentException e)
		    {
				Log.e("IllegalArgumentException", imageURL + "; " + e.getLocalizedMessage());
		    }
		    catch(ClientProtocolException e)
		    {
				Log.e("ClientProtocolException", imageURL + "; " + e.getLocalizedMessage());
		    }
		    catch(IOException e)
		    {
				Log.e("IOException", fileName + "; " + e.getLocalizedMessage());
		    }
		    finally
		    {
		    	// Shutting the client down closes the response stream and its connection on every path.
		    	if (client != null) client.getConnectionManager().shutdown();
		    }

		  return null;
		}
	}

	/**
	 * Runs on a worker thread. It downloads each missing PNG in mList one after another through
	 * Utils.DownloadFromUrl, then posts progress to the handler it was given.
	 */
	class DownloadThread extends Thread {
		Handler handler;
		public DownloadThread(Handler handler) {
			this.handler = handler;
		}
		@Override
		public void run() {
			Map<String, String> m;
			for (int i=0; i < mList.size(); i++) {
				m = mList.get(i);
				String url = m.get("uri");
				String fileName = DBHelper.DIR + m.get("pref") + m.get("name") + ".png";

				File file = new File(fileName);
				if (!file.exists()) {
					Utils.DownloadFromUrl(url, fileName);

					Bundle b = new Bundle();
					// count is the list position plus one, not the number of files fetched; if
					// only entry 5 of 34 was missing, the message reads 5 of 34.
					b.putInt("count", i + 1);
					b.putInt("size", mList.size());

					Message message =  handler.obtainMessage();
					message.setData(b);
					handler.sendMessage(message);
				}
			}
			// The spinner is dismissed once the loop has visited every entry.
			dismissDialog(IDD_DOWNLOAD);
		}
	}
}
