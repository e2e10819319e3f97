/*
 * Checks OrderList as reached from the order screen's rows. Orders are paged ten at a time, newest
 * first. The footer loads more, and a pull-down refresh goes back to the first page. A tapped item
 * passes its OrderInfo on to the detail, and each order shows a state icon. An empty list shows
 * the empty view and turns back into the list on resume. open returns the controller so that a
 * test can pause and resume the screen.
 */
package com.brirolor.uhome.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.entity.OrderInfo;
import com.brirolor.uhome.merchant.host.StandIn;
import com.brirolor.uhome.merchant.host.Wait;
import com.brirolor.widget.PullDownView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.UHomeStandIn;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
	private UHomeStandIn server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.restart();
	}

	/** tapping the order screen's row opens the list */
	private ActivityController<OrderList> open(int row) throws Exception {
		Main main = StandIn.main();
		main.getCurrentActivity().findViewById(row).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// the screen is laid out before the reply comes, as with a real network
		synchronized (server) {
			return Robolectric.buildActivity(OrderList.class, intent).setup();
		}
	}

	private static int rows(ListView lv) {
		return lv.getAdapter().getCount() - 1; // less the footer
	}

	/**
	 * Sends one touch event at x 100 and the given y. A down, a move and an up at growing y values
	 * make a pull-down gesture.
	 */
	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
	}

	/**
	 * Builds a fresh row view for the position and returns the drawable resource id that the
	 * shadow recorded for the row's state icon.
	 */
	private static int icon(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		return shadowOf(((ImageView) row.findViewById(R.id.order_imv)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pagesNewestFirstMoreAndRefresh() throws Exception {
		OrderList list = open(R.id.lloFinish).get();
		PullDownView pdv = (PullDownView) list.findViewById(R.id.pull_down_view);
		final ListView lv = pdv.getListView();
		// The server has 12 finished orders, which the order screen shows as (12). The first page
		// therefore holds 10, and the footer click adds the other 2.
		Wait.until(() -> rows(lv) == 10);
		assertEquals("已完成订单", OrderManagerTest.text(list, R.id.txtOrderListTitle));
		assertEquals("SL20130101", ((OrderInfo) lv.getAdapter().getItem(0)).getOrderId());
		assertEquals("SL20130110", ((OrderInfo) lv.getAdapter().getItem(9)).getOrderId());

		// the tap and the pull ask for a layout, which comes before the reply, as with a real network
		synchronized (server) {
			((View) list.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		Wait.until(() -> rows(lv) == 12);

		synchronized (server) {
			// Pressing at y 10, moving to 100 and releasing at 500 drags the list down to refresh.
			// A refresh reloads only the first page, so the count drops back from 12 to 10.
			touch(pdv, MotionEvent.ACTION_DOWN, 10);
			touch(pdv, MotionEvent.ACTION_MOVE, 100);
			touch(pdv, MotionEvent.ACTION_UP, 500);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Wait.until(() -> rows(lv) == 10);

		lv.performItemClick(null, 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		// The whole OrderInfo travels to the detail as a serializable extra under "orderInfo".
		assertEquals("SL20130101", ((OrderInfo) detail.getSerializableExtra("orderInfo")).getOrderId());
	}

	@Test
	public void stateIconsAndTheEmptyView() throws Exception {
		OrderList list = open(R.id.lloFinish).get();
		final ListView lv = ((PullDownView) list.findViewById(R.id.pull_down_view)).getListView();
		Wait.until(() -> rows(lv) == 10);
		// states 102 and 2 share the icon at index state + 1
		assertEquals("102", server.orders.get(8).get("SL_State"));
		assertEquals(R.drawable.order_states3, icon(lv, 0));
		assertEquals(R.drawable.order_states3, icon(lv, 1));

		// 109, paid and cancelled, shares the icon of -1
		OrderList unfinished = open(R.id.lloUnfinish).get();
		final ListView ulv = ((PullDownView) unfinished.findViewById(R.id.pull_down_view)).getListView();
		Wait.until(() -> rows(ulv) == 4);
		assertEquals(109, ((OrderInfo) ulv.getAdapter().getItem(0)).getState());
		assertEquals(R.drawable.order_states0, icon(ulv, 0));

		// A copy of the first order is kept before the new orders are removed, so that it can be
		// added back later.
		Map<String, String> order = new LinkedHashMap<String, String>(server.orders.get(0));
		// Removing states 0 and 100 leaves the new-order list with no orders, so the empty view
		// must appear.
		server.orders.removeIf(o -> o.get("SL_State").equals("0") || o.get("SL_State").equals("100"));
		ActivityController<OrderList> controller = open(R.id.lloNewOrder);
		final Activity empty = controller.get();
		Wait.until(() -> empty.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
		// once a new order came, the list shows again on the next resume
		server.orders.add(order);
		synchronized (server) {
			controller.pause().resume();
		}
		final PullDownView pdv = (PullDownView) empty.findViewById(R.id.pull_down_view);
		// The list holds one order plus the footer, and the pull view is shown again while the
		// empty view is hidden.
		Wait.until(() -> rows(pdv.getListView()) == 1);
		assertEquals(View.VISIBLE, pdv.getVisibility());
		assertEquals(View.GONE, empty.findViewById(android.R.id.empty).getVisibility());
	}
}
