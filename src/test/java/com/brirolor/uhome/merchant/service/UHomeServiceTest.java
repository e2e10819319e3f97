/*
 * Checks that creating UHomeService offers a download when the version file of the UHomeStandIn
 * names a newer version, and shows nothing when it names the same one. Each test resets the
 * UHomeStandIn through StandIn.restart and opens Main through StandIn.main before building the
 * service. It remembers the latest dialog first, so that a dialog the service opens can be told
 * apart from earlier ones. A positive click must start UpdateVersion with an update bundle and
 * leave UHomeService stopped by itself.
 */
package com.brirolor.uhome.merchant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.brirolor.uhome.merchant.host.StandIn;
import com.brirolor.uhome.merchant.host.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.UHomeStandIn;

@RunWith(RobolectricTestRunner.class)
public class UHomeServiceTest {
	private UHomeStandIn server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.restart();
	}

	@Test
	public void aNewerVersionOffersTheDownload() throws Exception {
		StandIn.main();
		// The dialog that exists before the service is built is kept, so the wait below ends only
		// on a dialog opened after create().
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ServiceController<UHomeService> service = Robolectric.buildService(UHomeService.class).create();
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
		assertEquals("新版本1.2.1：订单提醒更及时", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's work is posted to the main looper, and idling runs it before the started
		// services are read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Earlier started services, such as the update service that Main starts, sit in the same
		// queue. Intents are skipped until one names UpdateVersion.
		while (download.getComponent() == null || !download.getComponent().getClassName().endsWith("UpdateVersion")) {
			download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertEquals(UpdateVersion.class.getName(), download.getComponent().getClassName());
		assertTrue(download.getBundleExtra("update").getString("updateUrl")
				.startsWith("http://www.merchant-host.example/tc_Img/DevPluginFile/phoneApp/UHomeMerchant_v121.apk?t="));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void theSameVersionShowsNothing() throws Exception {
		// Version 120 is placed in the version file before Main opens, so the check reads it. This
		// test treats 120 as the installed version.
		server.uploads.put("tc_Img/DevPluginFile/phoneApp/UHomeMerchant.json",
				"[{\"verCode\":\"120\",\"explain\":\"-\",\"apkname\":\"x.apk\"}]".getBytes("UTF-8"));
		StandIn.main();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Robolectric.buildService(UHomeService.class).create();
		// With nothing expected there is no condition to wait on. A fixed two-second sleep gives
		// the version reply time to arrive, and idling runs anything it posted.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}
}
