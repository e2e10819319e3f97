/*
 * Drives UpdateService, which polls for orders and posts notification 132 for new orders and 135
 * for cancelled ones, then starts a popup for each. start() opens Main through StandIn.main and
 * takes the service intent Main started. It checks that the manifest resolves that intent's action
 * to UpdateService, then builds and starts the service with the same intent. poll() moves the main
 * looper's clock forward so that a scheduled poll runs, and the tests then wait on the
 * notifications and on Configs.ActivityCount. tearDown destroys the service that start() built, so
 * every test must call start().
 */
package com.brirolor.uhome.merchant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.host.StandIn;
import com.brirolor.uhome.merchant.host.Wait;
import com.brirolor.uhome.merchant.ui.Main;
import com.brirolor.uhome.merchant.ui.WindowDialog;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.UHomeStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	private UHomeStandIn server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Set only by start(). tearDown calls destroy on it unconditionally.
	 */
	private ServiceController<UpdateService> service;

	@Before
	public void setUp() throws Exception {
		server = StandIn.restart();
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/** Main starts the service by its action; the host creates what the manifest resolves it to */
	private void start() throws Exception {
		StandIn.main();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.UhomeMerchant.service.updateService", started.getAction());
		assertEquals(UpdateService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		// startCommand(0, 1) passes no flags and start id 1, as the first start of a fresh service
		// would.
		service = Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
	}

	private static String text(Notification n) {
		// Reads the notification's main text. A notification without that extra throws here and
		// fails the test.
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private void poll() {
		// Three minutes of looper time is enough for at least one scheduled poll. The waits after
		// each call show that the notifications can appear after this idle returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
	}

	@Test
	public void aPollNotifiesNewAndCancelledOrdersOnce() throws Exception {
		start();
		// ActivityCount is reset before the poll, so the later wait for 2 counts only the two
		// popups this poll starts.
		Configs.ActivityCount = 0;
		poll();
		Wait.until(() -> shadowOf(nm).getNotification(132) != null && shadowOf(nm).getNotification(135) != null);
		Notification added = shadowOf(nm).getNotification(132);
		// The reply holds two new orders, so the text is "2" followed by the string resource. The
		// sound is the raw resource ding, addressed by an android.resource URI built from the
		// package name.
		assertEquals("2" + app.getString(R.string.zhang_xin_ding_dan), text(added));
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.ding), added.sound);
		assertEquals("1" + app.getString(R.string.zhang_qu_xiao_ding_dan), text(shadowOf(nm).getNotification(135)));
		// Both popups must be started before the started-activity queue is read.
		Wait.until(() -> Configs.ActivityCount == 2);

		// the popup of cancelled orders opens over the one of new orders
		Intent cancelled = shadowOf(app).getNextStartedActivity();
		assertEquals("1", cancelled.getStringExtra("msg"));
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(WindowDialog.class.getName(), popup.getComponent().getClassName());
		assertEquals("2", popup.getStringExtra("msg"));
		assertTrue(popup.getBooleanExtra("isnew", false));
		// The popup's own intent is fed to a real WindowDialog, so its message view and button are
		// checked as the user would see them.
		WindowDialog dialog = Robolectric.buildActivity(WindowDialog.class, popup).setup().get();
		assertTrue(((android.widget.TextView) dialog.findViewById(R.id.myMsg)).getText().toString().startsWith("2"));
		dialog.findViewById(R.id.mydialogbtn).performClick();
		// The dialog's button leads into Main.
		assertEquals(Main.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());

		// nothing new: nothing posted
		nm.cancelAll();
		// A second poll over the same orders must post nothing, so each order is notified only
		// once.
		poll();
		// With nothing expected, a one-second sleep followed by an idle replaces a condition to
		// wait on.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void theCountIsTheOrdersInTheReplyAndTheSoundCanBeOff() throws Exception {
		start();
		poll();
		Wait.until(() -> shadowOf(nm).getNotification(132) != null);
		// Sound is turned off through the issound key of the config preferences after the first
		// poll, so only the second notification is affected.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("issound", false).commit();
		// A copy of the first order with a new ShopListNO adds one order the service has not seen.
		// The notification below counts 1, not all the orders in the list.
		Map<String, String> o = new LinkedHashMap<String, String>(server.orders.get(0));
		o.put("ShopListNO", "SL20139999");
		server.orders.add(o);
		nm.cancelAll();
		poll();
		Wait.until(() -> shadowOf(nm).getNotification(132) != null);
		assertEquals("1" + app.getString(R.string.zhang_xin_ding_dan), text(shadowOf(nm).getNotification(132)));
		// A null sound shows the notification was posted without the ding.
		assertNull(shadowOf(nm).getNotification(132).sound);
	}
}
