/*
 * Covers pictures coming onto the canvas and leaving it. This includes the preview editor (rotate,
 * flip, crop, adjustments and effects), camera and gallery sources for the picture and the
 * background, frames, opened pictures, and PNG save and share. Before each test, a camera activity
 * is registered and MediaStoreStandIn is installed under the media store authority, so the capture
 * intent resolves and a scan of its output file returns that file's own uri. Pictures come in
 * through camera, which writes to the file named by EXTRA_OUTPUT and answers RESULT_OK, or through
 * gallery. confirm answers the popup that comes before either.
 */
package com.mitetix.bukugambar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

public class PictureJobsTest extends AppTestBase {

	private static final int BROWN = 0xFF8D6E63; // frame1's border

	/**
	 * Android's media store as far as the camera intent needs it: the app targets SDK 22, so
	 * starting the camera has the media store scan the file named by EXTRA_OUTPUT; this one gives
	 * the file's own uri back.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * The remaining operations do nothing; onCreate returns true so that the provider counts
		 * as started.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void installCamera() {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "test.camera";
		camera.activityInfo.name = "test.camera.Shoot";
		// Without this entry, nothing would resolve the image capture intent.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@Test
	public void previewRotatesFlipsCropsRunsEffectsAndCancelReopensThePicker() throws IOException {
		Bitmap pic = gradient(160, 80);
		// Home position 1 is Gallery; the first preview matches the 160x80 picture exactly.
		pick(R.id.gvHome, 1);
		confirm();
		gallery(pic);
		assertTrue(shown().sameAs(pic));

		// Where the top-left pixel goes: rotate turns a quarter anticlockwise.
		click(R.id.rlImagePrevToolbar, "rotate");
		// After a quarter turn the picture is 80x160, so the top-left pixel ends up at column 0,
		// row 159, the last row.
		assertEquals(pic.getPixel(0, 0), shown().getPixel(0, 159));
		click(R.id.rlImagePrevToolbar, "flipHorizontal");
		assertEquals(pic.getPixel(0, 0), shown().getPixel(79, 159));
		click(R.id.rlImagePrevToolbar, "flipVertical");
		assertEquals(pic.getPixel(0, 0), shown().getPixel(79, 0));
		// The two flips together equal a half turn, and with the two quarter turns the whole
		// sequence comes back to the original picture.
		click(R.id.rlImagePrevToolbar, "rotate");
		assertTrue(shown().sameAs(pic));

		// Shown 320x160 at y 74 in cropView: a corner drag and a frame drag leave the window at
		// (20,94)-(300,234), which is (10,10) 140x70 in the picture.
		click(R.id.rlImagePrevToolbar, "crop");
		View crop = view(R.id.cropView);
		drag(crop, 20, 94, 40, 20);
		drag(crop, 120, 170, -20, 0);
		click(R.id.llCropBtn, "OK");
		assertEquals(140, shown().getWidth());
		assertEquals(70, shown().getHeight());
		// Shown at twice its size, the window (20, 94)-(300, 234) maps to ((20-0)/2, (94-74)/2) =
		// (10, 10) and a size of 280/2 by 140/2 = 140x70 in the picture.
		assertEquals(pic.getPixel(10, 10), shown().getPixel(0, 0));

		click(R.id.rlImagePrevToolbar, "adjustment");
		assertEquals(View.VISIBLE, view(R.id.hsvAdjustment).getVisibility());
		// Brightness opens llAdjustment under its own title, Duo Tone also opens llColorAdj,
		// Cancel returns to the list, and Done closes the filter panel.
		clickText(R.id.hsvAdjustment, "Brightness");
		assertEquals(View.VISIBLE, view(R.id.llAdjustment).getVisibility());
		assertEquals("Brightness", ((TextView) view(R.id.tvAdjTitle)).getText().toString());
		clickText(R.id.llAdjustment, "Cancel");
		clickText(R.id.hsvAdjustment, "Duo Tone");
		assertEquals(View.VISIBLE, view(R.id.llColorAdj).getVisibility());
		clickText(R.id.llAdjustment, "Cancel");
		clickText(R.id.hsvAdjustment, "Done");
		assertEquals(View.GONE, view(R.id.rlImageFilter).getVisibility());

		// GL draws nothing here: the effect screen only has to open, switch and close.
		click(R.id.rlImagePrevToolbar, "effect");
		assertEquals(View.VISIBLE, view(R.id.hsvEffect).getVisibility());
		assertEquals(View.GONE, view(R.id.hsvAdjustment).getVisibility());
		view(R.id.effect_sepia).performClick();
		view(R.id.effect_vignette).performClick();
		view(R.id.effect_back).performClick();
		assertEquals(View.GONE, view(R.id.rlImageFilter).getVisibility());

		// Cancel goes back to the picker, so gallery is answered again. A 320x420 green picture
		// fills the canvas, so its centre is green.
		click(R.id.llImagePrevBtn, "Cancel");
		gallery(solid(320, 420, Color.GREEN));
		click(R.id.llImagePrevBtn, "OK");
		assertEquals(View.GONE, view(R.id.rlImagePrev).getVisibility());
		assertEquals(Color.GREEN, pixel(mewarnai, 160, 210));
	}

	@Test
	public void backgroundTakesCameraPhotoGalleryPhotoAndPaletteColour() throws IOException {
		startEmpty();
		// Background thumb 1 is the camera, thumb 2 the gallery and thumb 0 the palette; a 40x50
		// picture still covers the centre point (160, 210).
		menu("background");
		pick(R.id.gvPilihanThumb, 1);
		confirm();
		camera(solid(40, 50, Color.GREEN));
		click(R.id.llImagePrevBtn, "OK");
		assertEquals(Color.GREEN, pixel(view(R.id.rlMewarnai), 160, 210));

		menu("background");
		pick(R.id.gvPilihanThumb, 2);
		confirm();
		gallery(solid(40, 50, Color.YELLOW));
		click(R.id.llImagePrevBtn, "OK");
		assertEquals(Color.YELLOW, pixel(view(R.id.rlMewarnai), 160, 210));

		menu("background");
		pick(R.id.gvPilihanThumb, 0);
		// Palette position 23 is blue.
		pick(R.id.gvWarna, 23);
		assertEquals(Color.BLUE, pixel(view(R.id.rlMewarnai), 160, 210));
	}

	@Test
	public void frameIsBuiltInNoneOrGalleryPictureWithWhiteMadeTransparent() throws IOException {
		startEmpty();
		// The red stroke goes through (160, 210), so the later checks can show whether a frame
		// hides it.
		touch(mewarnai, 140, 210, 180, 210);
		View canvas = view(R.id.rlMewarnai);
		menu("frame");
		pick(R.id.gvPilihanThumb, 2);
		// Thumb 2 is the built-in brown-bordered frame and thumb 1 is no frame, which leaves the
		// white background at the edge.
		assertEquals(BROWN, pixel(canvas, 5, 210));

		menu("frame");
		pick(R.id.gvPilihanThumb, 1);
		assertEquals(Color.WHITE, pixel(canvas, 5, 210));

		// 32x42 white with a blue border 4 px wide: 40 px once stretched over the canvas.
		Bitmap frame = solid(32, 42, Color.BLUE);
		// The white inside runs from 4 to 27 across and from 4 to 37 down. Stretched tenfold to
		// 320 px, the border is 40 px wide, so x 15 is blue. Where white was made transparent, the
		// red stroke shows at (160, 210) and the white background shows at (160, 100).
		for (int y = 4; y < 38; y++)
			for (int x = 4; x < 28; x++)
				frame.setPixel(x, y, Color.WHITE);
		menu("frame");
		pick(R.id.gvPilihanThumb, 0);
		confirm();
		gallery(frame);
		click(R.id.llImagePrevBtn, "OK");
		assertEquals(Color.BLUE, pixel(canvas, 15, 210));
		assertEquals(Color.RED, pixel(canvas, 160, 210));
		assertEquals(Color.WHITE, pixel(canvas, 160, 100));
	}

	@Test
	public void openedPictureIsFittedCentredAndStaysUnderUndoneStrokes() throws IOException {
		// Home position 0 is Camera.
		pick(R.id.gvHome, 0);
		confirm();
		camera(solid(160, 40, Color.GREEN));
		click(R.id.llImagePrevBtn, "OK");
		assertEquals(View.GONE, view(R.id.homeWindow).getVisibility());
		// 320x80 on the 320x420 canvas: rows 170 to 249.
		assertEquals(Color.GREEN, pixel(mewarnai, 1, 171));
		assertEquals(Color.GREEN, pixel(mewarnai, 318, 248));
		// (420 - 80) / 2 = 170; rows 165 and 254 lie just outside the picture and stay empty, so
		// the picture is centred, not stretched.
		assertEquals(0, pixel(mewarnai, 160, 165));
		assertEquals(0, pixel(mewarnai, 160, 254));

		touch(mewarnai, 100, 210, 220, 210);
		assertEquals(Color.RED, pixel(mewarnai, 160, 210));
		// Undo removes the stroke, but the opened picture stays underneath it.
		click(R.id.rlToolbar, "undo");
		assertEquals(Color.GREEN, pixel(mewarnai, 160, 210));

		// An erase of the picture stays once the history folds it in.
		click(R.id.rlToolbar, "hapus");
		touch(mewarnai, 20, 180, 60, 180);
		click(R.id.rlToolbar, "hapus");
		// Fifty taps push the erase back past fifty later steps; undo then removes only the last
		// tap, and the erased point (40, 180) stays empty.
		for (int i = 0; i < 50; i++)
			touch(mewarnai, 300, 20);
		click(R.id.rlToolbar, "undo");
		assertEquals(0, pixel(mewarnai, 40, 180));
	}

	@Test
	public void saveWritesThreeKindsOfPngUnderPhotlot() {
		startEmpty();
		// The stroke is about 100 px long on y 200, so the cropped save is a little over 100 px
		// wide and under 20 px high.
		touch(mewarnai, 100, 200, 150, 200, 200, 200);
		menu("frame");
		pick(R.id.gvPilihanThumb, 2);

		menu("simpan");
		// Kind 0 is cropped to the drawing, kind 1 is the full canvas with a transparent
		// background, and kind 2 adds the background and the frame. Each save shows its own toast.
		pick(R.id.gvPilihanThumb, 0);
		Bitmap cropped = saved();
		assertEquals(activity.getString(R.string.save_success_brush), ShadowToast.getTextOfLatestToast());
		assertTrue(cropped.getWidth() > 100 && cropped.getWidth() < 120);
		assertTrue(cropped.getHeight() < 20);
		assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2));

		menu("simpan");
		pick(R.id.gvPilihanThumb, 1);
		Bitmap transparent = saved();
		assertEquals(activity.getString(R.string.save_success_transparent), ShadowToast.getTextOfLatestToast());
		assertEquals(320, transparent.getWidth());
		assertEquals(420, transparent.getHeight());
		assertEquals(Color.RED, transparent.getPixel(150, 200));
		// (5, 300) lies under the frame's border, which is empty in kind 1 and brown in kind 2;
		// (150, 300) shows the white background.
		assertEquals(0, Color.alpha(transparent.getPixel(5, 300)));

		menu("simpan");
		pick(R.id.gvPilihanThumb, 2);
		Bitmap whole = saved();
		assertEquals(activity.getString(R.string.save_success_background), ShadowToast.getTextOfLatestToast());
		assertEquals(320, whole.getWidth());
		assertEquals(Color.RED, whole.getPixel(150, 200));
		assertEquals(BROWN, whole.getPixel(5, 300));
		assertEquals(Color.WHITE, whole.getPixel(150, 300));
	}

	@Test
	public void shareSendsEachKindAsPngThroughAChooser() {
		startEmpty();
		touch(mewarnai, 100, 200, 200, 200);
		Bitmap[] sent = new Bitmap[3];
		// Every kind goes through a chooser around a SEND of a PNG file placed directly in
		// photlot.
		for (int kind = 0; kind < 3; kind++) {
			menu("share");
			pick(R.id.gvPilihanThumb, kind);
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("image/png", send.getType());
			File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
			assertEquals(photlot(), file.getParentFile());
			sent[kind] = png(file);
		}
		// With no frame set, kind 0 is narrow, kind 1 is transparent at (10, 300) and kind 2 is
		// white there.
		assertTrue(sent[0].getWidth() < 120);
		assertEquals(0, Color.alpha(sent[1].getPixel(10, 300)));
		assertEquals(Color.WHITE, sent[2].getPixel(10, 300));
	}

	/** The popup's Yes / OK. */
	private void confirm() {
		view(R.id.btnOkPopup).performClick();
		idle();
	}

	/** Plays the camera the app started: shoots picture b into the file it named. */
	private void camera(Bitmap b) throws IOException {
		// This takes the last intent started for a result, which must be the image capture intent.
		IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sent.intent.getAction());
		write(b, new File(((Uri) sent.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The result carries no data, so the app has to read the picture from the file it named.
		shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
		idle();
	}
}
