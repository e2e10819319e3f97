/*
 * Tests CommodityManager, the second tab of Main, and provides open() and next(), which the other
 * screen tests use. The screen loads a count for each kind of merchandise and the adverts shown in
 * a Gallery, with one page dot per advert. The test edits advert entries before Main opens, so
 * that empty fields and a picture missing at first are part of the first load. It then checks
 * search, the add button, and a new count after a list returns result 200.
 */
package com.brirolor.uhome.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.entity.Advertisement;
import com.brirolor.uhome.merchant.host.StandIn;
import com.brirolor.uhome.merchant.host.Wait;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.UHomeStandIn;

@RunWith(RobolectricTestRunner.class)
public class CommodityManagerTest {
	private UHomeStandIn server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.restart();
	}

	static CommodityManager open(Main main) {
		// Tab index 1 is CommodityManager, and the cast fails if Main's tabs change order.
		main.getTabHost().setCurrentTab(1);
		return (CommodityManager) main.getCurrentActivity();
	}

	static Intent next() {
		// Takes the next activity from the application's queue, whichever screen started it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void countsAdvertsSearchAndAdd() throws Exception {
		server.adverts.get(2).put("AD_PicPath", "pic/late.png"); // not there at first
		// empty fields of an advert leave the others shown
		server.adverts.get(0).put("AD_DevID", "");
		server.adverts.get(1).put("AD_EditDate", "");
		Main main = StandIn.main();
		final CommodityManager cm = open(main);
		// Counts are shown in parentheses. Once txtRecommendCount reads (3), the other counts are
		// checked directly.
		Wait.until(() -> "(3)".equals(OrderManagerTest.text(cm, R.id.txtRecommendCount)));
		assertEquals("(22)", OrderManagerTest.text(cm, R.id.txtUpshelfCount));
		assertEquals("(2)", OrderManagerTest.text(cm, R.id.txtOffShelfCount));
		assertEquals("(2)", OrderManagerTest.text(cm, R.id.txtUnauditedCount));

		final Gallery gallery = (Gallery) cm.findViewById(R.id.advContainer);
		// Three adverts, with item 1's getB() no longer null.
		Wait.until(() -> gallery.getAdapter().getCount() == 3
				&& ((Advertisement) gallery.getAdapter().getItem(1)).getB() != null);
		// a page dot for each advert
		assertEquals(3, ((ViewGroup) cm.findViewById(R.id.viewGroup)).getChildCount());
		// a picture that comes late leaves the chosen advert in place
		gallery.setSelection(1);
		server.uploads.put("pic/late.png", Files.readAllBytes(Paths.get("stubs/server/www/pic/ad3.png")));
		Wait.until(() -> ((Advertisement) gallery.getAdapter().getItem(2)).getB() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, gallery.getSelectedItemPosition());
		// the adverts move on by themselves (every 10 s)
		final int first = gallery.getSelectedItemPosition();
		// This wait must last through one 10 s step of the gallery.
		Wait.until(() -> gallery.getSelectedItemPosition() != first);

		cm.searchMerchandise(null);
		// An empty search field only toasts cha_xun_kong_bai.
		assertEquals(cm.getString(R.string.cha_xun_kong_bai), StandIn.toast());
		((TextView) cm.findViewById(R.id.edtSearch)).setText("水");
		cm.searchMerchandise(null);
		Intent search = next();
		// Search starts the list with type 0 and the typed text as searchName.
		assertEquals(0, search.getIntExtra("type", -1));
		assertEquals("水", search.getStringExtra("searchName"));

		cm.findViewById(R.id.titerbar_right).performClick();
		assertEquals(AddMerchandise.class.getName(), next().getComponent().getClassName());

		// back from a list (result 200) counts again
		server.merchandise.removeIf(m -> m.get("M_IsStroe").equals("true"));
		// Request and result code are both 200, and no intent is needed.
		cm.onActivityResult(200, 200, null);
		Wait.until(() -> cm.findViewById(R.id.txtRecommendCount).getVisibility() != android.view.View.VISIBLE
				|| "(0)".equals(OrderManagerTest.text(cm, R.id.txtRecommendCount)));
		// The gallery still has a selected view after the counts reload.
		assertNotNull(gallery.getSelectedView());
	}
}
