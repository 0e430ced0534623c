package br.com.talrezo.printer.Util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Floyd-Steinberg error diffusion: turns an image into pure black and white pixels, as a thermal
 * printer prints them.
 */
public class Dithering {

	/**
	 * Each pixel becomes black or white by its luminance, and the difference is spread to the
	 * pixels not yet visited: 7/16 right, 3/16 below left, 5/16 below and 1/16 below right.
	 * Transparent parts count as white paper.
	 * 
	 * @param image
	 * @return bitmap of black and white pixels, the size of the image
	 */
	public Bitmap floydSteinberg(Bitmap image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getPixels(pixels, 0, width, 0, 0, width, height);

		float[] luminance = new float[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			float gray = 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c);
			// Blends toward white by alpha: alpha 0 gives 255, opaque black gives 0, black at
			// alpha 128 gives about 127.
			luminance[i] = 255 - (255 - gray) * Color.alpha(c) / 255f;
		}

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				// Values reaching 128 or more print white; the diffused error may push values
				// below 0 or above 255.
				float newValue = luminance[i] < 128 ? 0 : 255;
				float error = luminance[i] - newValue;
				pixels[i] = newValue == 0 ? Color.BLACK : Color.WHITE;

				// Error that would fall off an edge is dropped, since only neighbours not yet
				// visited are reached.
				if (x + 1 < width)
					luminance[i + 1] += error * 7 / 16;
				if (y + 1 < height) {
					if (x > 0)
						luminance[i + width - 1] += error * 3 / 16;
					luminance[i + width] += error * 5 / 16;
					if (x + 1 < width)
						luminance[i + width + 1] += error / 16;
				}
			}
		}

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}
}
