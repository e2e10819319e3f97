package com.brirolor.uhome.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.host.StandIn;
import com.brirolor.uhome.merchant.host.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.UHomeStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private UHomeStandIn server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.restart();
	}

	/**
	 * This is the same preferences file the app writes to, so reads here see what Login committed.
	 */
	private SharedPreferences cfg() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("cfg", Context.MODE_PRIVATE);
	}

	@Test
	public void loginOpensMainAndRemembersTheAccount() throws Exception {
		Intent main = StandIn.logIn(StandIn.USER, StandIn.PASSWORD);
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		assertEquals("幸福小店", Configs.providerInfo.getShopName());
		assertEquals("1001", cfg().getString("ProviderID", null));
		// The saved sign must be one the server handed out, not just any non-null value.
		assertTrue(server.signs.contains(cfg().getString("Cur_Sign", null)));
		assertEquals(StandIn.USER, cfg().getString("userName", null));
		assertEquals(StandIn.PASSWORD, cfg().getString("pwd", null));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		Login login = StandIn.loginForm();
		((TextView) login.findViewById(R.id.edtUserName)).setText(StandIn.USER);
		((TextView) login.findViewById(R.id.edtPwd)).setText("wrong");
		login.findViewById(R.id.btnLogin).performClick();
		StandIn.waitForToast("账号或密码错误");
		// No activity was started, so a failed login stays on the form.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAndNoNetworkGiveTheirToasts() throws Exception {
		Login login = StandIn.loginForm();
		((TextView) login.findViewById(R.id.edtUserName)).setText(StandIn.USER);
		login.findViewById(R.id.btnLogin).performClick();
		// With the password empty, the form's own toast comes before any network check.
		StandIn.waitForToast(login.getString(R.string.qing_tian_xie_yong_hu_ming_mi_ma));

		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the next attempt fail on connectivity, and the empty sign
		// list then shows that neither attempt reached the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		((TextView) login.findViewById(R.id.edtPwd)).setText(StandIn.PASSWORD);
		login.findViewById(R.id.btnLogin).performClick();
		StandIn.waitForToast(login.getString(R.string.wang_luo_bu_ke_yong));
		assertTrue(server.signs.isEmpty());
	}

	@Test
	public void savedAccountLogsInByItself() throws Exception {
		cfg().edit().putString("userName", StandIn.USER).putString("pwd", StandIn.PASSWORD).commit();
		// The saved credentials and the flag are both set before the activity is built, because
		// nothing is clicked and the login must start on its own.
		Configs.ISAutoLogin = true;
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found, since
		// getNextStartedActivity removes it from the queue.
		Wait.until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(Main.class.getName(), next[0].getComponent().getClassName());
		assertFalse(server.signs.isEmpty());
	}

	@Test
	public void domainSettingMovesTheNextLogin() throws Exception {
		UHomeStandIn other = new UHomeStandIn(18080);
		try {
			Login login = StandIn.loginForm();
			// Menu item id 2 opens the domain dialog, whose custom view is the domain field
			// prefilled with the current domain.
			login.onOptionsItemSelected(new RoboMenuItem(2));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			EditText edtDomain = (EditText) shadowOf(dialog).getView();
			assertEquals("www.merchant.example", edtDomain.getText().toString());
			edtDomain.setText("localhost:18080");
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling runs the positive button's work before the saved preference is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("localhost:18080", cfg().getString("domain", null));

			StandIn.logIn(StandIn.USER, StandIn.PASSWORD);
			// Only the second server saw a login, so the new domain is used for the very next
			// login.
			assertFalse(other.signs.isEmpty());
			assertTrue(server.signs.isEmpty());
		} finally {
			other.close();
		}
	}
}
