/*
 * Checks AdvertisementViewer, which shows one picture as the only child of its content view and
 * finishes on a touch release or on back. The picture comes either from a file path in imgPath,
 * scaled down, or from a drawable id in imgResId. With neither extra, the content stays empty and
 * the viewer finishes. Native graphics mode makes PNG encoding and decoding produce real bitmap
 * sizes.
 */
package com.brirolor.uhome.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirolor.uhome.merchant.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvertisementViewerTest {

	private static ImageView shown(AdvertisementViewer viewer) {
		ViewGroup content = (ViewGroup) viewer.findViewById(android.R.id.content);
		// Returns null when content has no child, which is how the blank case is detected.
		return content.getChildCount() == 0 ? null : (ImageView) content.getChildAt(0);
	}

	@Test
	public void showsAPictureFromAPathScaledAndClosesOnTouch() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "adv.png");
		FileOutputStream out = new FileOutputStream(file);
		// 1600x1200 is 1,920,000 pixels, above the 921600 limit. Halving each side gives 800x600,
		// or 480,000 pixels, which fits, so the width read back is 800.
		Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		AdvertisementViewer viewer = Robolectric.buildActivity(AdvertisementViewer.class,
				new Intent().putExtra("imgPath", file.getPath())).setup().get();
		ImageView image = shown(viewer);
		Bitmap bm = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(800, bm.getWidth()); // 1600x1200 sampled within 921600 pixels
		// The background is black at alpha 153 of 255, which is 60 percent opaque.
		assertEquals(Color.argb(153, 0, 0, 0), ((ColorDrawable) image.getBackground()).getColor());

		// Both events share one time. The viewer must stay open on the press and finish only on
		// the release.
		long t = SystemClock.uptimeMillis();
		viewer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(viewer.isFinishing());
		viewer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aResourceWithoutPathAndBlankWithoutPicture() {
		AdvertisementViewer viewer = Robolectric.buildActivity(AdvertisementViewer.class,
				new Intent().putExtra("imgResId", R.drawable.logo_splash)).setup().get();
		assertTrue(shown(viewer).getDrawable() instanceof BitmapDrawable);
		// The back key's release finishes the viewer.
		viewer.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(viewer.isFinishing());

		// An intent with neither extra leaves content empty and the viewer already finishing after
		// setup.
		AdvertisementViewer blank = Robolectric.buildActivity(AdvertisementViewer.class, new Intent()).setup().pause().get();
		assertEquals(null, shown(blank));
		assertTrue(blank.isFinishing());
	}
}
