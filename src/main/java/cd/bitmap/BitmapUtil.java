package cd.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtil {
	/**
	 * One 8-bit grey byte a pixel from offset, row by row; grey g becomes opaque rgb(g, g, g).
	 */
	public static Bitmap binImageToBitmap(byte[] binImage, int offset, int width, int height) {
		// binImage must hold offset + width * height bytes, or the loop throws
		// ArrayIndexOutOfBoundsException.
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			// & 0xFF turns byte -1 into 255, not -1.
			int g = binImage[offset + i] & 0xFF;
			pixels[i] = Color.rgb(g, g, g);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
