/*
 * Shows a PNG from the shared image directory full screen, then closes after three seconds with
 * RESULT_OK. The path is DBHelper.DIR followed by the intent's pref and name extras. If no file
 * exists there, the activity finishes at once.
 */
package com.mileren.grabyourboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Full extends Activity 
{	// Closes the preview once the delay has passed
	Runnable run=new Runnable(){

		@Override
		public void run() {
			setResult(RESULT_OK);
			finish();
			
		}
		
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The fullscreen flag and the no-title feature are set before setContentView, because
        // requestWindowFeature throws once content has been set.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.full);
        new Handler().postDelayed(run, 3000L);
        Bundle extras = getIntent().getExtras();
        
        // For extras p and n the path is DIR + p + n + ".png". extras.get returns an Object, so a
        // missing key is joined in as the text "null".
        String path=DBHelper.DIR + extras.get("pref") + extras.get("name") + ".png";
        
        File file=new File(path);
        
        if(file.exists())
        {
            try (FileInputStream fis = new FileInputStream(file)) {
                // decodeStream returns null for data it cannot decode, and a read error is caught.
                // Either way the view stays empty, and try-with-resources closes the stream.
                Bitmap bmp = BitmapFactory.decodeStream(fis);                           
                ImageView iv =(ImageView)findViewById(R.id.ivFull);
                
                iv.setImageBitmap(bmp);
                RelativeLayout rl=(RelativeLayout)findViewById(R.id.rlFull);
                rl.requestLayout();
                
                  
            } catch(IOException e){}
            
        }
        else finish();
    }
}
