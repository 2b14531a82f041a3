/*
 * Drives GameActivity from the menu. Each test sets menu buttons, and then game() starts a random
 * grab from MainActivity, checks the GrabSampleActivity intent that the game starts over itself
 * and feeds back RESULT_OK. ShadowMediaPlayer's create listener records every player made, so
 * lastSound tells which raw sound played last. idle advances the main looper's clock to reach
 * timed steps such as the start of Full.
 */
package com.mileren.grabyourboard;

import static com.mileren.grabyourboard.MainActivityTest.assertGrab;
import static com.mileren.grabyourboard.MainActivityTest.assertShown;
import static com.mileren.grabyourboard.MainActivityTest.idle;
import static com.mileren.grabyourboard.MainActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	MainActivity main;
	final List<ShadowMediaPlayer> played = new ArrayList<>();

	@Before
	public void host() {
		Start.host();
		// Every MediaPlayer created from here on is appended to played, in order of creation.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
		main = MainActivityTest.main();
	}

	int lastSound() {
		// This throws if no player has been created yet, since get(-1) is out of range.
		return played.get(played.size() - 1).getSourceResId();
	}

	/** A random grab started by the menu, with the sample that it starts over itself played out. */
	GameActivity game() {
		main.callRandomGrab();
		GameActivity game = open(GameActivity.class, shadowOf(main).getNextStartedActivity());
		Intent sample = shadowOf(game).getNextStartedActivity();
		assertEquals(GrabSampleActivity.class.getName(), sample.getComponent().getClassName());
		assertEquals(game.getIntent().getStringExtra("name"), sample.getStringExtra("name"));
		assertEquals(game.getIntent().getIntExtra("sound", 0), sample.getIntExtra("sound", 0));
		// Hands back RESULT_OK for the sample intent, which is the result GrabSampleActivity sets
		// before it finishes.
		shadowOf(game).receiveResult(sample, Activity.RESULT_OK, null);
		return game;
	}

	/** The point's top left corner, centred on the board's {x, y} fraction of the screen. */
	static void assertPoint(GameActivity game, int id, float x, float y) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) game.findViewById(id).getLayoutParams();
		// For example, x 0.054 on a 720-wide screen with a 40-wide button gives (int)(38.88 - 20)
		// = 18. The half width uses integer division, so a 41-wide button also subtracts 20.
		assertEquals((int) (x * game.mScreenWidth - game.mButtonWidth / 2), params.leftMargin);
		assertEquals((int) (y * game.mScreenHeight - game.mButtonHeight / 2), params.topMargin);
	}

	Intent fullStartedBy(GameActivity game) {
		Intent full = shadowOf(game).getNextStartedActivity();
		assertEquals(Full.class.getName(), full.getComponent().getClassName());
		assertEquals(game.getIntent().getStringExtra("name"), full.getStringExtra("name"));
		return full;
	}

	@Test
	public void checkModeDemonstratesThenShowsFullThenGoesOn() {
		// Random and manual choice both run the same check-mode round; only the activity started
		// after Full differs.
		for (int mode : new int[] {R.id.btn_rnd, R.id.btn_man}) {
			main.findViewById(mode).performClick();
			GameActivity game = game();
			assertEquals(40, game.mButtonWidth.intValue());
			assertPoint(game, R.id.point1, 0.054F, 0.567F);
			assertPoint(game, R.id.point8, 0.778F, 0.763F);
			assertShown(game, new int[][] {{R.id.point1, R.drawable.btn_point_red}, {R.id.point8, R.drawable.btn_point_mix},
					{R.id.point12, R.drawable.btn_point_blue}, {R.id.rl_game, R.drawable.back_snow_w_board1}});
			assertEquals(View.VISIBLE, game.findViewById(R.id.iv_dirleft).getVisibility());
			assertEquals(View.VISIBLE, game.findViewById(R.id.txt_regular).getVisibility());
			assertEquals(View.INVISIBLE, game.findViewById(R.id.iv_dirright).getVisibility());
			assertEquals(View.INVISIBLE, game.findViewById(R.id.txt_goofy).getVisibility());
			assertEquals(main.getString(R.string.str_txt_textrighthand),
					((TextView) game.findViewById(R.id.txt_textlefthand)).getText().toString());

			// Full must start exactly 10500 ms in: one ms earlier, the next started activity is
			// still something else.
			idle(10499);
			assertNotEquals(Full.class.getName(), shadowOf(game).peekNextStartedActivity().getComponent().getClassName());
			idle(1);
			Intent full = fullStartedBy(game);
			// Snow is the default sport, so Full is asked for the "sn" picture.
			assertEquals("sn", full.getStringExtra("pref"));
			shadowOf(game).receiveResult(full, Activity.RESULT_OK, null);
			Intent next = shadowOf(game).getNextStartedActivity();
			// Random mode goes straight on to another GameActivity with a regular-stance grab,
			// while manual mode goes back to the choice list.
			if (mode == R.id.btn_rnd) {
				assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
				assertGrab(next, main.mGrabs, false);
			} else {
				assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
				assertTrue(next.getBooleanExtra("ischoice", false));
			}
			assertTrue(game.isFinishing());
		}
	}

	@Test
	public void proofModeCountsMissesThenBlinksAndEndsTheRound() {
		// This sets proof mode, goofy stance and the wake sport, each the opposite of the default.
		for (int id : new int[] {R.id.btn_proof, R.id.btn_goofy, R.id.btn_wake}) {
			main.findViewById(id).performClick();
		}
		GameActivity game = game();
		assertGrab(game.getIntent(), main.mGrabs, true);
		// With goofy stance, point1 sits at 0.925 of the width, on the other side from the 0.054
		// that check mode showed with the defaults.
		assertPoint(game, R.id.point1, 0.925F, 0.556F);
		assertEquals(View.VISIBLE, game.findViewById(R.id.iv_dirright).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.iv_dirleft).getVisibility());
		View hand = game.findViewById(game.mRightHandID);
		View wrong = game.findViewById(game.mRightHandID == R.id.btn_lefthand ? R.id.btn_righthand : R.id.btn_lefthand);
		assertNotNull(hand.getAnimation());

		// One wrong hand counts one try and plays the mistake sound. The right hand then stops its
		// own animation and makes point1 animate.
		wrong.performClick();
		assertEquals(1, game.mNumberOfTry.intValue());
		assertEquals(R.raw.mistake_booo, lastSound());
		hand.performClick();
		assertNull(hand.getAnimation());
		assertNotNull(game.findViewById(R.id.point1).getAnimation());
		assertEquals(R.raw.after_mistake_eureka, lastSound());
		// Pressing the grab's point ends the round, and Full follows exactly 3000 ms later asking
		// for the wake picture.
		game.findViewById(game.mRightButtonID).performClick();
		assertEquals(R.raw.final_good_all_right2, lastSound());
		idle(2999);
		assertNotEquals(Full.class.getName(), shadowOf(game).peekNextStartedActivity().getComponent().getClassName());
		idle(1);
		assertEquals("wk", fullStartedBy(game).getStringExtra("pref"));

		game = game();
		wrong = game.findViewById(game.mRightHandID == R.id.btn_lefthand ? R.id.btn_righthand : R.id.btn_lefthand);
		// Three misses end in the final-mistake sound. After that the right hand no longer counts
		// as pressed, and 3000 ms later the tries reset to 0 and the hand animates again.
		for (int miss = 0; miss < 3; miss++) {
			wrong.performClick();
		}
		assertEquals(R.raw.final_mistake_youre_fired, lastSound());
		game.findViewById(game.mRightHandID).performClick();
		assertFalse(game.mRightHandPressed);
		idle(3000);
		assertEquals(0, game.mNumberOfTry.intValue());
		assertNotNull(game.findViewById(game.mRightHandID).getAnimation());
	}

	@Test
	public void soundButtonTurnsFullOffAndHalfInTurn() {
		GameActivity game = game();
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Each press steps the saved soundlevel through 1, -1 and 0: full volume, off, then half
		// the maximum. For example, a maximum of 15 gives 7 by integer division.
		int[][] steps = {{1, R.drawable.sound_snow_on, max}, {-1, R.drawable.sound_snow_off, 0},
				{0, R.drawable.sound_snow_on_50, max / 2}};
		for (int[] step : steps) {
			game.findViewById(R.id.btn_sound).performClick();
			// The default of 9 makes a missing key fail, since no step stores 9.
			assertEquals(step[0], game.mPreferences.getInt("soundlevel", 9));
			assertShown(game, new int[][] {{R.id.btn_sound, step[1]}});
			assertEquals(step[2], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}

	@Test
	public void fullShowsTheSavedPictureThenReturnsOk() throws Exception {
		// Proof mode, so that no demonstration runs its animations while Full's clock runs.
		main.findViewById(R.id.btn_proof).performClick();
		GameActivity game = game();
		// finishGame starts Full at once, without the round's delay.
		game.finishGame();
		Intent intent = fullStartedBy(game);
		// With no saved picture, Full closes at once with RESULT_CANCELED.
		Full missing = open(Full.class, intent);
		assertTrue(missing.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());

		// The path is DBHelper.DIR + "sn" + grab name + ".png", the same naming that the download
		// test checks.
		File file = new File(DBHelper.DIR + "sn" + intent.getStringExtra("name") + ".png");
		try {
			// An 8 by 6 PNG is enough, since a width of 8 proves this file is the one the view
			// decoded.
			ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
			Full full = open(Full.class, intent);
			ImageView picture = (ImageView) full.findViewById(R.id.ivFull);
			assertEquals(8, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
			// Full stays up for 3000 ms counted from its open, so it is still up at 2999 ms and
			// finishing one ms later.
			MainActivityTest.idleSinceOpen(2999);
			assertFalse(full.isFinishing());
			idle(1);
			assertTrue(full.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
		} finally {
			// Removing the picture lets later tests find no saved picture again.
			file.delete();
		}
	}

	@Test
	public void wakeRoundsMoveTheWakeBackgroundByTheirOwnCount() {
		main.findViewById(R.id.btn_wake).performClick();
		// wakeCount starts at 1 and each wake round raises it by one. Rounds 1 to 3 (counts 2 to
		// 4) keep the first wake background, and the fourth (count 5) switches to the second,
		// while the snow values stay as they were.
		for (int round = 1; round <= 4; round++) {
			game();
			// 10500 ms runs each check-mode round to its end, by which time the counters have been
			// updated.
			idle(10500);
			assertEquals(round + 1, main.mPreferences.getInt("wakeCount", 0));
			assertEquals(round < 4 ? R.drawable.back_water_w_board1 : R.drawable.back_water_w_board2,
					main.mPreferences.getInt("wakeBack", 0));
		}
		assertEquals(1, main.mPreferences.getInt("snowCount", 0));
		assertEquals(R.drawable.back_snow_w_board1, main.mPreferences.getInt("snowBack", 0));
	}

	@Test
	public void eachGroupPlaysItsSoundsInTurnAndWraps() {
		GameActivity game = game();
		// Five calls on the same group and key step through its sounds in turn and wrap back to
		// good_yes1 after good_yes5.
		for (int sound : new int[] {R.raw.good_yes2, R.raw.good_yes3, R.raw.good_yes4, R.raw.good_yes5, R.raw.good_yes1}) {
			game.playRandomSound(game.mGood, "sgood");
			assertEquals(sound, lastSound());
		}
	}
}
