/*
 * Loads bitmaps from files, optionally downsampling them toward a 128 or 1024 px target, and
 * creates thumbnails. createThumb decodes at full size, scales the longer side to 128 px and
 * overwrites the same file with a JPEG.
 */
package ivy.mobile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Graphics {

	public static Bitmap loadImage(String filePath, boolean isThumb, boolean isOptimized) {

		System.gc();
		Bitmap result = null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (isOptimized) {
			int w, h;
			if (isThumb) {
				w = h = 128;
			} else {
				w = h = 1024;
			}

			// Compute sample size
			opts.inJustDecodeBounds = true;
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeFile(filePath, opts);
			opts.inJustDecodeBounds = false;

			float aspectSrc = (float)opts.outWidth / opts.outHeight;
			float aspectDst = (float)w / h;

			int sampleSize;
			// Divides the side that is shorter relative to the target. Example: 4000x3000 against
			// 1024 gives 3000/1024 = 2, so the decode is about 2000x1500. Images smaller than the
			// target give 0, which the decoder treats as 1.
			if (aspectSrc > aspectDst) {
				sampleSize = opts.outHeight / h;
			}
			else {
				sampleSize = opts.outWidth / w;
			}
			opts.inSampleSize = sampleSize;
		}

		try {
			if (isOptimized) {
				result = BitmapFactory.decodeFile(filePath, opts);
			}
			else {
				result = BitmapFactory.decodeFile(filePath); // optional optimizare: + BitmapFactory.Options
			}
		}
		catch (OutOfMemoryError error) {
			Debug.log("OOM while loading " + filePath);
		}
		return result;
	}

	public static boolean createThumb(String filePath) {

		boolean success = false;
		Bitmap thumb = null;

		// creeaza imagina
		int thumbSize = 128;
		Bitmap image = loadImage(filePath, false, false);

		if (image != null) {
			// create resized image
			float ratio = (float) image.getWidth() / image.getHeight();

			// Example: 1000x500 has ratio 2 and gives 128x64, while 500x1000 gives 64x128.
			if (ratio >= 1) {
				thumb = Bitmap.createScaledBitmap(image, thumbSize, (int) (thumbSize / ratio), false);
			}
			else {
				thumb = Bitmap.createScaledBitmap(image, (int) (thumbSize * ratio), thumbSize, false);
			}

			// Write image
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 100, out);
			byte[] byteArray = out.toByteArray();
			FileOutputStream fstream = null;

			try {
				// Overwrites the source file itself; success is set only after the whole array has
				// been written.
				fstream = new FileOutputStream(filePath);
				fstream.write(byteArray);
				success = true;
			} catch (FileNotFoundException e) {
				Debug.log("File not found error while saving thumb!");
			} catch (IOException e) {
				Debug.log("IO error while saving thumb!");
			} catch (Exception e) {
				Debug.log("Unknown error while saving thumb!");
			} finally {
				if (fstream != null) {
					try { fstream.close(); } catch (IOException e) { }
				}
			}
		} // image if

		return success;
	}

}
