/*
 * Renders a string as a square QR code bitmap: ZXing encodes it with the UTF-8 character set and a
 * 4-module quiet zone, then each module is painted pixel by pixel, dark ones in the R.color.red
 * resource colour and light ones in white. Returns null if encoding throws WriterException.
 */
package com.belrovik.onetouch.common.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.belrovik.onetouch.R;

import java.util.EnumMap;
import java.util.Map;

public class QRCode {
	public static Bitmap generate(Context context, String qrcode, int size) {
		QRCodeWriter writer = new QRCodeWriter();
		try {
			Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hintMap.put(EncodeHintType.MARGIN, 4);
			BitMatrix bitMatrix = writer.encode(qrcode, BarcodeFormat.QR_CODE, size, size, hintMap);
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			// Sized from the matrix rather than from size, because the writer can return a larger
			// matrix than requested; RGB_565 has no alpha channel.
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			int color = context.getResources().getColor(R.color.red);
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					bmp.setPixel(x, y, bitMatrix.get(x, y) ? color : 0xFFFFFFFF);
				}
			}
			return bmp;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}
}
