/*
 * Encodes a Bitmap as PNG into an in-memory buffer. Recycling can come before toByteArray because
 * compress has already written every byte to the buffer.
 */
package com.dalnovik.errmj.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {
	/**
	 * The bitmap compressed as PNG, for WXMediaMessage.thumbData. With needRecycle the bitmap is
	 * recycled afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
