/*
 * Checks the Main tab host. There must be five named tabs, and the first tab runs OrderManager as
 * a child activity. The selected tab's name is coloured differently from the others. The order and
 * activity counts appear as badges. The back key, once confirmed, must finish Main and stop the
 * two services in a fixed order.
 */
package com.brirolor.uhome.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.host.StandIn;
import com.brirolor.uhome.merchant.host.Wait;
import com.brirolor.uhome.merchant.service.UHomeService;
import com.brirolor.uhome.merchant.service.UpdateVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void setUp() throws Exception {
		StandIn.restart();
	}

	/**
	 * Each tab indicator holds its own txtTabNum badge view, which is found by tab index.
	 */
	private TextView badge(Main main, int tab) {
		return (TextView) main.getTabWidget().getChildAt(tab).findViewById(R.id.txtTabNum);
	}

	@Test
	public void tabsStartTheirScreensAndShowBadges() throws Exception {
		final Main main = StandIn.main();
		TabWidget tabs = main.getTabWidget();
		assertEquals(5, tabs.getChildCount());
		assertEquals("订单管理", ((TextView) tabs.getChildAt(0).findViewById(R.id.txtTabName)).getText().toString());
		assertEquals("最新活动", ((TextView) tabs.getChildAt(4).findViewById(R.id.txtTabName)).getText().toString());
		assertTrue(main.getCurrentActivity() instanceof OrderManager);
		// the selected tab's name is orange, the others black
		assertEquals(0xFFFE7800, ((TextView) tabs.getChildAt(0).findViewById(R.id.txtTabName)).getCurrentTextColor());
		assertEquals(0xFF000000, ((TextView) tabs.getChildAt(1).findViewById(R.id.txtTabName)).getCurrentTextColor());
		assertEquals(main, main.getCurrentActivity().getParent());
		// the order screen's count of new orders reaches the badge (message 111)
		Wait.until(() -> badge(main, 0).getVisibility() == View.VISIBLE);
		assertEquals("2", badge(main, 0).getText().toString());
		// the activity badge (message 222) shows 99 at most
		Configs.ActivityCount = 150;
		Configs.flushMyMainActivity();
		Wait.until(() -> "99".equals(badge(main, 4).getText().toString()));
	}

	@Test
	public void backAsksThenStopsTheServices() throws Exception {
		Main main = StandIn.main();
		main.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs any work the positive button posted before the test checks that Main is
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		// Stopped services are read back in the order they were stopped: UHomeService first, then
		// UpdateVersion.
		Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(UHomeService.class.getName(), first.getComponent().getClassName());
		assertEquals(UpdateVersion.class.getName(), second.getComponent().getClassName());
	}
}
