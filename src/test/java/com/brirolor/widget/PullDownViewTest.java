/*
 * Drives a PullDownView that is laid out by hand, using synthetic touch events and footer clicks.
 * The listener records each callback in calls. The test checks that a short drag fires nothing,
 * that a long drag fires onRefresh, and that the footer fires onMore once.
 */
package com.brirolor.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brirolor.uhome.merchant.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullDownViewTest {

	private final List<String> calls = new ArrayList<String>();

	/**
	 * Down time and event time are both now, x is fixed at 100 and the meta state is 0. Only the
	 * action and y vary between calls.
	 */
	private void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
	}

	@Test
	public void pullingDownRefreshesAndTheFooterFetchesMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullDownView view = new PullDownView(activity);
		activity.setContentView(view);
		view.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onMore() {
				calls.add("more");
			}
		});
		// Gives the view its 480x800 size before any touch arrives.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);

		// a short pull springs back
		touch(view, MotionEvent.ACTION_DOWN, 10);
		touch(view, MotionEvent.ACTION_MOVE, 60);
		touch(view, MotionEvent.ACTION_UP, 60);
		assertEquals(0, calls.size());

		// The finger travels 390 pixels here against 50 in the short drag, so the refresh
		// threshold lies between those two distances.
		touch(view, MotionEvent.ACTION_DOWN, 10);
		touch(view, MotionEvent.ACTION_MOVE, 100);
		touch(view, MotionEvent.ACTION_MOVE, 400);
		touch(view, MotionEvent.ACTION_UP, 400);
		assertEquals("[refresh]", calls.toString());
		// Ends the refresh before the footer is tried.
		view.notifyDidRefresh();

		((View) view.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
		assertEquals("[refresh, more]", calls.toString());
		// a second tap while loading asks for nothing more
		((View) view.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
		assertEquals(2, calls.size());
	}
}
