/*
 * Tests the form that adds and edits merchandise against the lists held by the UHomeStandIn.
 * spMerchandise holds the merchandise type, and spSQMerchandise with spSQ2Merchandise hold a base
 * type's parent and the base type. All three are filled from replies that arrive after setup, so
 * each step waits for the spinner content it needs. A new item goes through the field checks in
 * order, then an album picture and its crop, then a save that must add an entry and an upload to
 * the UHomeStandIn. Editing opens from the on-shelf list through edit(name) and saves a changed
 * price.
 */
package com.brirolor.uhome.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.host.StandIn;
import com.brirolor.uhome.merchant.host.Wait;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.UHomeStandIn;

@RunWith(RobolectricTestRunner.class)
public class AddMerchandiseTest {
	private UHomeStandIn server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.restart();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String selected(Activity a, int id) {
		return (String) ((Spinner) a.findViewById(id)).getSelectedItem();
	}

	/**
	 * Linear search of the UHomeStandIn's merchandise by M_Name. It returns null when no entry has
	 * that name.
	 */
	private Map<String, String> named(String name) {
		for (Map<String, String> m : server.merchandise) {
			if (name.equals(m.get("M_Name"))) {
				return m;
			}
		}
		return null;
	}

	/** the on-shelf list, then a tap on the named item: the intent that opens it for editing */
	private static Intent edit(final String name) throws Exception {
		CommodityList cl = CommodityListTest.open(R.id.llUpshelf);
		final ListView lv = CommodityListTest.list(cl);
		// The first page of the on-shelf list has ten rows, and the named item is looked up among
		// them by position.
		Wait.until(() -> CommodityListTest.rows(lv) == 10);
		int pos = 0;
		while (!name.equals(CommodityListTest.item(lv, pos).getName())) {
			pos++;
		}
		// Position and id are both the row index. The tap starts the edit screen, whose intent is
		// returned.
		lv.performItemClick(null, pos, pos);
		return shadowOf(cl).getNextStartedActivity();
	}

