package com.mitetix.bukugambar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitetix.bukugambar.customview.MewarnaiView;
import com.mitetix.bukugambar.dataobject.ThumbItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Launches MainActivity as Android does and drives it the way a user does: through the buttons'
 * onClick handlers, the grids' item clicks and touches on the views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

	protected MainActivity activity;
	protected MewarnaiView mewarnai;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The fill's AsyncTask runs at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		mewarnai = activity.findViewById(R.id.mewarnai);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	/** Clicks the view with this tag inside the view with id parentId. */
	protected void click(int parentId, String tag) {
		View v = view(parentId).findViewWithTag(tag);
		assertNotNull(tag, v);
		v.performClick();
		idle();
	}

	/** Clicks the view inside parentId whose visible text is text. */
	protected void clickText(int parentId, String text) {
		ArrayList<View> found = new ArrayList<View>();
		view(parentId).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no view with text " + text);
	}

	/** Taps the grid item whose ThumbItem has this id. */
	protected void pick(int gridId, int thumbId) {
		GridView gv = view(gridId);
		for (int p = 0; p < gv.getCount(); p++) {
			if (((ThumbItem) gv.getItemAtPosition(p)).getThumbId() == thumbId) {
				gv.performItemClick(gv.getAdapter().getView(p, null, gv), p, p);
				idle();
				return;
			}
		}
		throw new AssertionError("no thumb " + thumbId);
	}

	/** Home grid "Empty": the canvas in brush mode. */
	protected void startEmpty() {
		pick(R.id.gvHome, 2);
	}

	/** One touch: down at the first point, a move to each next one, up at the last. */
	protected void touch(View v, float... xy) {
		long t = SystemClock.uptimeMillis();
		int last = xy.length - 2;
		for (int i = 0; i <= last; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[i], xy[i + 1], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
		idle();
	}

	/** What the view shows, drawn into a bitmap. */
	protected Bitmap shot(View v) {
		Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		return bmp;
	}

	protected int pixel(View v, int x, int y) {
		return shot(v).getPixel(x, y);
	}

	/** Menu, then the menu entry with this tag. */
	protected void menu(String tag) {
		click(R.id.rlToolbar, "menu");
		click(R.id.llMenu, tag);
	}

	/** Brush style panel: the row with the brush icon (onClick pilihBrushClick) opens the brush list. */
	/** At the largest size: Style > brush list > first shape category > shape 134 as the brush. */
	protected void chooseShapeStamp() {
		((SeekBar) view(R.id.sbSize)).setProgress(50);
		click(R.id.rlToolbar, "brushStyle");
		openBrushList();
		pick(R.id.gvPilihanThumb, 4);
		pick(R.id.gvPilihanThumb, 134);
		view(R.id.btnClosePilihanWindow).performClick();
	}

	protected void openBrushList() {
		((View) view(R.id.ivBrushStyle).getParent()).performClick();
		idle();
	}

	/** A finger drag by (dx, dy) in steps of at most 2 px. */
	protected void drag(View v, int x, int y, int dx, int dy) {
		int n = Math.max(Math.abs(dx), Math.abs(dy)) / 2;
		float[] xy = new float[2 * n + 4];
		// The first move only gives CropView its last position.
		xy[0] = xy[2] = x;
		xy[1] = xy[3] = y;
		for (int i = 1; i <= n; i++) {
			xy[2 + 2 * i] = x + dx * i / n;
			xy[3 + 2 * i] = y + dy * i / n;
		}
		touch(v, xy);
	}

	/** Each pixel (x, y) is rgb(x, y, 128), so every pixel tells where it came from. */
	protected Bitmap gradient(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				b.setPixel(x, y, Color.rgb(x, y, 128));
		return b;
	}

	protected Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	protected File write(Bitmap b, File f) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Answers the gallery picker that the app opened with picture b. */
	protected void gallery(Bitmap b) throws IOException {
		IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		Intent picker = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		Intent data = new Intent().setData(Uri.fromFile(write(b, tmp.newFile())));
		shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, data);
		idle();
	}

	/** The picture in the preview window. */
	protected Bitmap shown() {
		return ((BitmapDrawable) ((ImageView) view(R.id.ivImagePrev)).getDrawable()).getBitmap();
	}

	protected File photlot() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photlot");
	}

	protected Bitmap png(File f) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		Bitmap b = BitmapFactory.decodeFile(f.getPath(), o);
		assertEquals("image/png", o.outMimeType);
		return b;
	}

	/** The one picture written under Pictures/Photlot, removed once read. */
	protected Bitmap saved() {
		File[] files = photlot().listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".png"));
		Bitmap b = png(files[0]);
		files[0].delete();
		return b;
	}
}
