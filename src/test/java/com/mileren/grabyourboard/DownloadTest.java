/*
 * Checks the bulk picture download from start to end. Setup reads each grab's wake and snow URL
 * from the seeded database and writes random bytes for each picture into a temporary folder served
 * over HTTP. The proxy properties send the JVM's plain HTTP traffic to that server. The test
 * answers the menu's question with yes and pumps the main looper until the progress dialog closes,
 * then compares each local file with what was served.
 */
package com.mileren.grabyourboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import example.tricks.PictureServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The full-size download through the picture-server stand-in, which the app reaches as its proxy. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/** Local file, then the bytes that the server has for it (none for the one it lacks). */
	final Map<File, byte[]> served = new HashMap<>();
	HttpServer server;
	File folder;

	@Before
	public void serve() throws Exception {
		Start.host();
		Context app = RuntimeEnvironment.getApplication();
		// A connected Wi-Fi network passes Utils.checkSpeedConnect whatever its subtype, so 0 is
		// enough here.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(MainActivityTest.network(ConnectivityManager.TYPE_WIFI, 0));
		folder = Files.createTempDirectory("pictures").toFile();
		android.database.Cursor grabs = new DBHelper(app).getReadableDatabase()
				.rawQuery("select name, urlwake, urlsnow from grabs", null);
		Random random = new Random();
		while (grabs.moveToNext()) {
			// Columns 1 and 2 are urlwake and urlsnow, and the local name is "wk" or "sn" plus the
			// grab's name. For example, Indy's snow picture becomes DBHelper.DIR + "snIndy.png".
			for (int column = 1; column <= 2; column++) {
				String url = grabs.getString(column);
				File local = new File(DBHelper.DIR + (column == 1 ? "wk" : "sn") + grabs.getString(0) + ".png");
				// Deleting first keeps a file from an earlier run from passing the byte comparison
				// or the does-not-exist check.
				local.delete();
				byte[] bytes = null;
				// The snow Indy picture is left off the server so that one download fails; its
				// entry maps to null and must end with no local file.
				if (!url.endsWith("snow_indy_full.png")) {
					bytes = new byte[1000 + random.nextInt(1000)];
					random.nextBytes(bytes);
					Files.write(new File(folder, url.substring(url.lastIndexOf('/') + 1)).toPath(), bytes);
				}
				served.put(local, bytes);
			}
		}
		grabs.close();
		// 17 grabs times two pictures gives 34 keys; two grabs mapping to the same local name
		// would make this smaller.
		assertEquals(34, served.size());
		server = PictureServer.start(folder, 0);
		// HttpURLConnection in Utils.DownloadFromUrl follows these properties for http URLs, so
		// each picture is fetched from the local server whatever host its URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stop() {
		// Clearing the proxy keeps later tests in the same JVM from sending HTTP to a stopped
		// server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
		for (File local : served.keySet()) {
			local.delete();
		}
		for (File file : folder.listFiles()) {
			file.delete();
		}
		folder.delete();
	}

	@Test
	public void yesDownloadsEveryPictureTheServerHas() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.mPD.isShowing());
		// The download finishes in real time, not on the looper's clock. The loop therefore sleeps
		// in 50 ms steps and idles the looper to deliver results, giving up after 30 seconds so
		// that a hang fails the asserts below.
		long end = System.currentTimeMillis() + 30000;
		while (main.mPD.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(main.mPD.isShowing());
		assertEquals("Loaded 34 of 34", shadowOf(main.mPD).getMessage().toString());
		for (Map.Entry<File, byte[]> picture : served.entrySet()) {
			// A null entry is the picture the server lacks, and DownloadFromUrl opens the file
			// only after reading a whole 200 body.
			if (picture.getValue() == null) {
				assertFalse(picture.getKey().exists());
			} else {
				assertArrayEquals(picture.getValue(), Files.readAllBytes(picture.getKey().toPath()));
			}
		}
	}
}