	@Test
	public void newItemWithAPictureFromTheAlbum() throws Exception {
		CommodityManager cm = CommodityManagerTest.open(StandIn.main());
		cm.findViewById(R.id.titerbar_right).performClick();
		// The form is built from the intent that CommodityManager started for its title bar's
		// right button.
		final AddMerchandise add = Robolectric.buildActivity(AddMerchandise.class, CommodityManagerTest.next()).setup()
				.get();
		final Spinner first = (Spinner) add.findViewById(R.id.spSQMerchandise);
		final Spinner second = (Spinner) add.findViewById(R.id.spSQ2Merchandise);
		// Three merchandise types and two second-level entries show that the first replies are in.
		// 饮料 is the default second level.
		Wait.until(() -> ((Spinner) add.findViewById(R.id.spMerchandise)).getCount() == 3 && second.getCount() == 2);
		assertEquals("饮料", selected(add, R.id.spSQ2Merchandise));
		// each first-level selection asks for its second level: let those replies come in first
		Thread.sleep(500);
		Wait.until(() -> true);
		// Choosing the second parent must bring 清洁用品 into the second level. Picking 纸品 afterwards
		// shows the second spinner can then be set by hand.
		first.setSelection(1);
		Wait.until(() -> "清洁用品".equals(selected(add, R.id.spSQ2Merchandise)));
		((Spinner) add.findViewById(R.id.spMerchandise)).setSelection(2);
		second.setSelection(1);
		Wait.until(() -> "纸品".equals(selected(add, R.id.spSQ2Merchandise)));

		// the checks in their order
		int[] fields = { R.id.edtName, R.id.edtUnit, R.id.edtMoney, R.id.edtCostMoney, R.id.edtOriginalPrice };
		// Release is pressed once before each field is filled, so each press must toast the prompt
		// of the first empty field in array order.
		int[] toasts = { R.string.qing_shu_ru_shang_pin_ming, R.string.qing_shu_ru_shang_pin_dan_wei,
				R.string.qing_shu_ru_shang_pin_dan_jia, R.string.qing_shu_ru_cheng_ben_jia,
				R.string.qing_shu_ru_shang_pin_yuan_jia };
		String[] values = { "抹布", "块", "3", "1", "4" };
		for (int i = 0; i < fields.length; i++) {
			add.findViewById(R.id.btnRelease).performClick();
			assertEquals(add.getString(toasts[i]), StandIn.toast());
			type(add, fields[i], values[i]);
		}
		// The remark is not among the checked fields and is typed after the checks.
		type(add, R.id.edtRemark, "吸水好用");

		// a picture from the album, then the crop
		add.findViewById(R.id.imvpicture).performClick();
		Dialog pic = ShadowDialog.getLatestDialog();
		pic.findViewById(R.id.album).performClick();
		Intent album = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// An empty file serves as the picked photo. The crop result below supplies the bitmap in
		// its data extra.
		File photo = new File(add.getCacheDir(), "photo.JPG");
		photo.createNewFile();
		shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(add).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop returns a 150x150 bitmap as data.
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));

		add.findViewById(R.id.btnRelease).performClick();
		// The form finishes once the save succeeds. The entry then has type 3, from the third item
		// of spMerchandise, and base type 22 for 纸品, and its picture path names an upload held by
		// the UHomeStandIn.
		Wait.until(() -> add.isFinishing());
		Map<String, String> m = named("抹布");
		assertEquals("3", m.get("M_MerchandiseTypeID"));
		assertEquals("22", m.get("M_ProductBaseType"));
		assertEquals("吸水好用", m.get("M_Remark"));
		assertNotNull(server.uploads.get(m.get("M_Base64PicPath")));

		// After the save, Success is started, and its release button opens a new AddMerchandise.
		Intent next = shadowOf(add).getNextStartedActivity();
		assertEquals(Success.class.getName(), next.getComponent().getClassName());
		Success success = Robolectric.buildActivity(Success.class, next).setup().get();
		success.findViewById(R.id.btnRelease).performClick();
		assertEquals(AddMerchandise.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editingFillsTheFormAndSaves() throws Exception {
		// The edit intent carries the item, so the name and price fields are filled at setup
		// without waiting for any reply.
		final AddMerchandise edit = Robolectric.buildActivity(AddMerchandise.class, edit("洗洁精")).setup().get();
		assertEquals("洗洁精", ((EditText) edit.findViewById(R.id.edtName)).getText().toString());
		assertEquals("9.9", ((EditText) edit.findViewById(R.id.edtMoney)).getText().toString());
		// the item's type, and its base type with the base type's parent
		Wait.until(() -> "清洁用品".equals(selected(edit, R.id.spSQ2Merchandise)));
		assertEquals("日用百货", selected(edit, R.id.spSQMerchandise));
		assertEquals("日用品", selected(edit, R.id.spMerchandise));

		type(edit, R.id.edtMoney, "11.5");
		edit.findViewById(R.id.btnRelease).performClick();
		// The stored price and the success toast are waited on separately, because each arrives on
		// its own time.
		Wait.until(() -> "11.5".equals(named("洗洁精").get("M_Price")));
		Wait.until(() -> edit.getString(R.string.xiugai_chenggong).equals(StandIn.toast()));
		// The save keeps the item's base type 21, which shows as 清洁用品.
		assertEquals("21", named("洗洁精").get("M_ProductBaseType"));
	}

	@Test
	public void aBaseTypeWithoutParentAndASubmitBeforeTheTypes() throws Exception {
		// the server gives a base type that has no parent with an empty parent id
		Map<String, String> base = new LinkedHashMap<String, String>(server.bases.get(0));
		// A copy of the first base type, given id 30 and an empty parent id, is added, and 洗洁精 is
		// pointed at it.
		base.put("PBT_AutoID", "30");
		base.put("PBT_ParentID", "");
		server.bases.add(base);
		named("洗洁精").put("M_ProductBaseType", "30");
		Intent intent = edit("洗洁精");
		final AddMerchandise edit = Robolectric.buildActivity(AddMerchandise.class, intent).setup().get();
		// With no parent found, the form shows 饮料 and 食品饮料, the same first entries the add form
		// shows by default.
		Wait.until(() -> "饮料".equals(selected(edit, R.id.spSQ2Merchandise)));
		assertEquals("食品饮料", selected(edit, R.id.spSQMerchandise));

		// a submit before the merchandise types arrive is refused
		synchronized (server) {
			AddMerchandise early = Robolectric.buildActivity(AddMerchandise.class, intent).setup().get();
			early.findViewById(R.id.btnRelease).performClick();
			assertEquals("请选择商品分类", StandIn.toast());
		}
	}
}
