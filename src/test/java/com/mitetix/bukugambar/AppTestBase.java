package com.mitetix.bukugambar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mitetix.bukugambar.customview.MewarnaiView;
import com.mitetix.bukugambar.dataobject.ThumbItem;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
}
