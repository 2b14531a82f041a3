package com.mileren.grabyourboard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {
	/**
	 * True when the active network is connected and fast enough for the full-size pictures:
	 * Wi-Fi, or a mobile network of 3G speed or more.
	 */
	public static boolean checkSpeedConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Fetches the URL and writes the body to the file. The body is read whole before the file is
	 * opened, so a failure leaves no file behind.
	 */
	public static void DownloadFromUrl(String url, String fileName) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(5000);
			int statuscode = connection.getResponseCode();
			if (statuscode != HttpURLConnection.HTTP_OK) {
				Log.e("StatusCode", url + "; " + statuscode);
				connection.disconnect();
				return;
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int current;
			while ((current = is.read(buffer)) != -1) {
				body.write(buffer, 0, current);
			}
			is.close();
			connection.disconnect();

			FileOutputStream fos = new FileOutputStream(fileName);
			fos.write(body.toByteArray());
			fos.close();
			Log.e("Success", fileName);
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", fileName + "; " + e.getLocalizedMessage());
		} catch (IOException e) {
			Log.e("IOException", fileName + "; " + e.getLocalizedMessage());
		}
	}
}
