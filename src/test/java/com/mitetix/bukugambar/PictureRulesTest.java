/*
 * Checks edge rules of picture handling. It covers the cropped save of an empty or sparse canvas,
 * the crop window's limits and how it maps to picture pixels, the labels on the adjustment bars,
 * the renderer's screenshot size, and what happens when storage cannot be written. The renderer
 * test sets the renderer's private image size by reflection and calls takeScreenshot with a GL10
 * proxy whose every call returns null, so only the size logic is exercised.
 */
package com.mitetix.bukugambar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitetix.bukugambar.dataobject.ThumbItem;
import com.mitetix.bukugambar.opengl.ImageRenderer;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class PictureRulesTest extends AppTestBase {

	@Test
	public void croppedCanvasKeepsJustTheDrawnPixelsAndWorksWhenEmpty() {
		startEmpty();
		menu("simpan");
		// On an empty canvas, both the thumb and the saved file are a single fully transparent
		// pixel, not an empty image.
		assertEquals(1, saveThumb(0).getWidth());
		pick(R.id.gvPilihanThumb, 0);
		Bitmap empty = saved();
		assertEquals(1, empty.getWidth());
		assertEquals(1, empty.getHeight());
		assertEquals(0, Color.alpha(empty.getPixel(0, 0)));

		touch(mewarnai, 50, 100);
		// Two dots 200 px apart on each axis give a crop a little over 200 px square, and its
		// drawn pixels touch every edge.
		touch(mewarnai, 250, 300);
		menu("simpan");
		assertTight(saveThumb(0));
		pick(R.id.gvPilihanThumb, 0);
		Bitmap cropped = saved();
		assertTight(cropped);
		assertTrue(cropped.getWidth() >= 200 && cropped.getWidth() < 215);
		assertTrue(cropped.getHeight() >= 200 && cropped.getHeight() < 215);
	}

	@Test
	public void cropWindowStaysInsideThePictureAboveItsMinimumAndOkMapsItToPixels() throws IOException {
		Bitmap pic = gradient(160, 80);
		preview(pic);
		click(R.id.rlImagePrevToolbar, "crop");
		// The picture is shown 320x160 at (0,74) in cropView, handles on its corners.
		View crop = view(R.id.cropView);
		// The top-left corner can't be dragged off the picture.
		drag(crop, 20, 94, -10, -10);
		// The bottom-right corner stops while the window is still over 100 px wide: 102.
		drag(crop, 310, 244, -300, 0);
		// Dragging the frame right stops at the picture's right edge: (218,74)-(320,234).
		drag(crop, 60, 150, 300, 0);

		Bitmap drawn = shot(crop);
		// Outside the window the picture is shaded with alpha 0x99, inside the window it is not
		// shaded, and the window's left edge at x 218 is drawn opaque.
		assertEquals(0x99, Color.alpha(drawn.getPixel(180, 150)));
		assertEquals(0, Color.alpha(drawn.getPixel(240, 110)));
		assertEquals(255, Color.alpha(drawn.getPixel(218, 154)));

		click(R.id.llCropBtn, "OK");
		// At twice the picture's size, (218, 74)-(320, 234) maps to x 218/2 = 109, a width of
		// 102/2 = 51 and a height of 160/2 = 80.
		assertEquals(51, shown().getWidth());
		assertEquals(80, shown().getHeight());
		assertEquals(pic.getPixel(109, 0), shown().getPixel(0, 0));
	}

	@Test
	public void adjustmentBarsShowSaturateWithItsOffsetAndOthersInTenths() throws IOException {
		preview(gradient(40, 40));
		click(R.id.rlImagePrevToolbar, "adjustment");
		clickText(R.id.hsvAdjustment, "Saturate");
		SeekBar bar = view(R.id.sbAdj1);
		TextView value = view(R.id.tvAdj1Value);
		bar.setProgress(0);
		// Saturate shows progress / 10 - 1, so 0 shows -1.0 and 20 shows 1.0.
		assertEquals("-1.0", value.getText().toString());
		bar.setProgress(20);
		assertEquals("1.0", value.getText().toString());

		clickText(R.id.llAdjustment, "Cancel");
		clickText(R.id.hsvAdjustment, "Brightness");
		bar.setProgress(7);
		// Brightness shows progress / 10 without an offset, so 7 shows 0.7.
		assertEquals("0.7", value.getText().toString());
	}

	@Test
	public void effectScreenshotIsCutToThePictureAlsoWhenItFitsTheViewHeight() throws Exception {
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> null);
		ImageRenderer renderer = new ImageRenderer();
		// The view is 1000x500. A 400x400 picture scaled to the full height is 500x500, and a
		// 1200x800 picture scaled by 500 / 800 is 750x500.
		renderer.onSurfaceChanged(gl, 1000, 500);
		assertEquals("500x500", screenshotSize(renderer, gl, 400, 400));
		assertEquals("750x500", screenshotSize(renderer, gl, 1200, 800));
	}

	@Test
	public void withoutWritableStorageSaveAndShareOnlySaySo() {
		startEmpty();
		touch(mewarnai, 100, 200, 200, 200);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		String alert = activity.getString(R.string.alert_external_storage);

		menu("simpan");
		pick(R.id.gvPilihanThumb, 2);
		assertEquals(alert, ShadowToast.getTextOfLatestToast());
		// Resetting the toasts makes sure the next assert sees the toast from share, not the one
		// left over from save.
		ShadowToast.reset();
		menu("share");
		pick(R.id.gvPilihanThumb, 1);
		assertEquals(alert, ShadowToast.getTextOfLatestToast());
		// Neither action writes a file or starts an activity.
		assertEquals(0, photlot().listFiles().length);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The size of the screenshot for a picture of w x h, as loaded on the GL thread. */
	private String screenshotSize(ImageRenderer renderer, GL10 gl, int w, int h) throws Exception {
		for (String name : new String[] { "mImageWidth", "mImageHeight" }) {
			Field f = ImageRenderer.class.getDeclaredField(name);
			f.setAccessible(true);
			// Sets the width field or the height field, depending on which of the two names is
			// being handled.
			f.setInt(renderer, name.endsWith("Width") ? w : h);
		}
		Bitmap shot = renderer.takeScreenshot(gl);
		return shot.getWidth() + "x" + shot.getHeight();
	}

	private Bitmap saveThumb(int kind) {
		// Gives the thumb bitmap that the save list shows for this kind.
		return ((ThumbItem) ((GridView) view(R.id.gvPilihanThumb)).getItemAtPosition(kind)).getThumbBmp();
	}

	/** Every edge row and column of b holds a drawn pixel. */
	private void assertTight(Bitmap b) {
		int w = b.getWidth(), h = b.getHeight();
		boolean top = false, bottom = false, left = false, right = false;
		for (int x = 0; x < w; x++) {
			// An edge counts as drawn as soon as any one of its pixels has non-zero alpha.
			top |= Color.alpha(b.getPixel(x, 0)) != 0;
			bottom |= Color.alpha(b.getPixel(x, h - 1)) != 0;
		}
		for (int y = 0; y < h; y++) {
			left |= Color.alpha(b.getPixel(0, y)) != 0;
			right |= Color.alpha(b.getPixel(w - 1, y)) != 0;
		}
		assertTrue(top && bottom && left && right);
	}

	/** Home Gallery, answered with picture b: the preview shows it. */
	private void preview(Bitmap b) throws IOException {
		pick(R.id.gvHome, 1);
		// Home position 1 is Gallery; the idle runs the work posted by OK before the picture is
		// answered.
		view(R.id.btnOkPopup).performClick();
		idle();
		gallery(b);
	}
}
