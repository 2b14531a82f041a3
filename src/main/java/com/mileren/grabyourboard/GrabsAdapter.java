/*
 * Adapts a string array to cells inflated from grab_cell, each showing its string in a font loaded
 * from assets. getView reuses a recycled cell when it gets one and looks up the text view either
 * way. getItem reads from the same array the adapter was built with.
 */
package com.mileren.grabyourboard;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class GrabsAdapter extends ArrayAdapter<String> implements View.OnClickListener

{

Context mContext;

LayoutInflater mInflater;

Typeface mTf;

String mGrabsGrid[];

public GrabsAdapter(Context c, int id, String[] grabs)

{
	   super(c, id, grabs);
	   mContext = c;
	   mGrabsGrid=grabs; 
	   // The font is loaded once per adapter and shared by every cell it returns.
	   mTf=Typeface.createFromAsset(mContext.getAssets(), "fonts/ds_moster.ttf");
	   mInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   
	   
}
@Override
public View getView(int position, View convertView, ViewGroup parent) 
{
	  TextView txt;
	  if(convertView==null)             
	  {
		   // Inflating with a null parent means layout parameters on the cell's root element are
		   // ignored.
		   convertView = mInflater.inflate(R.layout.grab_cell, null);
		   txt=(TextView) convertView.findViewById(R.id.txt_cell);         
	  }
	  else txt=(TextView) convertView.findViewById(R.id.txt_cell);
	  txt.setText(mGrabsGrid[position]);
	  txt.setTypeface(mTf);
	  return convertView;
}

@Override
public String getItem(int position) 
{
	return mGrabsGrid[position];	
}
@Override
public void onClick(View v) {
}

}
