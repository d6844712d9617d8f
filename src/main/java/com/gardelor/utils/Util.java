package com.gardelor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.View;

import com.gardelor.model.enums.Device;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Static helpers shared by the model and the screens.
 */
public class Util {

	/**
	 * Copies the stream into the file, creating the file's folder when it is missing (a first start
	 * has no databases folder yet). Both streams are closed.
	 */
	public static void copyFile(InputStream in, File dest) throws IOException {
		File dir = dest.getParentFile();
		if (dir != null && !dir.exists()) {
			// The result of mkdirs is not checked. If the folder cannot be made, FileOutputStream
			// throws FileNotFoundException.
			dir.mkdirs();
		}
		OutputStream out = new FileOutputStream(dest);
		try {
			// Copied in 8 KB chunks. read returns -1 only at the end of the stream.
			byte[] buffer = new byte[8192];
			int l;
			while ((l = in.read(buffer)) != -1) {
				out.write(buffer, 0, l);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Classifies the screen by its size class: xlarge is a 10 inch tablet, large a 7 inch tablet,
	 * small a tiny phone, everything else a normal phone.
	 */
	public static Device getDevice(Context context) {
		// The mask keeps only the size bits of screenLayout and drops the other layout bits.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (size) {
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				return Device.Tablet_10;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				return Device.Tablet_7;
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				return Device.Smartphone_Tiny;
			// Normal and undefined sizes both land here.
			default:
				return Device.Smartphone_Normal;
		}
	}

	/**
	 * True only when Google Play services, which the map needs, are installed and usable.
	 */
	public static boolean canShowGoogleMap(Context context) {
		try {
			return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Reads a raw resource fully as UTF-8; a read error gives the text read so far.
	 */
	public static String readTextFromResource(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int l;
			while ((l = in.read(buffer)) != -1) {
				out.write(buffer, 0, l);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// UTF-8 is always supported, so the fallback to the platform charset only satisfies
			// the checked exception.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return out.toString();
		}
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(Drawable drawable, View view) {
		// setBackground exists from API 16 on. Older devices need the deprecated call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * One-way transform of a password (SHA-256 as hex); the stored value is only ever compared.
	 */
	public static String encrypt(String text) {
		try {
			// The same text always gives the same 64 hex characters. A null text ends up as
			// IllegalStateException through the catch.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Formatter treats a negative byte as unsigned: (byte) -1 gives "ff", 10 gives
				// "0a".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Formats a price in euro the German way, for example "12,90 €".
	 */
	public static String getPriceFromFloat(Resources res, double price) {
		// German grouping uses a dot: 1234.5 gives "1.234,50 €".
		return NumberFormat.getCurrencyInstance(Locale.GERMANY).format(price);
	}

	/**
	 * Strips HTML tags and entities for a TextView; null gives "".
	 */
	@SuppressWarnings("deprecation")
	public static String cleanString(String text) {
		if (text == null) {
			return "";
		}
		// trim drops the line breaks that fromHtml adds after block tags such as p.
		return Html.fromHtml(text).toString().trim();
	}
}
