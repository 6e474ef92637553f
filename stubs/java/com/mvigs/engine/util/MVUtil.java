// Stand-in replacement of the outside engine (com.mvigs.engine): static helpers (the library's Util extends it).
package com.mvigs.engine.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Arrays;

public class MVUtil {
	/** True only for non-empty numeric text without spaces ("0003", "-1.5"). */
	public static boolean isDigit(String str) {
		if (str == null || str.isEmpty() || !str.equals(str.trim())) {
			return false;
		}
		return str.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)");
	}

	/** The first nLength bytes of buffer become (byte) nValue. */
	public static void memset(byte[] buffer, int nValue, int nLength) {
		Arrays.fill(buffer, 0, Math.min(nLength, buffer.length), (byte) nValue);
	}

	/**
	 * Decimal digits of chars[nStart, nStart+nLength) as an int, with an optional leading '-';
	 * spaces are skipped; nLength < 0 reads up to '\0'.
	 */
	public static int getInteger(char[] chars, int nStart, int nLength) {
		int nSign = 1;
		if (chars[nStart] == '-') {
			nSign = -1;
			nStart++;
			nLength--;
		}
		int nValue = 0;
		for (int i = nStart; nLength < 0 ? chars[i] != '\0' : i < nStart + nLength; i++) {
			if (chars[i] != ' ') {
				nValue = nValue * 10 + (chars[i] - '0');
			}
		}
		return nSign * nValue;
	}

	/** Detaches the drawable and recycles its bitmap if it is a BitmapDrawable. */
	public static void recycleDrawable(Drawable drawable) {
		if (drawable == null) {
			return;
		}
		drawable.setCallback(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/** Takes the drawable off the ImageView and recycles it. */
	public static void recycleBitmap(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		imageView.setImageDrawable(null);
		recycleDrawable(drawable);
	}
}
