/*
 * Runs one round of a board-grab quiz: the player must press the correct hand button and then the
 * correct one of twelve board points, chosen by the "righthandid" and "rightbuttonid" extras of
 * the launching intent. onCreate opens the grab database, wires the views and first starts
 * GrabSampleActivity; onActivityResult then either plays a timed demo (preference "checkproof") or
 * starts the interactive round. Clicks flow through onClick and mButtonListener into
 * generateEvent, which plays cycled sounds and resets the round after three mistakes. Preferences
 * hold the theme, stance, sound level, sound cycle positions and background rotation, and
 * finishGame hands off to Full, whose result either starts another random grab or opens the help
 * screen.
 */
package com.mileren.grabyourboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GameActivity extends Activity implements OnClickListener{
	
	Button m_btn_home, m_btn_lefthand, m_btn_righthand , m_btn_home2, m_btn_more2,m_btn_sound;
	TextView m_txt_goofy, m_txt_regular, m_txt_textleft, m_txt_textright, m_txt_textlefthand, m_txt_textrighthand;
	ImageView m_iv_dirleft, m_iv_dirright;
	Intent mHelpIntent,mGrabIntent;
	Dialog mDialog;
	CustomDialog mCustomDialog;
	OnClickListener mButtonListener;
	Vibrator mVibrator;
	/**
	 * mLastAction records whether the previous player action was correct and picks the sound for
	 * the next correct one; the two Pressed flags track progress through the hand-then-point
	 * sequence of the current round.
	 */
	Boolean isGoofy,
		isCheck,
		mLastAction = true,
		mRightHandPressed = false,
		mRightButtonPressed = false,
		isSnow,
		mShowDialog;
	/**
	 * mNumberOfTry counts mistakes in the current round; at 3 all input is ignored until the
	 * delayed reset in generateEvent sets it back to 0.
	 */
	Integer mNumberOfTry = 0,
			mScreenWidth, 
			mScreenHeight, 
			mButtonHeight, 
			mButtonWidth,
			mRightButtonID,
			mRightHandID;	
	SharedPreferences mPreferences;
	Editor m_editor;
	Bundle mExtras;
	
	SQLiteDatabase mGrabs;
	SQLiteOpenHelper mHelper;
	
	/**
	 * Keyed 1 to 12, one entry per board point: x fraction of screen width, y fraction of screen
	 * height, and a colour code read by createButtons.
	 */
	Map<Integer,Float[]> mCoords;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them.
	 */
	public static final int GRABSAMPLE_INTENT = 101;
	public static final int FINISH_RND = 102;
	public static final int FINISH_MAN = 103;
	AudioManager mAudio;
	
	Resources mResources;
	/**
	 * Vibrator pattern: no delay, 100 ms on, 200 ms off, played once because vibrate is called
	 * with repeat index -1.
	 */
	static final long[] PATTERN = {0, 100, 200};
	static final int VIBRATION_TIME = 200;
	/**
	 * Point button ids in board order; point number k from mCoords or the grabs table maps to
	 * index k - 1.
	 */
	static final Integer[] mButtonsId = {R.id.point1,R.id.point2,R.id.point3,R.id.point4,R.id.point5,R.id.point6,
		R.id.point7,R.id.point8,R.id.point9,R.id.point10,R.id.point11,R.id.point12};
	
	/**
	 * Sound pools passed to playRandomSound, each paired with its own preference key that stores
	 * the last index played.
	 */
	Integer[] mGood = {R.raw.good_yes1,R.raw.good_yes2,R.raw.good_yes3,R.raw.good_yes4,R.raw.good_yes5};
	Integer[] mMistake = {R.raw.mistake_boo,R.raw.mistake_booo,R.raw.mistake_busted,R.raw.mistake_cough,R.raw.mistake_fart,
			R.raw.mistake_fart2,R.raw.mistake_mumbles,R.raw.mistake_neh,R.raw.mistake_really,R.raw.mistake_split,R.raw.mistake_uh_oh};
	Integer[] mAfterMistake = {R.raw.after_mistake,R.raw.after_mistake_eureka,R.raw.after_mistake_lululup};
	Integer[] mFinalGood = {R.raw.final_good_all_right,R.raw.final_good_all_right2};
	Integer[] mFinalMistake = {R.raw.final_mistake_youre_fired};
	
	/**
	 * Background pools from which setCurrentBack stores the next board background for each theme.
	 */
	Integer[] mSnowBacks = {R.drawable.back_snow_w_board1,R.drawable.back_snow_w_board2,R.drawable.back_snow_w_board3};
	Integer[] mWakeBacks = {R.drawable.back_water_w_board1,R.drawable.back_water_w_board2,R.drawable.back_water_w_board3};
	
	static final int IDD_FINISH = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window flags and the no-title feature are set before setContentView, as the framework
		// requires for requestWindowFeature.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.game);
		mResources = getResources();
		mAudio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	    // The writable database stays open for the activity's lifetime and is closed in onDestroy;
	    // getRandom uses it.
	    mHelper = new DBHelper(this);
	    mGrabs = mHelper.getWritableDatabase();
	    mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	    mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	    m_editor = mPreferences.edit();
	    
	    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/ds_moster.ttf");
		
		m_txt_goofy = (TextView) findViewById(R.id.txt_goofy);
		m_txt_regular = (TextView) findViewById(R.id.txt_regular);
		m_txt_textleft = (TextView) findViewById(R.id.txt_textleft);
		m_txt_textright = (TextView) findViewById(R.id.txt_textright);
		m_txt_textlefthand = (TextView) findViewById(R.id.txt_textlefthand);
		m_txt_textrighthand = (TextView) findViewById(R.id.txt_textrighthand);
		m_iv_dirleft = (ImageView) findViewById(R.id.iv_dirleft);
		m_iv_dirright = (ImageView) findViewById(R.id.iv_dirright);
		
		m_txt_goofy.setTypeface(tf);
		m_txt_regular.setTypeface(tf);
		m_txt_textleft.setTypeface(tf);
		m_txt_textright.setTypeface(tf);
		m_txt_textlefthand.setTypeface(tf);
		m_txt_textrighthand.setTypeface(tf);
		
	    m_btn_home = (Button) findViewById(R.id.btn_home_game);
	    m_btn_sound = (Button) findViewById(R.id.btn_sound);
	    m_btn_home.setOnClickListener(this);
	    m_btn_sound.setOnClickListener(this);
		// CustomDialog reads the outer mResources in its constructor, so it must be created after
		// mResources is assigned.
		mCustomDialog = new CustomDialog(this);
		mCustomDialog.setCancelable(true);
		Display display = getWindowManager().getDefaultDisplay();
		mScreenWidth = display.getWidth(); 
	    mScreenHeight = display.getHeight();
		
		// The intrinsic size of this point drawable is used by createButtons to centre each point
		// on its coordinate.
		Drawable button = mResources.getDrawable(R.drawable.tochka_blue);
		mButtonWidth = button.getIntrinsicWidth();
		mButtonHeight = button.getIntrinsicHeight();
		
		m_btn_lefthand = (Button) findViewById(R.id.btn_lefthand);
	    m_btn_righthand = (Button) findViewById(R.id.btn_righthand);
	    mExtras = getIntent().getExtras();
	    
		mHelpIntent = new Intent(this, HelpActivity.class);
		mGrabIntent = new Intent(this, GrabSampleActivity.class);
		// Shared listener for all twelve point buttons; createButtons attaches it.
		mButtonListener = new OnClickListener(){
			public void onClick(View v) {
				mVibrator.vibrate(PATTERN, -1);
				// No input counts in demo mode (isCheck) or while a three-mistake reset is
				// pending.
				if ((!isCheck)&&(mNumberOfTry < 3)) {
					int id = v.getId();
					// The correct point only wins after the correct hand; pressing it first falls
					// to the mistake branch below.
					if (id == mRightButtonID) {
						if (mRightHandPressed) {
							mRightButtonPressed = true;
							pointsFlash(false);
							// generateEvent runs before mLastAction is updated, so the sound
							// reflects whether the previous action was a mistake.
							generateEvent(true);
							mLastAction = true;
							Handler handler = new Handler();
			                // After 3 s the next background is stored and the round hands off to
			                // Full.
			                handler.postDelayed(new Runnable() {
				                   public void run() {
				                	   setCurrentBack();
				                	   finishGame();
				                   }
		                     }, 3000);
						} else {
							mNumberOfTry += 1;
							generateEvent(false);
							mLastAction = false;
						}
					} else {
						mNumberOfTry += 1;
						generateEvent(false);
						mLastAction = false;
					}
				}
			}};
				
	    // Bundle.getInt returns 0 when a key is absent, which leaves no correct hand or point.
	    mRightHandID = mExtras.getInt("righthandid");
	    mRightButtonID = mExtras.getInt("rightbuttonid");
	    
	    mNumberOfTry = 0;
	    mRightHandPressed = false;
	    m_btn_lefthand.setOnClickListener(this);
	    m_btn_righthand.setOnClickListener(this);
		
	    
	    DisplayMetrics mDM = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(mDM);
	    int mWidth = mDM.widthPixels;
	    int mHeight = mDM.heightPixels;
	    RelativeLayout rlMain = (RelativeLayout)findViewById( R.id.rl_game );
	    AdView mAdView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
	    
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	      RelativeLayout.LayoutParams.WRAP_CONTENT, 
	      RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // Ad banner is offset by fractions of the screen: on 480 x 800 pixels the margins are 86
	    // px left and 392 px top.
	    params.setMargins((int)(mWidth*0.18), (int)(mHeight*0.49), 0, 0);
	    rlMain.addView(mAdView, params);
	    mAdView.loadAd(new AdRequest());
	    
	    // The sample screen runs first; its return goes to onActivityResult with
	    // GRABSAMPLE_INTENT.
	    mGrabIntent.putExtra("name", mExtras.getString("name"));
	    mGrabIntent.putExtra("sound", mExtras.getInt("sound"));
		startActivityForResult( mGrabIntent, GRABSAMPLE_INTENT );
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// isGoofy is the inverse of "reggoofy", so with the default true the regular layout is
		// used.
		isGoofy = !mPreferences.getBoolean("reggoofy", true);
		isCheck = mPreferences.getBoolean("checkproof", true);
		isSnow = mPreferences.getBoolean("snowwake", true);
		
		// fillCoords must run before createButtons, which reads mCoords; repaintScreen depends on
		// the three flags just read.
		repaintScreen();
		fillCoords(isGoofy);
		createButtons();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// mShowDialog is true only between onResume and onPause, letting finishGame skip the
		// random-mode handoff while the activity is in the background.
		mShowDialog = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mShowDialog = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mGrabs.close();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is examined; resultCode and data are not read.
		switch (requestCode) {
	      case GRABSAMPLE_INTENT:
	    	  // Calling onStart again re-reads preferences and rebuilds the board after the sample
	    	  // screen.
	    	  onStart();
	    	  if (isCheck) {
	    		  // The demo flashes at 0, 3.5 and 7 s, so the 10.5 s delay lets it finish before
	    		  // the round ends.
	    		  demoFlash();
	    		  Handler handler = new Handler();
	    		  handler.postDelayed(new Runnable() {
	                   public void run() {
	                	   setCurrentBack();
	                 	   finishGame();
	                   }
                    }, 10500);
	    	  } else {
	    		  // Interactive mode starts by flashing both hand buttons until one is pressed.
	    		  handsFlash(true);
	    	  }
	    	  break;
	      case FINISH_RND:
	    	  // callRandomGrab starts a new GameActivity for the next grab before this one
	    	  // finishes.
	    	  callRandomGrab();
	    	  finish();
	    	  break;
	      case FINISH_MAN:
	    	  // The "ischoice" extra is set to true on the help intent before it is opened.
	    	  mHelpIntent.putExtra("ischoice", true);
	    	  startActivity(mHelpIntent);
	    	  finish();
	    	  break;
		}
	}
	
	/**
	 * Launches Full with the grab name and a theme prefix; which request code is used decides what
	 * onActivityResult does after Full returns.
	 */
	public void finishGame(){
		Intent mintent = new Intent(this, Full.class);
		mintent.putExtra("name", mExtras.getString("name"));
  		// "sn" for the snow theme, "wk" for water.
  		mintent.putExtra("pref", isSnow?"sn":"wk");
  		if (mPreferences.getBoolean("rndman", true)) {
  			// In random mode the launch is skipped entirely if the activity is not in the
  			// foreground.
  			if (mShowDialog) {
  				startActivityForResult( mintent, FINISH_RND );
  			}
  		} else {
  			startActivityForResult( mintent, FINISH_MAN );
  		}
	}
	
	/**
	 * Applies the snow or water artwork, the stored background and the stance-specific labels,
	 * arrows and hand colours to the current views.
	 */
	public void repaintScreen() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_game);
		Integer backId;
		int soundLevel = mPreferences.getInt("soundlevel", 0);
		if (isSnow) {
			rl.setBackgroundDrawable(mResources.getDrawable(R.drawable.back_snow_w_board1));
			m_txt_textlefthand.setBackgroundDrawable(mResources.getDrawable(R.drawable.plashka_snow_small));
			m_txt_textrighthand.setBackgroundDrawable(mResources.getDrawable(R.drawable.plashka_snow_small));
			m_iv_dirleft.setBackgroundDrawable(mResources.getDrawable(R.drawable.arrow_snow_left));
			m_iv_dirright.setBackgroundDrawable(mResources.getDrawable(R.drawable.arrow_snow_right));
			m_txt_goofy.setBackgroundDrawable(mResources.getDrawable(R.drawable.plashka_snow));
			m_txt_regular.setBackgroundDrawable(mResources.getDrawable(R.drawable.plashka_snow));
			// soundLevel -1, 0 and 1 select the off, half and full icons; any other value leaves
			// the icon unchanged.
			switch(soundLevel) {
			case 1:
				m_btn_sound.setBackgroundDrawable(mResources.getDrawable(R.drawable.sound_snow_on));
 				break;
			case 0:
				m_btn_sound.setBackgroundDrawable(mResources.getDrawable(R.drawable.sound_snow_on_50));
 				break;
			case -1:
				m_btn_sound.setBackgroundDrawable(mResources.getDrawable(R.drawable.sound_snow_off));
 				break;
			}
			m_btn_home.setBackgroundDrawable(mResources.getDrawable(R.drawable.btn_home_snow));
			backId = mPreferences.getInt("snowBack", R.drawable.back_snow_w_board1);
		} else {
			rl.setBackgroundDrawable(mResources.getDrawable(R.drawable.back_water_w_board1));
			m_txt_textlefthand.setBackgroundDrawable(mResources.getDrawable(R.drawable.plashka_water_small));
			m_txt_textrighthand.setBackgroundDrawable(mResources.getDrawable(R.drawable.plashka_water_small));
			m_iv_dirleft.setBackgroundDrawable(mResources.getDrawable(R.drawable.arrow_water_left));
			m_iv_dirright.setBackgroundDrawable(mResources.getDrawable(R.drawable.arrow_water_right));
			m_txt_goofy.setBackgroundDrawable(mResources.getDrawable(R.drawable.plashka_water));
			m_txt_regular.setBackgroundDrawable(mResources.getDrawable(R.drawable.plashka_water));
			switch(soundLevel) {
			case 1:
				m_btn_sound.setBackgroundDrawable(mResources.getDrawable(R.drawable.sound_water_on));
 				break;
			case 0:
				m_btn_sound.setBackgroundDrawable(mResources.getDrawable(R.drawable.sound_water_on_50));
 				break;
			case -1:
				m_btn_sound.setBackgroundDrawable(mResources.getDrawable(R.drawable.sound_water_off));
 				break;
			}
			m_btn_home.setBackgroundDrawable(mResources.getDrawable(R.drawable.btn_home_wake));
			backId = mPreferences.getInt("wakeBack", R.drawable.back_water_w_board1);
		}
		// Replaces the default board set above with the background chosen by setCurrentBack,
		// defaulting to the first board image.
		rl.setBackgroundDrawable(mResources.getDrawable(backId));
		// Only one direction arrow is visible and animated; the hidden one has its animation
		// cleared so it does not keep running.
		if (isGoofy) {
			m_txt_goofy.setVisibility(View.VISIBLE);
			m_txt_textright.setVisibility(View.VISIBLE);
			m_iv_dirright.setVisibility(View.VISIBLE);
			m_txt_regular.setVisibility(View.INVISIBLE);
			m_txt_textleft.setVisibility(View.INVISIBLE);
			m_iv_dirleft.setVisibility(View.INVISIBLE);
			m_iv_dirleft.clearAnimation();
			Animation am = AnimationUtils.loadAnimation(this, R.anim.arrow_right);
	  		m_iv_dirright.startAnimation(am);
			m_txt_textlefthand.setText(R.string.str_txt_textlefthand);
			m_txt_textrighthand.setText(R.string.str_txt_textrighthand);
			m_btn_lefthand.setBackgroundDrawable(mResources.getDrawable(R.drawable.btn_blue_goofy));
			m_btn_righthand.setBackgroundDrawable(mResources.getDrawable(R.drawable.btn_red_goofy));
		} else {
			m_txt_goofy.setVisibility(View.INVISIBLE);
			m_txt_textright.setVisibility(View.INVISIBLE);
			m_iv_dirright.setVisibility(View.INVISIBLE);
			m_txt_regular.setVisibility(View.VISIBLE);
			m_txt_textleft.setVisibility(View.VISIBLE);
			m_iv_dirleft.setVisibility(View.VISIBLE);
			m_iv_dirright.clearAnimation();
			Animation am = AnimationUtils.loadAnimation(this, R.anim.arrow_left);
	  		m_iv_dirleft.startAnimation(am);
			// In the regular layout the two hand captions are swapped and the red and blue hand
			// artwork is reversed relative to goofy.
			m_txt_textlefthand.setText(R.string.str_txt_textrighthand);
			m_txt_textrighthand.setText(R.string.str_txt_textlefthand);
			m_btn_lefthand.setBackgroundDrawable(mResources.getDrawable(R.drawable.btn_red_regular));
			m_btn_righthand.setBackgroundDrawable(mResources.getDrawable(R.drawable.btn_blue_regular));
		}
	}
	
	/**
	 * Chooses and plays feedback for a correct (true) or wrong (false) action; callers update
	 * mLastAction only after this returns.
	 */
	public void generateEvent(Boolean isRight) {
		if (isRight) {
			if (mLastAction) {
				// mRightButtonPressed is set only by the point listener, so the final sound is
				// used only for the winning point press.
				if (mRightButtonPressed) {
					playRandomSound(mFinalGood, "sfinalgood");
				} else {
					playRandomSound(mGood, "sgood");
				}
			} else {
				playRandomSound(mAfterMistake, "saftermistake");
			}
		} else {
			// The third mistake ends the attempt: tries 0 to 1 and 1 to 2 play mistake sounds, 2
			// to 3 plays the final sound and schedules a reset.
			if (mNumberOfTry >= 3) {
				setCurrentBack();
				playRandomSound(mFinalMistake, "");
				Handler handler = new Handler();
				// After 3 s the round restarts from the hand step with the counters and flags
				// cleared.
				handler.postDelayed(new Runnable() {
					public void run() {
						mLastAction = true;
						mNumberOfTry = 0;
						mRightHandPressed = false;
						mRightButtonPressed = false;
						pointsFlash(false);
						handsFlash(true);
					}
				}, 3000);
			} else {
				playRandomSound(mMistake, "smistake");
			}
		}
	}
	
	// Advances the stored background choice: every three rounds the next background is picked.
	public void setCurrentBack() {
		int count;
		String keyBack;
		String keyCount;
		Integer[] array;
		if (isSnow) {
			keyBack = "snowBack";
			keyCount = "snowCount";
			count = mPreferences.getInt(keyCount, 0);
			array = mSnowBacks;
		} else {
			keyBack = "wakeBack";
			keyCount = "wakeCount";
			count = mPreferences.getInt(keyCount, 0); 
			array = mWakeBacks;
		}
		
		// Trace for one theme: stored count 0 becomes 1 without a background change; counts 1, 2
		// and 3 store array[0] and move to 4; 4 to 6 store array[1]; 7 to 9 store array[2], and 9
		// becomes 10.
		if ((count>=1)&&(count<=3)) {
			m_editor.putInt(keyBack, array[0]);
			m_editor.commit();
			count++;
			m_editor.putInt(keyCount, count);
			m_editor.commit();
		} else if ((count>=4)&&(count<=6)) {
			m_editor.putInt(keyBack, array[1]);
			m_editor.commit();
			count++;
			m_editor.putInt(keyCount, count);
			m_editor.commit();
		} else if ((count>=7)&&(count<=9)) {
			m_editor.putInt(keyBack, array[2]);
			m_editor.commit();
			count++;
			m_editor.putInt(keyCount, count);
			m_editor.commit();
		} else {
			// Reached for count 0 or 10 and above; it restarts the counter without storing a
			// background.
			m_editor.putInt(keyCount, 1);
			m_editor.commit();
		}
	}
	
	/**
	 * Plays one sound from the pool when the "sound" preference is on (default true).
	 */
	public void playRandomSound(Integer[] array,String pref) {
		if (mPreferences.getBoolean("sound", true)) {
			Integer rnd;
			// A single-sound pool never reads or writes its key, so the empty key passed for the
			// final mistake is unused.
			if (array.length == 1) {
				rnd = 0;
			} else {
				// Indices cycle in order rather than randomly: with five sounds, a stored 4
				// becomes 5, wraps to 0 and is saved; with nothing stored, the first play is index
				// 1.
				rnd = mPreferences.getInt(pref, 0);
				rnd += 1;
				if (rnd > array.length-1) {
					rnd = 0;
				}
				m_editor.putInt(pref, rnd);
				m_editor.commit();
			}
			
			// Each play creates its own player and releases it when playback completes.
			MediaPlayer player = MediaPlayer.create(this,array[rnd]);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}
	
	
	/**
	 * Flashes both hands and every point once, the point count taken from mCoords.
	 */
	public void previewFlash(){
		flashObject(R.id.btn_lefthand);
		flashObject(R.id.btn_righthand);
		int ii;
		for (ii=0;ii < mCoords.size();ii++) {
			flashObject(mButtonsId[ii]);
		}
	}
	
	/**
	 * true starts a repeating flash on both hands, false clears it.
	 */
	public void handsFlash(Boolean isStart) {
		if (isStart) {
			flashObjectInf(R.id.btn_lefthand);
			flashObjectInf(R.id.btn_righthand);
		} else {
			m_btn_lefthand.clearAnimation();
			m_btn_righthand.clearAnimation();
		}
	}
	
	/**
	 * Same as handsFlash for all twelve points.
	 */
	public void pointsFlash(Boolean isStart) {
		int ii;
		if (isStart) {
			for (ii=0;ii<=mButtonsId.length-1;ii++){
				flashObjectInf(mButtonsId[ii]);
			}
		} else {
			for (ii=0;ii<=mButtonsId.length-1;ii++){
				Button btn = (Button) findViewById(mButtonsId[ii]);
				btn.clearAnimation();
			}
		}
	}
	
	/**
	 * Demo of the answer: correct hand now, correct point at 3.5 s, both together at 7 s.
	 */
	public void demoFlash(){
		flashObject(mRightHandID);
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
            	flashObject(mRightButtonID);
            }
        }, 3500);
        
        handler.postDelayed(new Runnable() {
            public void run() {
            	flashObject(mRightHandID);
            	flashObject(mRightButtonID);
            }
        }, 7000);
	}
	
	/**
	 * One-shot flash; ids with no view in the current layout are skipped.
	 */
	public void flashObject(Integer id) {
		View view = findViewById(id);
		if (view != null) {
	  		Animation am = AnimationUtils.loadAnimation(this, R.anim.button_anim);
	  		view.startAnimation(am);
		}
	}
	
	/**
	 * Repeating flash; it runs until clearAnimation is called on the view.
	 */
	public void flashObjectInf(Integer id) {
		View view = findViewById(id);
		if (view != null) {
	  		Animation am = AnimationUtils.loadAnimation(this, R.anim.button_anim_inf);
	  		view.startAnimation(am);
		}
	}
	
	/**
	 * Rebuilds mCoords for the current theme and the given stance; colour code 1 is red, 2 mixed,
	 * anything else blue.
	 */
	public void fillCoords(Boolean isGoofy) {
		mCoords = new HashMap<Integer,Float[]>();
		if (isSnow) {
			if (isGoofy) {
				mCoords.put(1, new Float[] {0.946F,0.567F,1F});
				mCoords.put(2, new Float[] {0.85F,0.773F,0F});
				mCoords.put(3, new Float[] {0.734F,0.763F,2F});
				mCoords.put(4, new Float[] {0.562F,0.744F,1F});
				mCoords.put(5, new Float[] {0.441F,0.744F,0F});
				mCoords.put(6, new Float[] {0.222F,0.763F,0F});
				mCoords.put(7, new Float[] {0.056F,0.567F,0F});
				mCoords.put(8, new Float[] {0.222F,0.39F,0F});
				mCoords.put(9, new Float[] {0.441F,0.396F,0F});
				mCoords.put(10, new Float[] {0.562F,0.396F,1F});
				mCoords.put(11, new Float[] {0.734F,0.39F,0F});
				mCoords.put(12, new Float[] {0.85F,0.375F,1F});
			} else {
				// Regular positions mirror goofy ones across the vertical centre (x becomes 1 -
				// x), numbered the other way round: goofy 1 at 0.946 pairs with regular 1 at
				// 0.054.
				mCoords.put(1, new Float[] {0.054F,0.567F,1F});
				mCoords.put(2, new Float[] {0.15F,0.375F,1F});
				mCoords.put(3, new Float[] {0.266F,0.39F,0F});
				mCoords.put(4, new Float[] {0.438F,0.396F,1F});
				mCoords.put(5, new Float[] {0.559F,0.396F,0F});
				mCoords.put(6, new Float[] {0.778F,0.39F,0F});
				mCoords.put(7, new Float[] {0.944F,0.567F,0F});
				mCoords.put(8, new Float[] {0.778F,0.763F,2F});
				mCoords.put(9, new Float[] {0.559F,0.744F,0F});
				mCoords.put(10, new Float[] {0.438F,0.744F,1F});
				mCoords.put(11, new Float[] {0.266F,0.763F,1F});
				mCoords.put(12, new Float[] {0.15F,0.773F,0F});
			}
		} else {
			if (isGoofy) {
				mCoords.put(1, new Float[] {0.925F,0.556F,1F});
				mCoords.put(2, new Float[] {0.863F,0.742F,0F});
				mCoords.put(3, new Float[] {0.738F,0.758F,2F});
				mCoords.put(4, new Float[] {0.554F,0.765F,1F});
				mCoords.put(5, new Float[] {0.435F,0.765F,0F});
				mCoords.put(6, new Float[] {0.219F,0.758F,0F});
				mCoords.put(7, new Float[] {0.066F,0.556F,0F});
				mCoords.put(8, new Float[] {0.219F,0.365F,0F});
				mCoords.put(9, new Float[] {0.435F,0.335F,0F});
				mCoords.put(10, new Float[] {0.554F,0.335F,1F});
				mCoords.put(11, new Float[] {0.738F,0.365F,0F});
				mCoords.put(12, new Float[] {0.863F,0.379F,1F});
			} else {
				mCoords.put(1, new Float[] {0.075F,0.556F,1F});
				mCoords.put(2, new Float[] {0.137F,0.379F,1F});
				mCoords.put(3, new Float[] {0.262F,0.365F,0F});
				mCoords.put(4, new Float[] {0.446F,0.335F,1F});
				mCoords.put(5, new Float[] {0.565F,0.335F,0F});
				mCoords.put(6, new Float[] {0.781F,0.365F,0F});
				mCoords.put(7, new Float[] {0.934F,0.556F,0F});
				mCoords.put(8, new Float[] {0.781F,0.758F,2F});
				mCoords.put(9, new Float[] {0.565F,0.765F,0F});
				mCoords.put(10, new Float[] {0.446F,0.765F,1F});
				mCoords.put(11, new Float[] {0.262F,0.758F,1F});
				mCoords.put(12, new Float[] {0.137F,0.742F,0F});
			}
		}
	}
	
	/**
	 * Positions and colours each point button from mCoords and attaches the shared point listener.
	 */
	public void createButtons() {
		int ii;
		for (ii=1;ii<=mCoords.size();ii++) {
  	    	Button btn = (Button) findViewById(mButtonsId[ii-1]);
  	    	Float[] ratio = mCoords.get(ii);
  	    	// Margins centre the button on the fraction point: width 800, ratio 0.5 and a 40 px
  	    	// drawable give a left margin of 400 - 20 = 380.
  	    	Float coordWidth = ratio[0]*mScreenWidth-mButtonWidth/2;
  	    	Float coordHeight = ratio[1]*mScreenHeight-mButtonHeight/2;
  	    	// ratio[2] is unboxed to float for comparison with the int codes.
  	    	if (ratio[2] == 1) {
  	    		btn.setBackgroundDrawable(mResources.getDrawable(R.drawable.btn_point_red));
  	    	} else if (ratio[2] == 2) {
  	    		btn.setBackgroundDrawable(mResources.getDrawable(R.drawable.btn_point_mix));
  	    	} else {
  	    		btn.setBackgroundDrawable(mResources.getDrawable(R.drawable.btn_point_blue));
  	    	}
  	    	btn.setOnClickListener(mButtonListener);
  	    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
  	    		  RelativeLayout.LayoutParams.WRAP_CONTENT, 
  	    		  RelativeLayout.LayoutParams.WRAP_CONTENT);
  	    	layoutParams.setMargins(coordWidth.intValue(), coordHeight.intValue(), 0, 0);
  	    	btn.setLayoutParams(layoutParams);
  	    }
	}
	
	// Picks a grab number from 1 to 17 not yet in the used list; the list is cleared once all are used.
	public int getRandom(boolean deal, int count) {
	    Random random = new Random();
	    // nextInt(COUNT + 1) gives 0-17; 0 is folded into 1, so the result is always 1-17.
	    int grabNumber = random.nextInt(MainActivity.COUNT + 1);
	    if (grabNumber == 0) grabNumber=1;
	    // The used list is emptied when it holds COUNT rows or when more than COUNT retries have
	    // happened.
	    Cursor cursor = mGrabs.query("usedgrabs", null, null, null, null, null, null);
	    if (cursor.getCount()==MainActivity.COUNT || count>MainActivity.COUNT) {
	    	mGrabs.execSQL("delete from usedgrabs");
	    } else {
	    	cursor.close();
	    	// If the number was already used, another draw is tried with the retry count raised.
	    	cursor = mGrabs.query("usedgrabs", null, "grab = "+grabNumber, null, null, null, null);
	    	if (cursor.getCount() != 0) {
	    		grabNumber = getRandom(false, count+1);	    		
	    	}
	    }
	    // Only the outer call passes deal = true, so exactly one number is recorded per outer
	    // call, even after retries.
	    if (deal) {
	    	ContentValues values = new ContentValues();
	    	values.put("grab", grabNumber);
	    	mGrabs.insert("usedgrabs", null, values);
	    }
	    cursor.close();
	    return grabNumber;
	}
	
	/**
	 * Picks an unused grab, reads its row from the "grabs" table and starts a new GameActivity
	 * configured with that grab's hand, point, name, description and sound.
	 */
	public void callRandomGrab() {
		DBHelper helper = new DBHelper(this);
		// A second handle for this query; getRandom uses the field's database.
		SQLiteDatabase grabs = helper.getWritableDatabase();
		Intent gameIntent = new Intent(this, GameActivity.class);
		Integer grabNumber = getRandom(true,0);
		Cursor c = grabs.query("grabs", null, "number = "+grabNumber, null, null, null, null);
		if (c.moveToNext()) {
			// With "reggoofy" true, column 4 holds the point and hand value 1 maps to the left
			// button; otherwise column 3 is used and the hand mapping is reversed.
			if (mPreferences.getBoolean("reggoofy", true)) {
				// Stored point numbers are 1-based, hence the -1 into mButtonsId.
				gameIntent.putExtra("rightbuttonid", mButtonsId[c.getInt(4)-1]);
				if (c.getInt(6)==1) {
					gameIntent.putExtra("righthandid", R.id.btn_lefthand);
				} else {
					gameIntent.putExtra("righthandid", R.id.btn_righthand);
				}
			} else {
				gameIntent.putExtra("rightbuttonid", mButtonsId[c.getInt(3)-1]);
				if (c.getInt(6)==1) {
					gameIntent.putExtra("righthandid", R.id.btn_righthand);
				} else {
					gameIntent.putExtra("righthandid", R.id.btn_lefthand);
				}
			}
			gameIntent.putExtra("name", c.getString(2));
			// Column 5 holds a string resource id, resolved here to text.
			gameIntent.putExtra("desc", getResources().getString(c.getInt(5)));
			gameIntent.putExtra("sound", c.getInt(7));
		}
		c.close();
		grabs.close();
		// The intent is started even when no row matched, in which case it carries no extras.
		startActivity(gameIntent);
	}
	
	/**
	 * Handles the home, sound and hand buttons of the game layout plus the two dialog button ids.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more2:
	    	  callRandomGrab();
	      	  finish();
	    	  break;
    	case R.id.btn_home2:
    		finish();
			break;
    	case R.id.btn_lefthand:
    		mVibrator.vibrate(PATTERN, -1);
    		// Hand presses are ignored in demo mode, after three mistakes and once the correct
    		// hand has been pressed.
    		if ((!isCheck)&&(mNumberOfTry < 3)&&(!mRightHandPressed)) {
    			if (mRightHandID == R.id.btn_lefthand) {
    				mRightHandPressed = true;
    				handsFlash(false);
    				// Correct hand: stop flashing the hands and flash all points for the second
    				// step.
    				pointsFlash(true);
    				generateEvent(true);
    				mLastAction = true;
    			} else {
    				mNumberOfTry += 1;
    				generateEvent(false);
    				mLastAction = false;
    			}
    		}
    		break;
    	case R.id.btn_righthand:
    		mVibrator.vibrate(PATTERN, -1);
    		if ((!isCheck)&&(mNumberOfTry < 3)&&(!mRightHandPressed)) {
    			if (mRightHandID == R.id.btn_righthand) {
    				mRightHandPressed = true;
    				handsFlash(false);
    				pointsFlash(true);
    				generateEvent(true);
    				mLastAction = true;
    			} else {
    				mNumberOfTry += 1;
    				generateEvent(false);
    				mLastAction = false;
    			}
    		}
    		break;
    	case R.id.btn_home_game:
    		finish();
    		break;
    	case R.id.btn_sound:
    		// Sound button cycles off (-1) to half (0) to full (1) to off, updating the icon, the
    		// stored level and the music stream volume.
    		int soundLevel = mPreferences.getInt("soundlevel", 0);
    		switch(soundLevel) {
    		case -1:
    			m_btn_sound.setBackgroundDrawable(isSnow?
    					mResources.getDrawable(R.drawable.sound_snow_on_50):
    						mResources.getDrawable(R.drawable.sound_water_on_50));
	     			m_editor.putInt("soundlevel", 0);
	     			m_editor.commit();
	     			// Half uses integer division: a maximum of 15 gives 7.
	     			mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/2, 0);
     			break;
    		case 0:
    			 m_btn_sound.setBackgroundDrawable(isSnow?
	     			mResources.getDrawable(R.drawable.sound_snow_on):
	     				mResources.getDrawable(R.drawable.sound_water_on));
	     			m_editor.putInt("soundlevel", 1);
	     			m_editor.commit();
	     			mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
     			break;
    		case 1:
     			 m_btn_sound.setBackgroundDrawable(isSnow?
 		     			mResources.getDrawable(R.drawable.sound_snow_off):
 		     				mResources.getDrawable(R.drawable.sound_water_off));
	     			m_editor.putInt("soundlevel", -1);
	     			m_editor.commit();
	     			mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
     			break;
    		}
    		break;
		}
	}

	/**
	 * Non-static inner dialog that uses the outer activity's resources and methods, with home and
	 * next-grab buttons.
	 */
	public class CustomDialog extends Dialog implements android.view.View.OnClickListener {

		Button m_btn_home, m_btn_more;
		Context mContext;
		
		Drawable mHome,mMore; 
		
		public CustomDialog(Context context) {
		    super(context);
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    this.setContentView(R.layout.dialog);
		    mContext = context;
		    
		    m_btn_home = (Button) findViewById(R.id.btn_home2);
		    m_btn_more = (Button) findViewById(R.id.btn_more2);
		    
		    m_btn_home.setOnClickListener(this);
		    m_btn_more.setOnClickListener(this);
		    
		    // Russian locale selects Russian button art; mHome and mMore are the pressed images
		    // shown on click.
		    if (mResources.getConfiguration().locale.getLanguage().equals("ru")) {
		    	m_btn_home.setBackgroundDrawable(mResources.getDrawable(R.drawable.buton_home_rus));
		    	m_btn_more.setBackgroundDrawable(mResources.getDrawable(R.drawable.buton_more_rus));
		    	
		    	mHome = mResources.getDrawable(R.drawable.buton_home_rus_a);
		    	mMore = mResources.getDrawable(R.drawable.buton_more_rus_a);
		    } else {
		    	m_btn_home.setBackgroundDrawable(mResources.getDrawable(R.drawable.buton_home_eng));
		    	m_btn_more.setBackgroundDrawable(mResources.getDrawable(R.drawable.buton_more_eng));
		    	
		    	mHome = mResources.getDrawable(R.drawable.buton_home_eng_a);
		    	mMore = mResources.getDrawable(R.drawable.buton_more_eng_a);
		    }
		}

		/**
		 * finish() here resolves to the outer activity, so both buttons close the game; "more"
		 * first launches a new random grab.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
		    case R.id.btn_more2:
		    	m_btn_more.setBackgroundDrawable(mMore);
		    	callRandomGrab();
		    	finish();
		    	dismiss();
		    	break;
		    case R.id.btn_home2:
		    	m_btn_home.setBackgroundDrawable(mHome);
		    	finish();
		    	dismiss();
		    	break;
			}
		}

	}
}
