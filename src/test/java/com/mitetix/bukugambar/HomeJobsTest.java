/*
 * Checks the home screen and the app-wide flows. It covers the home grid and the ad banner, paging
 * through the colour palette, the new-picture popup (cancel, discard, or save and start again),
 * exiting, the exit window's links and share, the help menu, hiding the toolbar, and the Example
 * entry. Popups are answered through tap, which clicks and then idles so that posted work runs
 * before the asserts. exitLink opens the exit window with back before each link.
 */
package com.mitetix.bukugambar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class HomeJobsTest extends AppTestBase {

	@Test
	public void startShowsHomeGridAndAdBanner() {
		assertEquals(View.VISIBLE, view(R.id.homeWindow).getVisibility());
		GridView gv = view(R.id.gvHome);
		String[] captions = new String[gv.getChildCount()];
		for (int i = 0; i < captions.length; i++)
			captions[i] = ((TextView) gv.getChildAt(i).findViewById(R.id.tvtbentuk)).getText().toString();
		assertArrayEquals(new String[] { "Camera", "Gallery", "Empty", "Example" }, captions);
		assertTrue(view(R.id.adView) instanceof AdView);
		assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());
	}

	@Test
	public void colourPaletteWalksPagesAndPickSetsBrushAndSwatch() {
		startEmpty();
		click(R.id.rlToolbar, "warna");
		assertEquals(View.VISIBLE, view(R.id.pilihanWarna).getVisibility());
		click(R.id.pilihanWarna, "next");
		click(R.id.pilihanWarna, "next");
		// Next twice and then prev leaves the palette on page 2.
		click(R.id.pilihanWarna, "prev");
		assertEquals("2", this.<TextView>view(R.id.txtPage).getText().toString());
		pick(R.id.gvWarna, 2);
		assertEquals(View.GONE, view(R.id.pilihanWarna).getVisibility());
		// The colour picked at position 2 of page 2 is put on the swatch button and is also used
		// for the next stroke.
		int ee2c75 = Color.parseColor("#FFEE2C75");
		assertEquals(ee2c75, ((ColorDrawable) view(R.id.btnPilihWarna).getBackground()).getColor());
		touch(mewarnai, 20, 50, 60, 50, 100, 50);
		assertEquals(ee2c75, pixel(mewarnai, 60, 50));
	}

	@Test
	public void newPictureCancelsDiscardsOrSavesThenStartsAnew() {
		startEmpty();
		touch(mewarnai, 20, 50, 60, 50, 100, 50);
		click(R.id.rlToolbar, "home");
		// Cancel closes the popup and keeps both the canvas and the drawing.
		tap(R.id.btnCancelPopup);
		assertEquals(View.GONE, view(R.id.popupWindow).getVisibility());
		assertEquals(View.GONE, view(R.id.homeWindow).getVisibility());
		assertEquals(Color.RED, pixel(mewarnai, 60, 50));

		click(R.id.rlToolbar, "home");
		// No discards the drawing and returns to the home screen.
		tap(R.id.btnNoPopup);
		assertEquals(View.VISIBLE, view(R.id.homeWindow).getVisibility());
		assertEquals(0, pixel(mewarnai, 60, 50));

		startEmpty();
		touch(mewarnai, 20, 50, 60, 50, 100, 50);
		// A save that fails keeps the drawing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(R.id.rlToolbar, "home");
		tap(R.id.btnOkPopup);
		// With storage removed the save fails, so the home screen stays hidden and the red stroke
		// is kept.
		pick(R.id.gvPilihanThumb, 2);
		assertEquals(View.GONE, view(R.id.homeWindow).getVisibility());
		assertEquals(Color.RED, pixel(mewarnai, 60, 50));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(R.id.rlToolbar, "home");
		tap(R.id.btnOkPopup);
		// With storage mounted, OK opens the save chooser under the save_title caption.
		assertEquals(activity.getString(R.string.save_title), this.<TextView>view(R.id.txtTitlePilihan).getText().toString());
		pick(R.id.gvPilihanThumb, 2);
		// There is exactly one file, because the failed save wrote none; after saving, the home
		// screen opens on a cleared canvas.
		assertEquals(1, pngs().length);
		assertEquals(View.VISIBLE, view(R.id.homeWindow).getVisibility());
		assertEquals(0, pixel(mewarnai, 60, 50));
	}

	@Test
	public void exitFromHomeAtOnceAndFromCanvasAfterAsking() {
		// From the home screen, exit starts the launcher at once.
		clickText(R.id.homeWindow, activity.getString(R.string.exit_exit));
		assertEquals(View.VISIBLE, view(R.id.exitWindow).getVisibility());
		click(R.id.exitWindow, "exit");
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		startEmpty();
		// From the canvas, exit first asks with the exit_message popup; only after No is tapped
		// does the launcher start.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, view(R.id.exitWindow).getVisibility());
		click(R.id.exitWindow, "exit");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.exit_message), this.<TextView>view(R.id.txtBodyPopup).getText().toString());
		tap(R.id.btnNoPopup);
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void exitWindowRatesLinksAndSharesTheApp() throws Exception {
		assertEquals(Uri.parse("market://details?id=com.mitetix.bukugambar"), exitLink("rate"));
		// Rating also stores yes under rate in the BukuGambarPrefs preferences.
		assertEquals("yes", activity.getSharedPreferences("BukuGambarPrefs", Context.MODE_PRIVATE).getString("rate", ""));
		// The other two links are checked only by scheme and host.
		assertEquals("market", exitLink("mitetixSoftware").getScheme());
		assertEquals("www.youtube.com", exitLink("youtube").getHost());

		activity.onBackPressed();
		// After OK, share wraps a SEND of a PNG file in a chooser; the file's first four bytes
		// must be the PNG signature.
		click(R.id.exitWindow, "share");
		tap(R.id.btnOkPopup);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		byte[] head = Arrays.copyOf(Files.readAllBytes(png.toPath()), 4);
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, head);
	}

	@Test
	public void helpMenuAndToolbarShowAndHide() {
		startEmpty();
		click(R.id.rlToolbar, "menu");
		assertEquals(View.VISIBLE, view(R.id.llMenu).getVisibility());
		click(R.id.rlToolbar, "menu");
		assertEquals(View.GONE, view(R.id.llMenu).getVisibility());

		click(R.id.rlToolbar, "menu");
		click(R.id.llMenu, "help");
		assertEquals(View.GONE, view(R.id.llMenu).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.helpWindow).getVisibility());
		clickText(R.id.helpWindow, activity.getString(R.string.close_popup));
		assertEquals(View.GONE, view(R.id.helpWindow).getVisibility());

		// Hide removes both the toolbar and its hide button; show brings both back.
		click(android.R.id.content, "hide");
		assertEquals(View.GONE, view(R.id.rlToolbar).getVisibility());
		assertEquals(View.GONE, view(R.id.btnHideToolbar).getVisibility());
		click(android.R.id.content, "show");
		assertEquals(View.VISIBLE, view(R.id.rlToolbar).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.btnHideToolbar).getVisibility());
	}

	@Test
	public void exampleOpensThePlaylist() {
		// Position 3 is the Example entry.
		pick(R.id.gvHome, 3);
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("/playlist", link.getData().getPath());
	}

	private void tap(int id) {
		// The idle lets the work posted by the click run before the caller asserts.
		view(id).performClick();
		idle();
	}

	/** Opens the exit window with back, taps the button with this tag and gives the link it opened. */
	private Uri exitLink(String tag) {
		activity.onBackPressed();
		click(R.id.exitWindow, tag);
		Intent link = shadowOf(activity).getNextStartedActivity();
		// The link must be a VIEW intent; only its data uri is returned.
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		return link.getData();
	}

	private File[] pngs() {
		// Only names ending in .png are counted.
		return photlot().listFiles((d, name) -> name.endsWith(".png"));
	}
}
