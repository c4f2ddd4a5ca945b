/*
 * Drives the app's UI to check two window rules. The first test checks that the colour palette's
 * page counter stops at 1 and 9, with the arrow at each end hidden, and that the toolbar,
 * background and Duo Tone pickers each reopen on the page where they were left. The second test
 * checks that each exit to home adds one to the exit count in shared preferences. It also checks
 * that the fifth exit shows the review popup instead of going home and resets the count, and that
 * after rate is chosen no further exits are counted.
 */
package com.mitetix.bukugambar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class WindowRulesTest extends AppTestBase {

	@Test
	public void palettePagesStopAtEndsAndEachPickerKeepsItsPage() throws Exception {
		startEmpty();
		click(R.id.rlToolbar, "warna");
		assertPage("1", View.INVISIBLE, View.VISIBLE);
		// Eight next clicks from page 1 reach page 9, where next is hidden.
		for (int i = 0; i < 8; i++)
			click(R.id.pilihanWarna, "next");
		assertPage("9", View.VISIBLE, View.INVISIBLE);
		clickText(R.id.pilihanWarna, activity.getString(R.string.close_popup));

		// The background picker opens on page 1 even though the toolbar picker was left on page 9.
		openBackground(0);
		assertPage("1", View.INVISIBLE, View.VISIBLE);
		click(R.id.pilihanWarna, "next");
		pick(R.id.gvWarna, 0);
		// The expected colour is the first entry on page 2, not page 1.
		assertEquals(Color.parseColor("#FFF9CAC4"), ((ColorDrawable) view(R.id.rlFloodFill).getBackground()).getColor());

		openBackground(2);
		view(R.id.btnOkPopup).performClick();
		gallery(solid(40, 30, Color.BLUE));
		click(R.id.rlImagePrevToolbar, "adjustment");
		clickText(R.id.hsvAdjustment, "Duo Tone");
		click(R.id.llColorAdj, "colorPar1");
		assertPage("1", View.INVISIBLE, View.VISIBLE);
		click(R.id.pilihanWarna, "next");
		click(R.id.pilihanWarna, "next");
		pick(R.id.gvWarna, 0);
		assertEquals(Color.parseColor("#FFBC0571"), ((ColorDrawable) view(R.id.btnColorPar1).getBackground()).getColor());

		// Reopening the Duo Tone first-colour picker shows page 3, where it was left.
		click(R.id.llColorAdj, "colorPar1");
		assertPage("3", View.VISIBLE, View.VISIBLE);
		clickText(R.id.pilihanWarna, activity.getString(R.string.close_popup));
		clickText(R.id.hsvAdjustment, "Done");
		click(R.id.llImagePrevBtn, "OK");
		assertEquals(View.GONE, view(R.id.rlImagePrev).getVisibility());
		click(R.id.rlToolbar, "warna");
		// Neither the background nor the Duo Tone picker moved the toolbar picker off page 9.
		assertPage("9", View.VISIBLE, View.INVISIBLE);
		openBackground(0);
		// The background picker was left on page 2 after its one next click.
		assertPage("2", View.VISIBLE, View.VISIBLE);
	}

	@Test
	public void reviewPromptAtFifthCountedExitThenResetAndNoCountAfterRating() {
		SharedPreferences prefs = activity.getSharedPreferences("BukuGambarPrefs", Context.MODE_PRIVATE);
		for (int i = 1; i <= 4; i++) {
			exitFromHome();
			assertEquals(i, prefs.getInt("exitCount", 0));
			assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		}
		// Fifth exit: no home intent is started, the review popup shows, and the count is back to
		// 0.
		exitFromHome();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(View.VISIBLE, view(R.id.popupWindow).getVisibility());
		assertEquals(activity.getString(R.string.review_title_dialog), this.<TextView>view(R.id.txtTitlePopup).getText().toString());
		assertEquals(0, prefs.getInt("exitCount", -1));

		view(R.id.btnNoPopup).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		exitFromHome();
		// After no is pressed, counting starts again from zero.
		assertEquals(1, prefs.getInt("exitCount", 0));

		activity.onBackPressed();
		// After rate is chosen, five more exits leave the count at 1 and show no popup.
		click(R.id.exitWindow, "rate");
		for (int i = 0; i < 5; i++)
			exitFromHome();
		assertEquals(1, prefs.getInt("exitCount", 0));
		assertEquals(View.GONE, view(R.id.popupWindow).getVisibility());
	}

	/**
	 * The prev and next values are the expected visibilities of the two arrows, VISIBLE or
	 * INVISIBLE.
	 */
	private void assertPage(String page, int prev, int next) {
		assertEquals(View.VISIBLE, view(R.id.pilihanWarna).getVisibility());
		assertEquals(page, this.<TextView>view(R.id.txtPage).getText().toString());
		assertEquals(prev, view(R.id.llPrev).getVisibility());
		assertEquals(next, view(R.id.llNext).getVisibility());
	}

	/** Menu > Background, then the choice with this thumb id (0 colour, 2 gallery). */
	private void openBackground(int thumbId) {
		menu("background");
		pick(R.id.gvPilihanThumb, thumbId);
	}

	private void exitFromHome() {
		activity.onBackPressed();
		click(R.id.exitWindow, "exit");
	}
}
