/*
 * Drives the drawing canvas through its toolbar and through touch input, then checks the results
 * pixel by pixel. It covers brush strokes, flood fill, the eraser, pinch zoom and pan, undo and
 * redo, shape stamps and text stamps. Each test starts from startEmpty and reads pixels back from
 * mewarnai, where 0 means untouched. Color.RED is the colour a stroke has when no colour has been
 * picked. Three helpers build on the base class: corners samples a stamp, textStamp stamps text
 * and then undoes it so it can be called again and again on the same canvas, and zoomTouch builds
 * multi-pointer events for the zoom layer.
 */
package com.mitetix.bukugambar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitetix.bukugambar.customview.MewarnaiView.DrawMode;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class DrawJobsTest extends AppTestBase {

	@Test
	public void emptyCanvasClosesHomeInBrushMode() {
		startEmpty();
		assertEquals(View.GONE, view(R.id.homeWindow).getVisibility());
		assertEquals(DrawMode.Brush, mewarnai.getDrawMode());
	}

	@Test
	public void brushStrokeDrawsInColourSizeAndTransparency() {
		startEmpty();
		// The bar starts at size 15: 15 * 470 / 800 = 8 px.
		assertEquals(15, ((SeekBar) view(R.id.sbSize)).getProgress());
		assertEquals("8", this.<TextView>view(R.id.tvSizeValue).getText().toString());
		((SeekBar) view(R.id.sbSize)).setProgress(20);
		((SeekBar) view(R.id.sbTransparent)).setProgress(128);
		touch(mewarnai, 20, 50, 60, 50, 100, 50);
		int c = pixel(mewarnai, 60, 50);
		// The mask drops the alpha byte, so only the colour is compared; alpha is checked on its
		// own because the transparency bar was set to 128.
		assertEquals(Color.RED & 0xFFFFFF, c & 0xFFFFFF);
		assertEquals(128, Color.alpha(c));
		// size 20 * 470 / 800 = 11.75 px wide
		assertEquals(128, Color.alpha(pixel(mewarnai, 60, 55)));
		// Half of 11.75 is about 5.9 px on each side of y 50, so y 55 lies inside the stroke and y
		// 58 lies outside it.
		assertEquals(0, pixel(mewarnai, 60, 58));

		// A single touch still leaves a dot with the same transparency; 10 px below it is outside
		// the dot.
		touch(mewarnai, 200, 300);
		assertEquals(128, Color.alpha(pixel(mewarnai, 200, 300)));
		assertEquals(0, pixel(mewarnai, 200, 310));
	}

	@Test
	public void floodFillFillsTheTouchedAreaWithTheColour() {
		startEmpty();
		// The stroke at x 160 runs past the top and bottom of the 420 px high canvas, so it splits
		// the canvas into a closed left area and a closed right area.
		touch(mewarnai, 160, -10, 160, 430);
		click(R.id.rlToolbar, "floodfill");
		click(R.id.rlToolbar, "warna");
		// Position 23 in the palette is the colour that the later asserts read as Color.BLUE.
		pick(R.id.gvWarna, 23);
		// The area is worked out on another thread; only the UI thread draws it.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			Thread t = new Thread(r);
			t.start();
			try {
				// Each task runs on a new thread, but the executor waits for that thread to
				// finish. The area is therefore worked out before dispatchTouchEvent returns,
				// while drawing it still waits on the UI looper.
				t.join();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		// The fill starts on ACTION_UP at (80, 200), which is inside the left area.
		mewarnai.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 80, 200, 0));
		// Nothing is drawn yet, because the work posted back to the UI thread has not run.
		assertEquals(0, pixel(mewarnai, 10, 10));
		idle();
		assertEquals(Color.BLUE, pixel(mewarnai, 10, 10));
		// Both far corners of the left area are filled, the dividing stroke stays red, and the
		// right area stays empty.
		assertEquals(Color.BLUE, pixel(mewarnai, 150, 410));
		assertEquals(Color.RED, pixel(mewarnai, 160, 200));
		assertEquals(0, pixel(mewarnai, 240, 200));
	}

	@Test
	public void eraserTogglesAndErasesStrokesOrTheTouchedArea() {
		startEmpty();
		touch(mewarnai, 20, 100, 300, 100);
		click(R.id.rlToolbar, "hapus");
		// In brush mode the eraser only cuts the first line where it crosses it at x 160; x 50 on
		// the same line keeps its red.
		touch(mewarnai, 160, 60, 160, 140);
		assertEquals(0, pixel(mewarnai, 160, 100));
		assertEquals(Color.RED, pixel(mewarnai, 50, 100));

		// A second click on hapus switches the eraser off again, so the next stroke draws in red.
		click(R.id.rlToolbar, "hapus");
		touch(mewarnai, 20, 200, 300, 200);
		assertEquals(Color.RED, pixel(mewarnai, 160, 200));

		click(R.id.rlToolbar, "floodfill");
		click(R.id.rlToolbar, "hapus");
		// With floodfill on, the eraser clears the whole touched area rather than a stroke's
		// width. (250, 100) stays red because the earlier cut at x 160 split the line into two
		// separate pieces.
		touch(mewarnai, 50, 100);
		assertEquals(0, pixel(mewarnai, 50, 100));
		assertEquals(Color.RED, pixel(mewarnai, 250, 100));
		assertEquals(Color.RED, pixel(mewarnai, 160, 200));
	}

	@Test
	public void pinchZoomsBetweenOneAndFiveAndOneFingerPans() {
		startEmpty();
		click(R.id.rlToolbar, "zoom");
		View rlFloodFill = view(R.id.rlFloodFill);
		zoomTouch(MotionEvent.ACTION_DOWN, 100, 200);
		// The second pointer goes down 50 px to the right of the first.
		zoomTouch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 150, 200);
		// Spreading the fingers in four steps, from 50 to 90 px apart, gives a scale of 1.2 on
		// both axes.
		for (int i = 1; i <= 4; i++)
			zoomTouch(MotionEvent.ACTION_MOVE, 100, 200, 150 + 10 * i, 200);
		assertEquals(1.2f, rlFloodFill.getScaleX(), 0.001f);
		assertEquals(1.2f, rlFloodFill.getScaleY(), 0.001f);
		// Spreading them a further 100 px stops the scale at 5, its upper limit.
		for (int i = 1; i <= 100; i++)
			zoomTouch(MotionEvent.ACTION_MOVE, 100, 200, 190 + i, 200);
		assertEquals(5f, rlFloodFill.getScaleX(), 0.001f);
		// Closing them again stops the scale at 1, its lower limit.
		for (int i = 1; i <= 100; i++)
			zoomTouch(MotionEvent.ACTION_MOVE, 100, 200, 290 - i, 200);
		assertEquals(1f, rlFloodFill.getScaleX(), 0.001f);
		zoomTouch(MotionEvent.ACTION_UP, 100, 200);

		// A one-finger drag of 20 px left and 10 px up pans the view, which leaves the pivot at
		// (180, 220).
		zoomTouch(MotionEvent.ACTION_DOWN, 100, 100);
		zoomTouch(MotionEvent.ACTION_MOVE, 100, 100);
		zoomTouch(MotionEvent.ACTION_MOVE, 80, 90);
		zoomTouch(MotionEvent.ACTION_UP, 80, 90);
		assertEquals(180f, rlFloodFill.getPivotX(), 0.001f);
		assertEquals(220f, rlFloodFill.getPivotY(), 0.001f);
	}

	@Test
	public void undoAndRedoStrokesAndFills() {
		startEmpty();
		touch(mewarnai, 20, 100, 300, 100);
		touch(mewarnai, 20, 200, 300, 200);
		// Undo removes only the last stroke, and redo brings it back.
		click(R.id.rlToolbar, "undo");
		assertEquals(0, pixel(mewarnai, 160, 200));
		assertEquals(Color.RED, pixel(mewarnai, 160, 100));
		click(R.id.rlToolbar, "redo");
		assertEquals(Color.RED, pixel(mewarnai, 160, 200));

		click(R.id.rlToolbar, "floodfill");
		// (160, 300) lies in the empty area below both lines, so the fill there turns red, and
		// undo and redo treat it as one step like a stroke.
		touch(mewarnai, 160, 300);
		assertEquals(Color.RED, pixel(mewarnai, 160, 300));
		click(R.id.rlToolbar, "undo");
		assertEquals(0, pixel(mewarnai, 160, 300));
		assertEquals(Color.RED, pixel(mewarnai, 160, 200));
		click(R.id.rlToolbar, "redo");
		assertEquals(Color.RED, pixel(mewarnai, 160, 300));
	}

	@Test
	public void libraryShapeStampsInTheColourAndRotatesAndFlips() {
		startEmpty();
		chooseShapeStamp();
		// A stamp lands at each touched point, 50 and 150, with only the two lower corners inked
		// and nothing drawn between the points.
		touch(mewarnai, 50, 50, 150, 50);
		assertEquals("0011", corners(50, 50));
		assertEquals("0011", corners(150, 50));
		assertEquals(Color.RED, pixel(mewarnai, 50, 55));
		assertEquals(0, pixel(mewarnai, 100, 50));

		// Each of these settings lasts for the stamps that follow, and the settings add up: a
		// vertical flip gives 1100, a rotate on top of it gives 1010, and a horizontal flip on top
		// of that gives 0101.
		click(R.id.rlBrushStyle, "flipVertical");
		touch(mewarnai, 50, 150);
		assertEquals("1100", corners(50, 150));
		click(R.id.rlBrushStyle, "rotate");
		touch(mewarnai, 150, 150);
		assertEquals("1010", corners(150, 150));
		click(R.id.rlBrushStyle, "flipHorizontal");
		touch(mewarnai, 250, 150);
		assertEquals("0101", corners(250, 150));
	}

	@Test
	public void textWithStyleAlignmentAndFontBecomesAStamp() {
		startEmpty();
		((SeekBar) view(R.id.sbSize)).setProgress(50);
		Bitmap plain = textStamp("l\nAW");
		int inked = 0;
		// The region is 70 by 40 px around the tap at (160, 200); every inked pixel in it must be
		// red, and there must be more than 50 of them.
		for (int x = 130; x < 200; x++)
			for (int y = 180; y < 220; y++)
				if (plain.getPixel(x, y) != 0) {
					assertEquals(Color.RED & 0xFFFFFF, plain.getPixel(x, y) & 0xFFFFFF);
					inked++;
				}
		assertTrue(inked > 50);
		// Bold, italic and right alignment each change the stamp.
		assertFalse(plain.sameAs(textStamp("l\nAW", "bold")));
		assertFalse(plain.sameAs(textStamp("l\nAW", "bold", "italic")));
		assertFalse(plain.sameAs(textStamp("l\nAW", "italic", "right")));
		Spinner fonts = view(R.id.fontSpinner);
		// Spinner position 2 picks another font, which also changes the stamp.
		fonts.setSelection(2);
		Bitmap serif = textStamp("l\nAW", "left");
		assertFalse(plain.sameAs(serif));
		assertTrue(serif.sameAs(textStamp("")));
	}

	/** Which of the four points 7 px diagonally off (x, y) are inked: top-left, top-right, bottom-left, bottom-right. */
	private String corners(int x, int y) {
		Bitmap b = shot(mewarnai);
		String s = "";
		for (int[] d : new int[][] { { -7, -7 }, { 7, -7 }, { -7, 7 }, { 7, 7 } }) {
			int c = b.getPixel(x + d[0], y + d[1]);
			// A question mark stands for any pixel that is neither pure red nor empty, so a
			// blended edge makes the compare fail.
			s += c == Color.RED ? "1" : c == 0 ? "0" : "?";
		}
		return s;
	}

	/** Types text in the text brush panel after clicking the tagged buttons, taps it at (160, 200), returns the canvas and undoes the tap. */
	private Bitmap textStamp(String text, String... tags) {
		click(R.id.rlToolbar, "brushStyle");
		openBrushList();
		// Position 2 in the brush list is the one that opens the text brush panel.
		pick(R.id.gvPilihanThumb, 2);
		for (String tag : tags)
			click(R.id.llTextBrush, tag);
		((EditText) view(R.id.etTextBrush)).setText(text);
		clickText(R.id.llTextBrush, "OK");
		view(R.id.btnClosePilihanWindow).performClick();
		touch(mewarnai, 160, 200);
		Bitmap b = shot(mewarnai);
		// Undoing the stamp brings back the empty canvas, so each call starts from the same state.
		click(R.id.rlToolbar, "undo");
		return b;
	}

	private void zoomTouch(int action, float... xy) {
		// The coordinates come as x, y pairs, one pair per pointer; the id of each pointer is its
		// index, so the ids stay the same from one event to the next.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The events go to ivZoom, but the asserts read the scale and pivot from rlFloodFill.
		view(R.id.ivZoom).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}
}
