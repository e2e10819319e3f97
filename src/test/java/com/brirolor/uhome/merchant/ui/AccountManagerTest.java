/*
 * Exercises the password change screen, tab 3 of Main, against the UHomeStandIn. fill types the
 * old, new and confirm passwords and presses the release button. checksInTheirOrder feeds five
 * inputs, each passing one more check than the one before, and expects the matching toast each
 * time, with the stored password unchanged. The second test changes the password and expects auto
 * login off and Login started. It then finds the old password refused and the new one accepted.
 */
package com.brirolor.uhome.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.host.StandIn;
import com.brirolor.uhome.merchant.host.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UHomeStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
	private UHomeStandIn server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.restart();
	}

	private static AccountManager open(Main main) {
		// Tab index 3 is where Main hosts AccountManager, and the cast fails if the tabs change
		// order.
		main.getTabHost().setCurrentTab(3);
		return (AccountManager) main.getCurrentActivity();
	}

	private static void fill(AccountManager am, String old, String neu, String confirm) {
		((EditText) am.findViewById(R.id.edtOldPassword)).setText(old);
		((EditText) am.findViewById(R.id.edtNewPassword)).setText(neu);
		((EditText) am.findViewById(R.id.edtConfirmNewPassword)).setText(confirm);
		am.findViewById(R.id.btnRelease).performClick();
	}

	@Test
	public void checksInTheirOrder() throws Exception {
		AccountManager am = open(StandIn.main());
		// Each row passes every check before its own: an empty old password, then a new one that
		// is a single space and so counts as missing, then no confirmation, then new equal to old,
		// then a confirmation that differs from new.
		String[][] cases = { { "", "", "" }, { "123456", " ", "x" }, { "123456", "654321", "" },
				{ "123456", "123456", "123456" }, { "123456", "654321", "654320" } };
		int[] toasts = { R.string.qing_shu_ru_mi_ma, R.string.qing_shu_ru_xin_mi_ma, R.string.qing_shu_ru_que_ren_mi_ma,
				R.string.old_equal_new, R.string.new_no_equal_confirm };
		for (int i = 0; i < cases.length; i++) {
			fill(am, cases[i][0], cases[i][1], cases[i][2]);
			StandIn.waitForToast(am.getString(toasts[i]));
		}
		// None of the five attempts may change LoginPwd in the UHomeStandIn.
		assertEquals(StandIn.PASSWORD, server.provider.get("LoginPwd"));
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneIsRefused() throws Exception {
		final AccountManager am = open(StandIn.main());
		fill(am, StandIn.PASSWORD, "654321", "654321");
		StandIn.waitForToast("密码修改成功");
		assertEquals("654321", server.provider.get("LoginPwd"));
		assertFalse(Configs.ISAutoLogin);
		// CommodityManagerTest.next takes the application's next started activity, which here must
		// be Login.
		assertEquals(Login.class.getName(), CommodityManagerTest.next().getComponent().getClassName());

		// The login form is filled by hand so the refusal toast for the old password can be seen.
		// StandIn.logIn then signs in with the new password and yields Main.
		Login form = StandIn.loginForm();
		((TextView) form.findViewById(R.id.edtUserName)).setText(StandIn.USER);
		((TextView) form.findViewById(R.id.edtPwd)).setText(StandIn.PASSWORD);
		form.findViewById(R.id.btnLogin).performClick();
		StandIn.waitForToast("账号或密码错误");
		assertEquals(Main.class.getName(), StandIn.logIn(StandIn.USER, "654321").getComponent().getClassName());
	}
}
