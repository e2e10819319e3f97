/*
 * Checks that UpdateVersion, started with an update bundle, shows progress notification 1234 with
 * the update layout. It also checks that a download the service does not accept leaves no apk
 * under Configs.CFG_DIR/update once that notification is gone. setUp resets the UHomeStandIn and
 * marks external storage as mounted before any service is built.
 */
package com.brirolor.uhome.merchant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.host.StandIn;
import com.brirolor.uhome.merchant.host.Wait;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {

	@Before
	public void setUp() throws Exception {
		StandIn.restart();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void aDownloadThatIsNotThisAppsBuildIsRefused() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle b = new Bundle();
		b.putString("updateName", "UHomeMerchant");
		// This is the same apk name and t parameter that UHomeServiceTest expects in the offer.
		// Per the test's name, what is served there is not this app's build.
		b.putString("updateUrl", "http://www.merchant-host.example/tc_Img/DevPluginFile/phoneApp/UHomeMerchant_v121.apk?t=1");
		Robolectric.buildService(UpdateVersion.class, new Intent(app, UpdateVersion.class).putExtra("update", b)).create()
				.startCommand(0, 1);
		// the progress notification shows the layout "update"
		assertEquals(R.layout.update, shadowOf(nm).getNotification(1234).contentView.getLayoutId());
		// The file name matches updateName plus .apk, so its absence shows the refused download
		// was not kept.
		final File apk = new File(Configs.CFG_DIR + "/update", "UHomeMerchant.apk");
		// The progress notification going away marks the end of the download, so the file check
		// waits for it.
		Wait.until(() -> shadowOf(nm).getNotification(1234) == null);
		assertFalse(apk.exists());
	}
}
