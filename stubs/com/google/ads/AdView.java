// Stand-in for the ad SDK's banner view: the ad service is not rebuilt here. It is a plain empty
// View that the game screen can place, and loadAd asks nothing of anyone.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
