package com.mileren.grabyourboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host: Robolectric plays the device. It lets the media player take the raw sounds, starts
 * MainActivity through its lifecycle and prints the main menu and what MainActivity started over it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** The device's media player takes every sound, one second long, ready at once. */
	public static void host() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void start() {
		host();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.btn_start).getParent();
		for (int i = 0; i < menu.getChildCount(); i++) {
			View child = menu.getChildAt(i);
			if (child instanceof Button) {
				System.out.println("[" + ((Button) child).getText() + "]");
			}
		}
		Intent over = shadowOf(main).getNextStartedActivity();
		System.out.println("Started over the menu: " + over.getComponent().getShortClassName());
	}
}
