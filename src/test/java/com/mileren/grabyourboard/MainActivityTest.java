/*
 * Tests the main menu and holds the helpers that the other test classes import. open checks the
 * intent's class, records the uptime at which it opened and builds the activity. idleSinceOpen
 * uses that uptime to run the looper clock to a point counted from the open, while idle runs it by
 * a fixed amount. assertShown compares view backgrounds with drawables, and assertGrab compares
 * game intents with the grabs table.
 */
package com.mileren.grabyourboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.IntSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The four preference keys behind the menu's toggles: a fresh menu stores each as true, and
	 * the opposite buttons turn each false.
	 */
	static final String[] SETTINGS = {"snowwake", "reggoofy", "checkproof", "rndman"};

	@Before
	public void host() {
		Start.host();
	}

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static long opened;

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Taken before setup, so that time spent in setup counts toward the opened activity's
		// timers.
		opened = SystemClock.uptimeMillis();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the clock to ms after the last open: setting an activity up runs its first frames. */
	static void idleSinceOpen(long ms) {
		// For example, opened at 1000 and now at 1016 after setup, ms 2999 idles 1983 ms to reach
		// 3999.
		idle(opened + ms - SystemClock.uptimeMillis());
	}

	/** The drawable resource that each view {id, drawable} has as its background. */
	static void assertShown(Activity activity, int[][] shown) {
		for (int[] s : shown) {
			// getCreatedFromResId reads which resource the background drawable was loaded from.
			assertEquals(s[1], shadowOf(activity.findViewById(s[0]).getBackground()).getCreatedFromResId());
		}
	}

	/** The game intent carries the grab's point for the stance and its hand, mirrored for goofy. */
	static void assertGrab(Intent game, SQLiteDatabase db, boolean goofy) {
		Cursor c = db.query("grabs", null, "name = ?", new String[] {game.getStringExtra("name")}, null, null, null);
		assertTrue(c.moveToNext());
		// Column 3 or 4 is the grab's 1-based point index into GameActivity.mButtonsId, for goofy
		// or regular stance.
		assertEquals(GameActivity.mButtonsId[c.getInt(goofy ? 3 : 4) - 1].intValue(), game.getIntExtra("rightbuttonid", 0));
		// A flag of 1 means the left hand for regular stance, and goofy flips it through !=. For
		// example, flag 1 with goofy gives the right hand.
		assertEquals((c.getInt(6) == 1) != goofy ? R.id.btn_lefthand : R.id.btn_righthand, game.getIntExtra("righthandid", 0));
		// Column 5 is a string resource id for the description, and column 7 the sound resource
		// id.
		assertEquals(RuntimeEnvironment.getApplication().getString(c.getInt(5)), game.getStringExtra("desc"));
		assertEquals(c.getInt(7), game.getIntExtra("sound", 0));
		c.close();
	}

	@Test
	public void freshMenuSeedsGrabsStoresDefaultsAndShowsThePreview() {
		MainActivity main = main();
		assertEquals(17, DatabaseUtils.queryNumEntries(main.mGrabs, "grabs"));
		for (String key : SETTINGS) {
			assertTrue(main.mPreferences.getBoolean(key, false));
		}
		assertEquals(1, main.mPreferences.getInt("snowCount", 0));
		assertEquals(1, main.mPreferences.getInt("wakeCount", 0));
		assertEquals(R.drawable.back_snow_w_board1, main.mPreferences.getInt("snowBack", 0));
		assertEquals(R.drawable.back_water_w_board1, main.mPreferences.getInt("wakeBack", 0));
		assertShown(main, new int[][] {{R.id.btn_snow, R.drawable.menu_red_button_snow_big},
				{R.id.btn_wake, R.drawable.menu_grey_button_wake_small}, {R.id.btn_reg, R.drawable.regular_red},
				{R.id.btn_goofy, R.drawable.goofy_grey}, {R.id.btn_check, R.drawable.check_red},
				{R.id.btn_proof, R.drawable.proof_grey}, {R.id.btn_rnd, R.drawable.random_red},
				{R.id.btn_man, R.drawable.manual_grey}});

		// The preview is what a fresh menu starts over itself, and it closes exactly TIME_GRAB
		// after opening.
		PreviewActivity preview = open(PreviewActivity.class, shadowOf(main).getNextStartedActivity());
		idleSinceOpen(MainActivity.TIME_GRAB - 1);
		assertFalse(preview.isFinishing());
		idle(1);
		assertTrue(preview.isFinishing());
	}

	@Test
	public void settingsAreSavedRepaintedAndShownAgain() {
		MainActivity main = main();
		// Each press picks the opposite of a default, so all four keys turn false.
		for (int id : new int[] {R.id.btn_wake, R.id.btn_goofy, R.id.btn_proof, R.id.btn_man}) {
			main.findViewById(id).performClick();
		}
		for (String key : SETTINGS) {
			assertFalse(main.mPreferences.getBoolean(key, true));
		}
		int[][] shown = {{R.id.btn_wake, R.drawable.menu_red_button_wake_big},
				{R.id.btn_snow, R.drawable.menu_grey_button_snow_small}, {R.id.btn_goofy, R.drawable.goofy_red},
				{R.id.btn_reg, R.drawable.regular_grey}, {R.id.btn_proof, R.drawable.proof_red},
				{R.id.btn_check, R.drawable.check_grey}, {R.id.btn_man, R.drawable.manual_red},
				{R.id.btn_rnd, R.drawable.random_grey}};
		assertShown(main, shown);
		// A second menu built afresh reads the saved settings and paints the same buttons.
		assertShown(main(), shown);
	}

	@Test
	public void randomStartOpensTheGameForASeededGrabAndRecordsIt() {
		MainActivity main = main();
		main.findViewById(R.id.btn_start).performClick();
		Intent game = shadowOf(main).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertGrab(game, main.mGrabs, false);
		// Exactly one row is expected: the picked grab's number.
		Cursor used = main.mGrabs.rawQuery("select grab from usedgrabs", null);
		assertTrue(used.moveToNext());
		assertEquals(DatabaseUtils.longForQuery(main.mGrabs, "select number from grabs where name = ?",
				new String[] {game.getStringExtra("name")}), used.getLong(0));
		assertFalse(used.moveToNext());
		used.close();
	}

	@Test
	public void manualStartOpensTheChoiceListAndStartsTheChosenGrab() {
		MainActivity main = main();
		main.findViewById(R.id.btn_goofy).performClick();
		main.findViewById(R.id.btn_man).performClick();
		main.findViewById(R.id.btn_start).performClick();
		HelpActivity help = open(HelpActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.str_txt_choice), ((TextView) help.findViewById(R.id.txt_help)).getText().toString());

		((GridView) help.findViewById(R.id.grd_grabs)).performItemClick(null, 4, 4);
		Intent game = shadowOf(help).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("Melan", game.getStringExtra("name"));
		assertGrab(game, main.mGrabs, true);
		assertTrue(help.isFinishing());
	}

	/** Eight grabs used: the pick is another one, recorded; all 17 used: usedgrabs starts over with the pick. */
	static void assertGetRandom(SQLiteDatabase db, IntSupplier getRandom) {
		// Starts from a known table with grabs 1 to 8 used, so the pick must come from 9 to 17 and
		// be recorded once.
		db.execSQL("delete from usedgrabs");
		for (int grab = 1; grab <= 8; grab++) {
			db.execSQL("insert into usedgrabs (grab) values (?)", new Object[] {grab});
		}
		int pick = getRandom.getAsInt();
		assertTrue(pick > 8 && pick <= 17);
		assertEquals(9, DatabaseUtils.queryNumEntries(db, "usedgrabs"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "usedgrabs", "grab = ?", new String[] {"" + pick}));
		// Filling in the rest makes all 17 used, so the next call must empty the table and keep
		// only its new pick.
		for (int grab = 9; grab <= 17; grab++) {
			if (grab != pick) {
				db.execSQL("insert into usedgrabs (grab) values (?)", new Object[] {grab});
			}
		}
		pick = getRandom.getAsInt();
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "usedgrabs"));
		assertEquals(pick, DatabaseUtils.longForQuery(db, "select grab from usedgrabs", null));
	}

	@Test
	public void getRandomRecordsItsPickRedrawsAndStartsOverAfterAll17() {
		MainActivity main = main();
		// The same bookkeeping is checked on MainActivity and on GameActivity, each through its
		// own getRandom and mGrabs.
		assertGetRandom(main.mGrabs, () -> main.getRandom(true, 0));
		main.callRandomGrab();
		GameActivity game = open(GameActivity.class, shadowOf(main).getNextStartedActivity());
		assertGetRandom(game.mGrabs, () -> game.getRandom(true, 0));
	}

	@Test
	public void upgradeEmptiesUsedGrabsAndReseeds() {
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		// A used grab and a deleted grab row must both be undone by the upgrade from 52 to 53.
		db.execSQL("insert into usedgrabs (grab) values (?)", new Object[] {3});
		db.delete("grabs", "number = ?", new String[] {"3"});
		helper.onUpgrade(db, 52, 53);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "usedgrabs"));
		assertEquals(17, DatabaseUtils.queryNumEntries(db, "grabs"));
	}

	@Test
	public void aFastConnectionIsWifiOrAMobileNetworkOf3G() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// No active network at all counts as slow; EDGE is slow, HSPA is fast, and Wi-Fi is fast
		// whatever its subtype.
		cm.setActiveNetworkInfo(null);
		assertFalse(Utils.checkSpeedConnect(app));
		cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
		assertFalse(Utils.checkSpeedConnect(app));
		cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA));
		assertTrue(Utils.checkSpeedConnect(app));
		cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
		assertTrue(Utils.checkSpeedConnect(app));
	}

	static NetworkInfo network(int type, int subtype) {
		// The info is connected and available, so only the type and subtype decide
		// checkSpeedConnect's result.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
	}
}
