/*
 * Turns raw RGBA bytes from native code into an Android Bitmap. convert packs each 4 bytes into
 * one int with red in the high byte, and RGBA2ARGB moves alpha to the top for ARGB_8888.
 * getBitmapFromCppByteArray decodes once and then shares the result for ten seconds.
 */
package com.elravo.lib;

import android.graphics.Bitmap;

import java.util.Timer;
import java.util.TimerTask;

public class JNIHelperExtension {
	/**
	 * Bytes 0x11,0x22,0x33,0x44 become 0x11223344, and bytes past the last full group of four are
	 * ignored. Null input throws inside the try, which is caught, and null is returned.
	 */
	public static int[] convert(byte[] pImageMemory) {
		int lRes[] = null;

		try {
			lRes = new int[pImageMemory.length / 4];

			int RGBA = 0;
			for (int i = 0; i < lRes.length; i++) {
				lRes[i] = (pImageMemory[RGBA + 3] & 0xFF)
						| ((pImageMemory[RGBA + 2] & 0xFF) << 8)
						| ((pImageMemory[RGBA + 1] & 0xFF) << 16)
						| ((pImageMemory[RGBA + 0] & 0xFF) << 24);
				RGBA += 4;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lRes;
	}

	/**
	 * A pixel 0x11223344 (R 11, G 22, B 33, A 44) becomes 0x44112233. The input needs at least w*h
	 * entries; fewer throws, and the catch returns null.
	 */
	public static Bitmap RGBA2ARGB(int[] pImageMemory, int w, int h) {
		Bitmap lRes = null;

		try {
			int[] w_pixels;
			int max = w * h;
			int length = max;

			w_pixels = new int[max];

			int index = 0;
			while (length-- > 0) {
				// Get the RGBA values from the source pixel
				int pixel = pImageMemory[index];
				// The unsigned shift keeps red from being sign-extended when its top bit is set.
				int r = (pixel & 0xFF000000) >>> 24;
				int g = (pixel & 0x00FF0000) >> 16;
				int b = (pixel & 0x0000FF00) >> 8;
				int a = (pixel & 0x000000FF);

				// Combine the RGBA values into the destination pixel
				// according
				// to ARGB_8888 format.
				w_pixels[index++] = (a << 24) | (r << 16) | (g << 8) | b;
			}

			lRes = Bitmap.createBitmap(w_pixels, 0, w, w, h,
					Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lRes;
	}

	static public Bitmap image = null;
	static public int countUse = 0;

	public static Timer mTimer = new Timer();

	/**
	 * The first call decodes and caches the result. Later calls within ten seconds return the
	 * cached bitmap whatever bytes or size they pass. The timer task takes the same class lock
	 * before clearing the cache.
	 */
	public static synchronized Bitmap getBitmapFromCppByteArray(byte[] aPhotoByte, int w,
			int h) {
		Bitmap lRes = null;

		try {

			if (countUse == 0) {
				int[] arr = JNIHelperExtension.convert(aPhotoByte);
				lRes = JNIHelperExtension.RGBA2ARGB(arr, w, h);
				image = lRes;
				countUse++;

				mTimer.schedule(new TimerTask() {
					public void run() {
						synchronized (JNIHelperExtension.class) {
							countUse = 0;
							image = null;
						}
					}
				}, 10000);
			} else {
				lRes = image;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return lRes;
	}
}
