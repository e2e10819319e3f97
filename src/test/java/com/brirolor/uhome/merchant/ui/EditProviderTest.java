package com.brirolor.uhome.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.host.StandIn;
import com.brirolor.uhome.merchant.host.Wait;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.UHomeStandIn;

@RunWith(RobolectricTestRunner.class)
public class EditProviderTest {
	private UHomeStandIn server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.restart();
	}

	@Test
	public void submitChangesTheProfileAndUploadsThePhoto() throws Exception {
		Main main = StandIn.main();
		final ProviderManager pm = ProviderManagerTest.open(main);
		Wait.until(() -> "幸福小店".equals(OrderManagerTest.text(pm, R.id.txtUserName)));
		pm.findViewById(R.id.titerbar_right).performClick();
		// CommodityManagerTest.next() supplies the intent that the title-bar click started, so the
		// edit screen is built from exactly what ProviderManager sent.
		final EditProvider edit = Robolectric.buildActivity(EditProvider.class, CommodityManagerTest.next()).setup().get();
		EditText tel = (EditText) edit.findViewById(R.id.edtTel);
		assertEquals("0571-88880001", tel.getText().toString());
		assertEquals("张三", ((EditText) edit.findViewById(R.id.edtName)).getText().toString());
		tel.setText("0571-12345678");
		((EditText) edit.findViewById(R.id.edtPrompt)).setText("今日特价");

		edit.findViewById(R.id.imvpicture).performClick();
		// The picture view opens a dialog, and its album button starts the picker intent that is
		// read next.
		ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
		Intent album = shadowOf(edit).getNextStartedActivity();
		File photo = new File(edit.getCacheDir(), "me.png");
		photo.createNewFile();
		// The album reply must be given first, because answering it is what starts the crop
		// intent. The 150x150 bitmap in the crop reply's "data" extra is then the picked photo.
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));

		edit.findViewById(R.id.btnRelease).performClick();
		// The server's fields are read only after the screen is finishing, which marks the end of
		// the submit round trip.
		Wait.until(() -> edit.isFinishing());
		assertEquals("0571-12345678", server.provider.get("Pro_Tel"));
		assertEquals("今日特价", server.provider.get("Pro_Prompt"));
		assertNotNull(server.uploads.get("Provider/p1001.png"));

		// back on the profile tab
		main.getTabHost().setCurrentTab(0);
		// Switching to tab 0 and back reopens the profile tab, which reads the profile from the
		// server again, so the new number reaches the telL row.
		ProviderManagerTest.open(main);
		Wait.until(() -> "0571-12345678".equals(ProviderManagerTest.value(pm, R.id.telL)));
	}
}
