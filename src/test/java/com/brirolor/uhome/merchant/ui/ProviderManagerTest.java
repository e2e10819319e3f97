/*
 * Checks ProviderManager, which is Main's third tab. The profile rows are filled from the server
 * each time the tab opens, and the type code maps to a text. The title-bar button starts
 * EditProvider. Logging out clears the "cfg" preferences except for firstLogin and starts Login in
 * login mode. The value and open helpers are reused by other tests.
 */
package com.brirolor.uhome.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.host.StandIn;
import com.brirolor.uhome.merchant.host.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.UHomeStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProviderManagerTest {
	private UHomeStandIn server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.restart();
	}

	/**
	 * Each profile row is a LinearLayout whose second child holds the value, so the label at index
	 * 0 is skipped.
	 */
	static String value(Activity a, int row) {
		return ((TextView) ((LinearLayout) a.findViewById(row)).getChildAt(1)).getText().toString();
	}

	static ProviderManager open(Main main) {
		// Tab index 2 is the profile tab, and the cast relies on that tab starting
		// ProviderManager.
		main.getTabHost().setCurrentTab(2);
		return (ProviderManager) main.getCurrentActivity();
	}

	@Test
	public void profileIsReadAgainFromTheServer() throws Exception {
		Main main = StandIn.main();
		// The server's profile is changed after Main starts but before the tab opens, so seeing
		// the new number shows that the tab reads from the server.
		server.provider.put("Pro_Tel", "0571-99990000");
		final ProviderManager pm = open(main);
		Wait.until(() -> "幸福小店".equals(OrderManagerTest.text(pm, R.id.txtUserName)));
		assertEquals("0571-99990000", value(pm, R.id.telL));
		assertEquals("张三", value(pm, R.id.contactL));
		assertEquals("13800000001", value(pm, R.id.phoneL));
		assertEquals("幸福路1号", value(pm, R.id.businessAdressL));
		assertEquals("满50元免费送货", value(pm, R.id.businessPromptL));
		assertEquals("社区便利店，经营日用百货、饮料零食", value(pm, R.id.businessIntroductionL));
		// A delta of 0 requires the rating to be exactly 4.
		assertEquals(4f, ((RatingBar) pm.findViewById(R.id.rating)).getRating(), 0);
		Wait.until(() -> ((ImageView) pm.findViewById(R.id.imgProviderPhoto)).getDrawable() != null);

		pm.findViewById(R.id.titerbar_right).performClick();
		assertEquals(EditProvider.class.getName(), CommodityManagerTest.next().getComponent().getClassName());
	}

	@Test
	public void typeTexts() throws Exception {
		Main main = StandIn.main();
		// Codes 0, 1, 2, 99 and -1 each have their own text, while an unknown code such as 5 gives
		// an empty text.
		String[][] types = { { "0", "洗衣" }, { "1", "小吃" }, { "2", "送水" }, { "99", "其他" }, { "5", "" }, { "-1", "购物" } };
		for (final String[] t : types) {
			server.provider.put("Pro_Type", t[0]);
			// Going to tab 0 first makes each loop step reopen the profile tab, so the changed
			// type is read again.
			main.getTabHost().setCurrentTab(0);
			final ProviderManager pm = open(main);
			Wait.until(() -> pm.findViewById(R.id.businessTypeL) != null && t[1].equals(value(pm, R.id.businessTypeL)));
		}
	}

	@Test
	public void logOutKeepsOnlyFirstLogin() throws Exception {
		final ProviderManager pm = open(StandIn.main());
		Wait.until(() -> "幸福小店".equals(OrderManagerTest.text(pm, R.id.txtUserName)));
		pm.findViewById(R.id.bt_exit_login).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences cfg = RuntimeEnvironment.getApplication().getSharedPreferences("cfg", Context.MODE_PRIVATE);
		// Exactly one key is left, and that key is firstLogin set to false.
		assertEquals(1, cfg.getAll().size());
		assertFalse(cfg.getBoolean("firstLogin", true));
		Intent login = CommodityManagerTest.next();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals(Login.RUN_MODEL_LOGIN, login.getIntExtra("runModel", 0));
	}
}
