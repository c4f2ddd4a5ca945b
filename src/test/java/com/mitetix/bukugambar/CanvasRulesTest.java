/*
 * Drives MainActivity through the toolbar, the colour grid and touches on MewarnaiView, then reads
 * pixels of the drawn view to check flood fill, erase fill, the undo and redo history and stamp
 * colouring. One case calls Util.areaColorPoint directly. Each test starts from the empty canvas,
 * where strokes come out red.
 */
package com.mitetix.bukugambar;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import com.mitetix.bukugambar.dataobject.PointXY;
import com.mitetix.bukugambar.util.Util;

import org.junit.Test;

public class CanvasRulesTest extends AppTestBase {

	@Test
	public void fillStopsAtAClosedOutlineAndGivesItsPointsRowByRow() {
		startEmpty();
		// Two closed squares; the fill goes into the left one, and the right one's inside at (230,
		// 90) must stay empty.
		touch(mewarnai, 40, 40, 140, 40, 140, 140, 40, 140, 40, 40);
		touch(mewarnai, 180, 40, 280, 40, 280, 140, 180, 140, 180, 40);
		click(R.id.rlToolbar, "floodfill");
		click(R.id.rlToolbar, "warna");
		pick(R.id.gvWarna, 23);
		touch(mewarnai, 90, 90);
		assertEquals(Color.BLUE, pixel(mewarnai, 90, 90));
		assertEquals(Color.BLUE, pixel(mewarnai, 50, 130));
		assertEquals(Color.RED, pixel(mewarnai, 40, 90));
		assertEquals(0, pixel(mewarnai, 20, 20));
		assertEquals(0, pixel(mewarnai, 230, 90));

		// W B W W / B W W W / W W W B: (0,0) touches the area only diagonally
		int w = Color.WHITE, b = Color.BLACK;
		// Seed (3, 0) reaches eight white pixels through edge neighbours; (0, 0) is white but
		// boxed in by black at (1, 0) and (0, 1).
		Bitmap bmp = Bitmap.createBitmap(new int[] { w, b, w, w, b, w, w, w, w, w, w, b }, 4, 3, Bitmap.Config.ARGB_8888);
		String points = "";
		for (PointXY p : Util.areaColorPoint(bmp, 3, 0, Color.BLUE))
			points += (int) p.getX() + "," + (int) p.getY() + " ";
		assertEquals("2,0 3,0 1,1 2,1 3,1 0,2 1,2 2,2 ", points);
	}

	@Test
	public void eraseByFillClearsJustThatAreaAndUndoRedoRebuildTheCanvas() {
		startEmpty();
		// Lines run from x -10 to 330 so that each one cuts the canvas into closed bands above,
		// between and below.
		touch(mewarnai, -10, 100, 330, 100);
		touch(mewarnai, -10, 200, 330, 200);
		click(R.id.rlToolbar, "floodfill");
		click(R.id.rlToolbar, "warna");
		pick(R.id.gvWarna, 23);
		touch(mewarnai, 160, 50);
		touch(mewarnai, 160, 150);
		click(R.id.rlToolbar, "hapus");
		touch(mewarnai, 160, 150);
		assertAboveAndBetween(Color.BLUE, 0);

		click(R.id.rlToolbar, "undo");
		assertAboveAndBetween(Color.BLUE, Color.BLUE);
		click(R.id.rlToolbar, "undo");
		assertAboveAndBetween(Color.BLUE, 0);
		click(R.id.rlToolbar, "redo");
		assertAboveAndBetween(Color.BLUE, Color.BLUE);
		click(R.id.rlToolbar, "redo");
		assertAboveAndBetween(Color.BLUE, 0);

		// After an undo, a new stroke leaves nothing to redo, so the erase fill stays undone; the
		// stroke at y 300 takes the blue picked earlier.
		click(R.id.rlToolbar, "undo");
		click(R.id.rlToolbar, "kuas");
		touch(mewarnai, 20, 300, 300, 300);
		click(R.id.rlToolbar, "redo");
		assertAboveAndBetween(Color.BLUE, Color.BLUE);
		assertEquals(Color.BLUE, pixel(mewarnai, 160, 300));
	}

	@Test
	public void historyFoldsPastFiftyEntriesAndKeepsTheFoldedStrokes() {
		startEmpty();
		((SeekBar) view(R.id.sbSize)).setProgress(4);
		// 52 strokes 8 px apart; after 52 undos only the first two, at y 4 and 12, remain, because
		// they were folded past the fifty entries.
		for (int i = 0; i < 52; i++)
			touch(mewarnai, 20, 4 + 8 * i, 300, 4 + 8 * i);
		for (int i = 0; i < 52; i++)
			click(R.id.rlToolbar, "undo");
		assertEquals(Color.RED, pixel(mewarnai, 160, 4));
		assertEquals(Color.RED, pixel(mewarnai, 160, 12));
		assertEquals(0, pixel(mewarnai, 160, 20));
		assertEquals(0, pixel(mewarnai, 160, 412));
	}

	@Test
	public void stampTakesTheBrushColourAlsoAfterAColourChange() {
		startEmpty();
		chooseShapeStamp();
		touch(mewarnai, 60, 60);
		assertEquals(Color.RED, pixel(mewarnai, 60, 65));

		click(R.id.rlToolbar, "warna");
		pick(R.id.gvWarna, 23);
		touch(mewarnai, 160, 60);
		assertEquals(Color.BLUE, pixel(mewarnai, 160, 65));
		assertEquals(Color.RED, pixel(mewarnai, 60, 65));

		((SeekBar) view(R.id.sbTransparent)).setProgress(128);
		touch(mewarnai, 250, 60, 300, 60);
		// Transparency 128 gives alpha 0x80 over pure blue.
		assertEquals(0x800000FF, pixel(mewarnai, 250, 65));
	}

	/**
	 * Checks the band above the first line and the band between the lines, and that both red lines
	 * survive.
	 */
	private void assertAboveAndBetween(int above, int between) {
		assertEquals(above, pixel(mewarnai, 160, 50));
		assertEquals(between, pixel(mewarnai, 160, 150));
		assertEquals(Color.RED, pixel(mewarnai, 160, 100));
		assertEquals(Color.RED, pixel(mewarnai, 160, 200));
	}
}
