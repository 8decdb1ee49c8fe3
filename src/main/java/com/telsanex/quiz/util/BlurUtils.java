/*
 * Produces small blurred copies of bitmaps and caches each result under an id given by the caller.
 * A lazily created shared instance holds one RenderScript context, the bitmap cache and a target
 * size of one eighth of the display. blurBitmap returns the cached bitmap for an id when present;
 * otherwise it scales the source down to that size, blurs it with the intrinsic blur and stores
 * it.
 */
package com.telsanex.quiz.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.telsanex.android.datas.BitmapLruCache;

public class BlurUtils {
	
	private static BlurUtils instance;
	private RenderScript renderScript;
	private BitmapLruCache cache;
	private int blurWidth;
	private int blurHeight;

	public static BlurUtils getInstance(Context context) {
		if (instance == null) {
			instance = new BlurUtils(context);
		}
		return instance;
	}

	private BlurUtils(Context context) {
		renderScript = RenderScript.create(context);
		cache = new BitmapLruCache();

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// For a 1080 by 1920 display the blur target is 135 by 240; the source's aspect ratio is
		// not kept.
		blurWidth = size.x / 8;
		blurHeight = size.y / 8;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public Bitmap blurBitmap(String id, Bitmap bitmap) {
		Bitmap outputBitmap = cache.getBitmap(id);

		if (outputBitmap == null) {
			long startBlur = System.currentTimeMillis();
			// Scaling down first keeps the blur cheap, and the scaled bitmap doubles as the output
			// buffer.
			outputBitmap = Bitmap.createScaledBitmap(bitmap, blurWidth, blurHeight, false);

			final Allocation input = Allocation.createFromBitmap(renderScript, outputBitmap);
			final Allocation output = Allocation.createTyped(renderScript, input.getType());
			final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
			script.setRadius(4f);
			script.setInput(input);
			script.forEach(output);
			// Blurred pixels are copied back into the scaled bitmap, which is what gets returned.
			output.copyTo(outputBitmap);
			Log.d("TAG", "Blur duration : " + (System.currentTimeMillis() - startBlur));
		}

		// Runs on cache hits too, storing the same bitmap again under this id.
		cache.putBitmap(id, outputBitmap);
		return outputBitmap;
	}
}
