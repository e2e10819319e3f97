/*
 * Checks OrderManager, which is Main's first tab. It covers the four order counts, the welcome
 * line and the shop photo. It also covers the sound toggle saved to the "config" preferences, and
 * a row that opens OrderList with Configs.orderType set. The title-bar button must switch to the
 * profile tab, and the text helpers here are shared with the other screen tests.
 */
package com.brirolor.uhome.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.host.StandIn;
import com.brirolor.uhome.merchant.host.Wait;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.UHomeStandIn;

@RunWith(RobolectricTestRunner.class)
public class OrderManagerTest {
	private UHomeStandIn server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.restart();
	}

	/**
	 * Searches the window's decor view, so an id anywhere in the activity's window is found.
	 */
	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void countsShopPhotoSoundAndRows() throws Exception {
		Main main = StandIn.main();
		final OrderManager om = (OrderManager) main.getCurrentActivity();
		// The counts come from the server, so the test waits for the first one and reads the
		// others after it.
		Wait.until(() -> "(12)".equals(text(om, R.id.txtFinishOrderCount)));
		assertEquals("(2)", text(om, R.id.txtNewOrderCount));
		assertEquals("(3)", text(om, R.id.txtDeliveryOrderCount));
		assertEquals("(4)", text(om, R.id.txtUnfinishOrderCount));
		assertEquals("幸福小店，欢迎回来", text(om, R.id.txtUserInfo));
		Wait.until(() -> ((ImageView) om.findViewById(R.id.imgProviderPhoto)).getDrawable() != null);

		om.findViewById(R.id.titerbar_left).performClick();
		// With a default of true, the assertion passes only if the toggle actually wrote false.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
				.getBoolean("issound", true));

		om.findViewById(R.id.lloUnfinish).performClick();
		// The unfinished row sets orderType to 4 before the list starts.
		assertEquals(4, Configs.orderType);
		Intent list = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrderList.class.getName(), list.getComponent().getClassName());

		om.findViewById(R.id.titerbar_right).performClick();
		assertTrue(main.getCurrentActivity() instanceof ProviderManager);
	}

	@Test
	public void countsAbove99ShowAsPlus() throws Exception {
		// The test adds 98 copies of order 0 under new list numbers. With the 2 new orders already
		// there, that makes 100, which is above 99, so the count reads (99+) and the tab badge
		// reads 99.
		for (int i = 0; i < 98; i++) {
			Map<String, String> o = new LinkedHashMap<String, String>(server.orders.get(0));
			o.put("ShopListNO", "N" + i);
			server.orders.add(o);
		}
		final Main main = StandIn.main();
		final OrderManager om = (OrderManager) main.getCurrentActivity();
		Wait.until(() -> "(99+)".equals(text(om, R.id.txtNewOrderCount)));
		Wait.until(() -> "99".equals(text(main, R.id.txtTabNum)));
	}
}
