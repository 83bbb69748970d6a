package com.wellenia.dianjiangtai.object;

import android.graphics.Bitmap;

/**
 * Turns a staff photo into the square profile picture shown in the staff screens.
 */
public class ImageHelper {

	/** Crops the centre square of the photo; null (an undecodable photo) stays null. */
	public static Bitmap processPhoto(Bitmap photo) {
		if (photo == null)
			return null;
		int size = Math.min(photo.getWidth(), photo.getHeight());
		// The offsets centre the square: a 400 x 300 photo gives size 300, x offset 50, y offset
		// 0.
		return Bitmap.createBitmap(photo, (photo.getWidth() - size) / 2, (photo.getHeight() - size) / 2, size, size);
	}
}
