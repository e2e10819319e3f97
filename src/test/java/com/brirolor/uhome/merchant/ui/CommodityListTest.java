/*
 * Tests CommodityList, the paged merchandise list, and shares helpers that other screen tests use
 * to open it and read its rows. Pages hold ten rows, and clicking the footer loads the next page.
 * The radio buttons tuijian, xiajia and weishenhe switch the kind that is listed. In edit mode,
 * taps check rows, and the action buttons send the checked ids to the UHomeStandIn, whose
 * merchandise list the tests read back. The last test also covers a cancelled delete and an update
 * that is refused because server.signs is emptied.
 */
package com.brirolor.uhome.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.entity.CommodityInfo;
import com.brirolor.uhome.merchant.host.StandIn;
import com.brirolor.uhome.merchant.host.Wait;
import com.brirolor.widget.PullDownView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.UHomeStandIn;

@RunWith(RobolectricTestRunner.class)
public class CommodityListTest {
	private UHomeStandIn server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.restart();
	}

	/** the merchandise screen's row, then the list it opens */
	static CommodityList open(int row) throws Exception {
		CommodityManager cm = CommodityManagerTest.open(StandIn.main());
		cm.findViewById(row).performClick();
		return Robolectric.buildActivity(CommodityList.class, CommodityManagerTest.next()).setup().get();
	}

	static ListView list(Activity a) {
		return ((PullDownView) a.findViewById(R.id.pull_down_view)).getListView();
	}

	static int rows(ListView lv) {
		// The adapter counts one footer row, so ten items give a count of 11 and rows() returns
		// 10.
		return lv.getAdapter().getCount() - 1; // less the footer
	}

	static CommodityInfo item(ListView lv, int i) {
		return (CommodityInfo) lv.getAdapter().getItem(i);
	}

	/**
	 * Lookup by M_AutoID in the UHomeStandIn's list. It returns null once an entry is deleted,
	 * which the delete step waits for.
	 */
	private Map<String, String> merchandise(String id) {
		for (Map<String, String> m : server.merchandise) {
			if (m.get("M_AutoID").equals(id)) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void kindsPagingAndItems() throws Exception {
		CommodityList cl = open(R.id.llUpshelf);
		final ListView lv = list(cl);
		Wait.until(() -> rows(lv) == 10);
		View row = lv.getAdapter().getView(0, null, lv);
		// A row shows 价格: followed by the price, a slash and the unit. An on-shelf item's status
		// icon is the upshelf drawable.
		assertEquals("价格:" + item(lv, 0).getPrice() + "/" + item(lv, 0).getUnit(),
				((TextView) row.findViewById(R.id.commodityprice)).getText().toString());
		assertEquals(R.drawable.upshelf, shadowOf(((ImageView) row.findViewById(R.id.commoditystatus)).getBackground())
				.getCreatedFromResId());

		((View) cl.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
		// The footer is the parent view of pulldown_footer_text, and clicking it appends the next
		// ten.
		Wait.until(() -> rows(lv) == 20);
		// the last, short page too
		((View) cl.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
		// The on-shelf kind has 22 items, so the third page adds only two, the same (22) that
		// CommodityManager shows.
		Wait.until(() -> rows(lv) == 22);
		// Row 21 is the last item. Outside edit mode the tap starts the edit screen with that item
		// as the merchandise extra.
		lv.performItemClick(null, 21, 21);
		assertEquals(item(lv, 21).getAutoID(),
				((CommodityInfo) shadowOf(cl).getNextStartedActivity().getSerializableExtra("merchandise")).getAutoID());

		// each radio button lists its kind
		((RadioButton) cl.findViewById(R.id.tuijian)).setChecked(true);
		// tuijian lists 3 rows with isIsStroe "true", xiajia 2 with getIsOnSell 0, and weishenhe 2
		// with isEnable "false". Checking the first row too keeps the previous list from passing
		// when it has the same size.
		Wait.until(() -> rows(lv) == 3 && "true".equals(item(lv, 0).isIsStroe()));
		((RadioButton) cl.findViewById(R.id.xiajia)).setChecked(true);
		Wait.until(() -> rows(lv) == 2 && item(lv, 0).getIsOnSell() == 0);
		((RadioButton) cl.findViewById(R.id.weishenhe)).setChecked(true);
		Wait.until(() -> rows(lv) == 2 && "false".equals(item(lv, 0).isEnable()));
		row = lv.getAdapter().getView(0, null, lv);
		assertEquals(R.drawable.unaudited, shadowOf(((ImageView) row.findViewById(R.id.commoditystatus)).getBackground())
				.getCreatedFromResId());

		// out of edit mode a tap opens the item for editing
		lv.performItemClick(null, 0, 0);
		Intent edit = shadowOf(cl).getNextStartedActivity();
		assertEquals(item(lv, 0).getAutoID(), ((CommodityInfo) edit.getSerializableExtra("merchandise")).getAutoID());
	}

	@Test
	public void searchListsEveryMatch() throws Exception {
		CommodityManager cm = CommodityManagerTest.open(StandIn.main());
		((TextView) cm.findViewById(R.id.edtSearch)).setText("水");
		// searchMerchandise is called directly with a null view. It reads edtSearch and starts the
		// list whose intent is read next.
		cm.searchMerchandise(null);
		CommodityList cl = Robolectric.buildActivity(CommodityList.class, CommodityManagerTest.next()).setup().get();
		final ListView lv = list(cl);
		// Two items match 水, and the title becomes the sou_suo_jie_guo string.
		Wait.until(() -> rows(lv) == 2);
		assertEquals(cl.getString(R.string.sou_suo_jie_guo), ((TextView) cl.findViewById(R.id.titerbar_center)).getText());
	}

	@Test
	public void editModeSendsTheCheckedIdsWithTheAction() throws Exception {
		final CommodityList cl = open(R.id.llUpshelf);
		final ListView lv = list(cl);
		Wait.until(() -> rows(lv) == 10);
		// With nothing checked, an action only toasts mei_you_xuan_ze.
		cl.findViewById(R.id.btnOffshelf).performClick();
		assertEquals(cl.getString(R.string.mei_you_xuan_ze), StandIn.toast());

		cl.findViewById(R.id.titerbar_right).performClick(); // edit mode
		assertEquals(View.VISIBLE, cl.findViewById(R.id.lledit).getVisibility());
		String first = item(lv, 0).getAutoID();
		String second = item(lv, 1).getAutoID();
		// In edit mode a tap checks a row instead of opening it.
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 1, 1);
		cl.findViewById(R.id.btnRecommend).performClick();
		// The wait is on the second id and the assert on the first, so the request must carry both
		// checked ids.
		Wait.until(() -> "true".equals(merchandise(second).get("M_IsStroe")));
		assertEquals("true", merchandise(first).get("M_IsStroe"));

		// After the action the list reloads its first page with no row checked.
		Wait.until(() -> rows(lv) == 10 && !item(lv, 0).isCheck());
		final List<String> page = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			page.add(item(lv, i).getAutoID());
		}
		cl.findViewById(R.id.titerbar_right).performClick(); // select all
		cl.findViewById(R.id.btnOffshelf).performClick();
		// Every id on the page must be off shelf, so select all covers the ten rows shown.
		Wait.until(() -> "0".equals(merchandise(first).get("M_IsOnSell")));
		for (String id : page) {
			assertEquals("0", merchandise(id).get("M_IsOnSell"));
		}
		// the list reloads what is left on shelf before another kind is chosen
		Wait.until(() -> rows(lv) == 10 && !page.contains(item(lv, 0).getAutoID()));

		((RadioButton) cl.findViewById(R.id.xiajia)).setChecked(true);
		// The off-shelf kind now holds the 2 from before plus the 10 just taken off, 12 in all,
		// and shows a first page of ten.
		Wait.until(() -> rows(lv) == 10 && item(lv, 0).getIsOnSell() == 0);
		final String gone = item(lv, 0).getAutoID();
		lv.performItemClick(null, 0, 0);
		cl.findViewById(R.id.btnDelete).performClick();
		// Delete asks through an AlertDialog, and the positive button's work is posted, hence the
		// idle.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Wait.until(() -> merchandise(gone) == null);
		// The delete removed exactly one entry, leaving 25.
		assertTrue(server.merchandise.size() == 25);

		// a cancelled delete leaves nothing selected
		Wait.until(() -> rows(lv) == 10 && !gone.equals(item(lv, 0).getAutoID()));
		lv.performItemClick(null, 0, 0);
		cl.findViewById(R.id.btnDelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		lv.performItemClick(null, 0, 0);
		cl.findViewById(R.id.btnOffshelf).performClick();
		assertEquals(cl.getString(R.string.mei_you_xuan_ze), StandIn.toast());

		// so does an update that the server refuses
		Set<String> signs;
		// Emptying server.signs under its lock makes the next update get refused with the 登录已失效
		// toast. The saved set is put back afterwards so later requests succeed.
		synchronized (server) {
			signs = new HashSet<String>(server.signs);
			server.signs.clear();
		}
		lv.performItemClick(null, 0, 0);
		cl.findViewById(R.id.btnUpshelf).performClick();
		StandIn.waitForToast("登录已失效，请重新登录");
		synchronized (server) {
			server.signs.addAll(signs);
		}
		lv.performItemClick(null, 0, 0);
		cl.findViewById(R.id.btnOffshelf).performClick();
		assertEquals(cl.getString(R.string.mei_you_xuan_ze), StandIn.toast());
	}
}
