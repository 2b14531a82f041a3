/*
 * Shows one grab's title, description and picture, taken from the launching intent's name, desc
 * and picture extras. Both texts use a font loaded from assets. The back button vibrates using
 * GameActivity.PATTERN, plays the return_arrow sound and closes the screen.
 */
package com.mileren.grabyourboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class GrabActivity extends Activity implements View.OnClickListener
{
  
	TextView m_txt_title,m_txt_description;
	ImageView m_iv_picture;
	ImageButton m_ibtn_back;
	Handler mHandler;
	Intent mGrabIntent;
	Bundle mExtras;
	Vibrator mVibrator;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState); 
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.grab);
        
        Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/ds_moster.ttf");
    	
    	mHandler=new Handler();
    	mVibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);   
        m_txt_title   = (TextView) findViewById(R.id.txt_title);
        m_txt_description   = (TextView) findViewById(R.id.txt_description);
        m_iv_picture  = (ImageView)  findViewById(R.id.iv_picture);
        m_ibtn_back   = (ImageButton)  findViewById(R.id.ibtn_back);
        m_ibtn_back.setOnClickListener(this);
       
        m_txt_title.setTypeface(tf);
        m_txt_description.setTypeface(tf);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        m_txt_title.setText(extras.getString("name"));
        // desc is read with getString, so the caller must pass text. An int stored under that key
        // makes getString return null, and the view stays empty.
        m_txt_description.setText(extras.getString("desc"));
        // picture must be an int drawable resource ID. If the key is missing, getInt returns 0,
        // and getDrawable(0) throws Resources.NotFoundException.
        m_iv_picture.setBackgroundDrawable(getResources().getDrawable(extras.getInt("picture")));
        mExtras=getIntent().getExtras();
    }

	@Override
	public void onClick(View v) {
		
		// The repeat index of -1 plays the pattern once. This call runs before the switch, so any
		// view using this listener vibrates.
		mVibrator.vibrate(GameActivity.PATTERN, -1);
		switch(v.getId())
		{
		
		case R.id.ibtn_back:
		{
			// The player is released in its completion listener rather than here, because the
			// sound keeps playing after finish() closes the activity.
			MediaPlayer mp = MediaPlayer.create(this, R.raw.return_arrow);			
			mp.setOnCompletionListener(new OnCompletionListener() 
			{            
				@Override
				public void onCompletion(MediaPlayer mp) 
				{
					mp.release();
			    }
			});

			mp.start();
			finish();
		}break;
		
			
		}
		
	}
}
