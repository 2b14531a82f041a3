/*
 * Walks the help screen from the menu: checks its text and the 17 grab names in grid order. Then,
 * for snow and then wake, it picks Indy, plays GrabSampleActivity to its timeout and feeds its
 * RESULT_OK back to the help screen. It checks the GrabActivity that follows, before the home
 * button closes help.
 */
package com.mileren.grabyourboard;

import static com.mileren.grabyourboard.MainActivityTest.idle;
import static com.mileren.grabyourboard.MainActivityTest.idleSinceOpen;
import static com.mileren.grabyourboard.MainActivityTest.main;
import static com.mileren.grabyourboard.MainActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
	@Before
	public void host() {
		Start.host();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void helpListPlaysTheSampleThenShowsTheGrab() {
		MainActivity main = main();
		main.findViewById(R.id.btn_help).performClick();
		HelpActivity help = open(HelpActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.str_txt_help), text(help, R.id.txt_help));
		GridView grid = (GridView) help.findViewById(R.id.grd_grabs);
		ListAdapter names = grid.getAdapter();
		// This is the grid's order, not alphabetical: Lien and Nuclear come last.
		String[] expected = {"Canadian Bacon", "Chicken Salad", "Crail", "Indy", "Melan", "Method", "Mute", "Nose",
				"Roast Beef", "Slob", "Stalefish", "Tai Pan", "Tail", "Tailfish", "Tidy", "Lien", "Nuclear"};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], names.getItem(i));
		}

		// Each pair is a sport button on the menu and the Indy picture expected for it; the sport
		// changes while help stays open.
		for (int[] sport : new int[][] {{R.id.btn_snow, R.drawable.snow_indy}, {R.id.btn_wake, R.drawable.wake_indy}}) {
			main.findViewById(sport[0]).performClick();
			// Position 3 is Indy in the list above.
			grid.performItemClick(null, 3, 3);
			Intent sampleIntent = shadowOf(help).getNextStartedActivity();
			assertEquals(R.raw.indy, sampleIntent.getIntExtra("sound", 0));
			GrabSampleActivity sample = open(GrabSampleActivity.class, sampleIntent);
			assertEquals("Indy", text(sample, R.id.txt_title_sample));
			// The sample closes exactly TIME_GRAB_SAMPLE after it opened: one ms earlier it is
			// still running.
			idleSinceOpen(MainActivity.TIME_GRAB_SAMPLE - 1);
			assertFalse(sample.isFinishing());
			idle(1);
			assertTrue(sample.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(sample).getResultCode());

			// Only after this result does help start GrabActivity for the chosen grab.
			shadowOf(help).receiveResult(sampleIntent, Activity.RESULT_OK, null);
			GrabActivity grab = open(GrabActivity.class, shadowOf(help).getNextStartedActivity());
			assertEquals("Indy", text(grab, R.id.txt_title));
			assertEquals(main.getString(R.string.desc_Indy), text(grab, R.id.txt_description));
			MainActivityTest.assertShown(grab, new int[][] {{R.id.iv_picture, sport[1]}});
			grab.findViewById(R.id.ibtn_back).performClick();
			assertTrue(grab.isFinishing());
		}
		help.findViewById(R.id.btn_home_help).performClick();
		assertTrue(help.isFinishing());
	}
}
