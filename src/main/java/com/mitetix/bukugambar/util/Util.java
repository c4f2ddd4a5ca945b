package com.mitetix.bukugambar.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;

import com.mitetix.bukugambar.dataobject.PointXY;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Bitmap and device helpers for MainActivity and MewarnaiView. Every bitmap method returns a new
 * bitmap and leaves its argument as it is.
 */
public class Util {

	// Text brush size in pixels before MewarnaiView scales the stamp to the brush size.
	private static final float TEXT_SIZE = 100;

	public static boolean isWriteableExternalStorate() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static float dpToPx(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	// The resize methods keep the proportions; a side is never less than 1 pixel, since a bitmap
	// can't be 0 wide or high (a small brush on a tall, narrow shape).
	public static Bitmap resizeWidthProp(Bitmap bmp, int width) {
		return resizeWidthPropNoMax(bmp, width);
	}

	public static Bitmap resizeHeightProp(Bitmap bmp, float height) {
		return resizeHeightPropNoMax(bmp, Math.round(height));
	}

	public static Bitmap resizeWidthPropNoMax(Bitmap bmp, int width) {
		int height = Math.round((float) bmp.getHeight() * width / bmp.getWidth());
		return Bitmap.createScaledBitmap(bmp, Math.max(1, width), Math.max(1, height), true);
	}

	public static Bitmap resizeHeightPropNoMax(Bitmap bmp, int height) {
		int width = Math.round((float) bmp.getWidth() * height / bmp.getHeight());
		return Bitmap.createScaledBitmap(bmp, Math.max(1, width), Math.max(1, height), true);
	}

	/**
	 * The smallest part of bmp that holds every pixel that is not fully transparent. With nothing
	 * drawn it gives a 1x1 transparent bitmap, so the save previews and the save still work.
	 */
	public static Bitmap cropBitmapTransparency(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pix = new int[w * h];
		bmp.getPixels(pix, 0, w, 0, 0, w, h);

		int minX = w, minY = h, maxX = -1, maxY = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (Color.alpha(pix[y * w + x]) != 0) {
					if (x < minX) minX = x;
					if (x > maxX) maxX = x;
					if (y < minY) minY = y;
					if (y > maxY) maxY = y;
				}
			}
		}
		if (maxX < 0)
			return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		return Bitmap.createBitmap(bmp, minX, minY, maxX - minX + 1, maxY - minY + 1);
	}

	public static Bitmap RotateBitmap(Bitmap bmp, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	// type 1 flips vertically (upside down), type 2 horizontally (mirror).
	public static Bitmap flipBitmap(Bitmap bmp, int type) {
		Matrix matrix = new Matrix();
		if (type == 1)
			matrix.preScale(1, -1);
		else if (type == 2)
			matrix.preScale(-1, 1);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/**
	 * The text in opaque black on a transparent ground, one line per "\n", each line aligned
	 * "left", "center" or "right" within the widest line. face null means the default typeface.
	 */
	public static Bitmap drawText(String text, boolean bold, boolean italic, String align, Typeface face) {
		int style = Typeface.NORMAL;
		if (bold) style |= Typeface.BOLD;
		if (italic) style |= Typeface.ITALIC;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(TEXT_SIZE);
		paint.setTypeface(Typeface.create(face, style));

		String[] lines = text.split("\n");
		float width = 0;
		for (String line : lines)
			width = Math.max(width, paint.measureText(line));
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent;

		// Text of nothing but line breaks has no lines; the bitmap still needs a pixel.
		int bmpWidth = Math.max(1, (int) Math.ceil(width));
		int bmpHeight = Math.max(1, (int) Math.ceil(lineHeight * lines.length));
		Bitmap bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		for (int i = 0; i < lines.length; i++) {
			float x = 0;
			if (align.equals("center"))
				x = (bmpWidth - paint.measureText(lines[i])) / 2;
			else if (align.equals("right"))
				x = bmpWidth - paint.measureText(lines[i]);
			canvas.drawText(lines[i], x, i * lineHeight - fm.ascent, paint);
		}
		return bmp;
	}

	/**
	 * Decodes the picture at uri, downsampled by a power of two so that neither side is over
	 * maxSize pixels.
	 */
	public static Bitmap decodeUri(Context context, Uri uri, int maxSize) throws IOException {
		// First pass reads only the size.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, o);
		in.close();

		int scale = 1;
		while (o.outWidth > maxSize * scale || o.outHeight > maxSize * scale)
			scale *= 2;

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		in = context.getContentResolver().openInputStream(uri);
		Bitmap bmp = BitmapFactory.decodeStream(in, null, o2);
		in.close();
		return bmp;
	}

	// A mutable copy in which every pixel of colour "from" has colour "to".
	public static Bitmap changeColor(Bitmap bmp, int from, int to) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pix = new int[w * h];
		bmp.getPixels(pix, 0, w, 0, 0, w, h);
		for (int i = 0; i < pix.length; i++) {
			if (pix[i] == from)
				pix[i] = to;
		}
		return toBitmap(pix, w, h);
	}

	/**
	 * Every pixel takes the RGB of color and keeps its own alpha, so transparent stays transparent
	 * and smooth edges stay smooth. The alpha of color is left out: the brush paint applies it when
	 * the stamp is drawn.
	 */
	public static Bitmap changeOneColor(Bitmap bmp, int color) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pix = new int[w * h];
		bmp.getPixels(pix, 0, w, 0, 0, w, h);
		int rgb = color & 0x00FFFFFF;
		for (int i = 0; i < pix.length; i++)
			pix[i] = (pix[i] & 0xFF000000) | rgb;
		return toBitmap(pix, w, h);
	}

	// A copy with every pixel made opaque, its RGB kept. Transparent black becomes opaque black.
	public static Bitmap removeAlphaColor(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pix = new int[w * h];
		bmp.getPixels(pix, 0, w, 0, 0, w, h);
		for (int i = 0; i < pix.length; i++)
			pix[i] |= 0xFF000000;
		return toBitmap(pix, w, h);
	}

	/**
	 * A transparent bitmap the size of bmp with the area of fillArea painted in the RGB of color,
	 * opaque: the brush paint applies the alpha when the area is drawn, as with strokes.
	 */
	public static Bitmap areaColor(Bitmap bmp, float x, float y, int color) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		boolean[] area = fillArea(bmp, x, y);
		int[] pix = new int[w * h];
		int opaque = color | 0xFF000000;
		for (int i = 0; i < pix.length; i++) {
			if (area[i])
				pix[i] = opaque;
		}
		return toBitmap(pix, w, h);
	}

	/**
	 * The points of the area of fillArea, row by row from the top and x ascending within a row.
	 * color is not needed for the points.
	 */
	public static ArrayList<PointXY> areaColorPoint(Bitmap bmp, float x, float y, int color) {
		int w = bmp.getWidth();
		boolean[] area = fillArea(bmp, x, y);
		ArrayList<PointXY> points = new ArrayList<PointXY>();
		for (int i = 0; i < area.length; i++) {
			if (area[i])
				points.add(new PointXY(i % w, i / w));
		}
		return points;
	}

	/**
	 * The 4-connected area of pixels of exactly the colour found at (x, y), as a flag per pixel
	 * (index y * width + x). Scanline fill with its own stack, so a large area can't overflow the
	 * call stack. A point outside the bitmap gives an empty area.
	 */
	private static boolean[] fillArea(Bitmap bmp, float x, float y) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		boolean[] area = new boolean[w * h];
		int sx = (int) x, sy = (int) y;
		if (sx < 0 || sy < 0 || sx >= w || sy >= h)
			return area;

		int[] pix = new int[w * h];
		bmp.getPixels(pix, 0, w, 0, 0, w, h);
		int target = pix[sy * w + sx];

		int[] stack = new int[64];
		int top = 0;
		stack[top++] = sy * w + sx;
		while (top > 0) {
			int i = stack[--top];
			if (area[i])
				continue;
			// Widen the seed to the whole run of its row and fill it.
			int rowStart = i - i % w;
			int left = i, right = i;
			while (left > rowStart && !area[left - 1] && pix[left - 1] == target)
				left--;
			while (right < rowStart + w - 1 && !area[right + 1] && pix[right + 1] == target)
				right++;
			for (int k = left; k <= right; k++)
				area[k] = true;

			// One seed for each run of matching pixels in the rows above and below.
			for (int step = -w; step <= w; step += 2 * w) {
				if (rowStart + step < 0 || rowStart + step >= w * h)
					continue;
				boolean inRun = false;
				for (int k = left + step; k <= right + step; k++) {
					if (!area[k] && pix[k] == target) {
						if (!inRun) {
							if (top == stack.length)
								stack = Arrays.copyOf(stack, top * 2);
							stack[top++] = k;
							inRun = true;
						}
					} else {
						inRun = false;
					}
				}
			}
		}
		return area;
	}

	private static Bitmap toBitmap(int[] pix, int w, int h) {
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pix, 0, w, 0, 0, w, h);
		return result;
	}

}
