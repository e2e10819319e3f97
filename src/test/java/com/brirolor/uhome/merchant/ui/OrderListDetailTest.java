package com.brirolor.uhome.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.entity.OrderInfo;
import com.brirolor.uhome.merchant.host.StandIn;
import com.brirolor.uhome.merchant.host.Wait;
import com.brirolor.widget.PullDownView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.UHomeStandIn;

@RunWith(RobolectricTestRunner.class)
public class OrderListDetailTest {
	private UHomeStandIn server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.restart();
	}

	/** the order screen's row, then the order's line in the list */
	private OrderListDetail open(int row, String orderNo) throws Exception {
		Main main = StandIn.main();
		// The row id chooses which order list the order screen opens.
		main.getCurrentActivity().findViewById(row).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		OrderList list;
		// the screen is laid out before the reply comes, as with a real network
		synchronized (server) {
			list = Robolectric.buildActivity(OrderList.class, intent).setup().get();
		}
		final ListView lv = ((PullDownView) list.findViewById(R.id.pull_down_view)).getListView();
		// More than one item means at least one order besides the footer, which is the adapter's
		// last item.
		Wait.until(() -> lv.getAdapter().getCount() > 1);
		// The loop stops before the footer, and it taps each order whose id matches.
		for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) {
			if (((OrderInfo) lv.getAdapter().getItem(i)).getOrderId().equals(orderNo)) {
				lv.performItemClick(null, i, i);
			}
		}
		// The detail is built from the intent the tap started, so it sees the order as OrderList
		// passed it.
		return Robolectric.buildActivity(OrderListDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/**
	 * Opens the time field's dialog, sets the picker to today plus the given number of days, and
	 * confirms. A negative number goes back, and Calendar.add rolls months and years, so -1 on the
	 * first of a month gives the last day of the previous month. The dialog is returned so a test
	 * can check whether it stayed open.
	 */
	private static Dialog pickDay(OrderListDetail d, int days) {
		d.findViewById(R.id.edt_time).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		dialog.findViewById(R.id.btnConfirm).performClick();
		return dialog;
	}

	@Test
	public void confirmingANewOrderSendsTheDeliveryTime() throws Exception {
		final OrderListDetail d = open(R.id.lloNewOrder, "SL20130001");
		assertEquals("新订单", OrderManagerTest.text(d, R.id.txtState));
		assertEquals("李四", OrderManagerTest.text(d, R.id.txtUserName));
		assertEquals(View.VISIBLE, d.findViewById(R.id.lloSendTimeContainer).getVisibility());
		// The commodity rows arrive after the screen is shown, so the test waits for their count.
		Wait.until(() -> ((LinearLayout) d.findViewById(R.id.lloCommodityContainer)).getChildCount() == 2);

		// a time before now is refused and the dialog stays
		Dialog dialog = pickDay(d, -1);
		assertEquals(d.getString(R.string.shi_jian_yao_da_yu_dan_qian_shi_jian), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnCancel).performClick();

		pickDay(d, 1);
		String picked = ((TextView) d.findViewById(R.id.edt_time)).getText().toString();
		d.findViewById(R.id.btnDeliverOrder).performClick();
		// The server's answers list grows with each answered order, so exactly one entry means a
		// single answer was sent.
		Wait.until(() -> d.isFinishing() && server.answers.size() == 1);
		// 200 is the result code the detail screen sets after a successful confirmation.
		assertEquals(200, shadowOf(d).getResultCode());
		// The order at index 0 moves to state 1, and its answer is the picked time followed by a
		// fixed suffix.
		assertEquals("1", server.orders.get(0).get("SL_State"));
		assertEquals(picked + "分钟内送达", server.answers.get(0).get("ProAnswer"));
	}

	@Test
	public void confirmingAPaidNewOrderSendsTheShownTime() throws Exception {
		final OrderListDetail d = open(R.id.lloNewOrder, "SL20130002");
		assertEquals("已支付新订单", OrderManagerTest.text(d, R.id.txtState));
		// A paid new order already shows a time, which is sent unchanged, and its state becomes
		// 101 rather than 1.
		String shown = ((TextView) d.findViewById(R.id.edt_time)).getText().toString();
		d.findViewById(R.id.btnDeliverOrder).performClick();
		Wait.until(() -> d.isFinishing() && server.answers.size() == 1);
		assertEquals("101", server.orders.get(1).get("SL_State"));
		assertEquals(shown + "分钟内送达", server.answers.get(0).get("ProAnswer"));
	}

	@Test
	public void refusingADeliveredOrderChoosesItsState() throws Exception {
		// The unpaid order in delivery uses btnTerminationOrder and ends in state 4, while the
		// paid one uses btnTerminationOrder2 and ends in state 108.
		final OrderListDetail unpaid = open(R.id.lloDelivery, "SL20130004");
		assertEquals("商家配送中", OrderManagerTest.text(unpaid, R.id.txtState));
		unpaid.findViewById(R.id.btnTerminationOrder).performClick();
		Wait.until(() -> unpaid.isFinishing());
		assertEquals("4", server.orders.get(3).get("SL_State"));

		final OrderListDetail paid = open(R.id.lloDelivery, "SL20130005");
		paid.findViewById(R.id.btnTerminationOrder2).performClick();
		Wait.until(() -> paid.isFinishing());
		assertEquals("108", server.orders.get(4).get("SL_State"));
	}
}
