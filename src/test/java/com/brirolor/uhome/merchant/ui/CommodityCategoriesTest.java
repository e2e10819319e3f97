/*
 * Checks that picking a category in CommodityCategories narrows the on-shelf CommodityList. The
 * list's title opens the picker, and the picker hands its choice back through Configs.type and
 * RESULT_OK. The test passes the result on to the list itself by calling onActivityResult with
 * request code 21. The picker lists 所有分类 first, then the categories from the UHomeStandIn's reply.
 */
package com.brirolor.uhome.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.entity.CommodityCategoriesType;
import com.brirolor.uhome.merchant.host.StandIn;
import com.brirolor.uhome.merchant.host.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.UHomeStandIn;

@RunWith(RobolectricTestRunner.class)
public class CommodityCategoriesTest {

	private UHomeStandIn server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.restart();
	}

	@Test
	public void thePickFiltersTheList() throws Exception {
		final CommodityList cl = CommodityListTest.open(R.id.llUpshelf);
		final ListView items = CommodityListTest.list(cl);
		// Ten rows is the first page of the unfiltered on-shelf list.
		Wait.until(() -> CommodityListTest.rows(items) == 10);
		TextView title = (TextView) cl.findViewById(R.id.titerbar_center);
		assertEquals("所有分类", title.getText().toString());
		title.performClick();
		CommodityCategories picker;
		// the screen is laid out before the reply comes, as with a real network
		synchronized (server) {
			picker = Robolectric.buildActivity(CommodityCategories.class, shadowOf(cl).getNextStartedActivity()).setup()
					.get();
		}
		final ListView types = (ListView) picker.findViewById(R.id.listView);
		// Four entries: 所有分类 first, then the three categories of the reply.
		Wait.until(() -> types.getAdapter().getCount() == 4);
		assertEquals("所有分类", ((CommodityCategoriesType) types.getAdapter().getItem(0)).getName());
		assertEquals("饮料", ((CommodityCategoriesType) types.getAdapter().getItem(1)).getName());

		// Row 1 is 饮料. Choosing it stores its id "1" in Configs.type, sets RESULT_OK and finishes
		// the picker.
		types.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertTrue(picker.isFinishing());
		assertEquals("1", Configs.type);

		// The list gets a null intent, since the choice travels through Configs.type.
		cl.onActivityResult(21, Activity.RESULT_OK, null);
		assertEquals("饮料", title.getText().toString());
		// Eight on-shelf items have type 1, and the loop checks each row's type id.
		Wait.until(() -> CommodityListTest.rows(items) == 8);
		for (int i = 0; i < 8; i++) {
			assertEquals("1", CommodityListTest.item(items, i).getMerchandiseTypeID());
		}
	}
}
