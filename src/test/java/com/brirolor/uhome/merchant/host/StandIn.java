package com.brirolor.uhome.merchant.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.ui.Login;
import com.brirolor.uhome.merchant.ui.Main;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import standin.UHomeStandIn;

/**
 * The server stand-in on port 80 (stubs/hosts maps the app's host names to 127.0.0.1), fresh from
 * its seed data for each test, and the steps every job starts with.
 */
public class StandIn {
	public static final String USER = "shop01";
	public static final String PASSWORD = "123456";

	public static UHomeStandIn restart() throws Exception {
		// one stand-in for the whole JVM, whichever Robolectric sandbox started it
		Object old = System.getProperties().get("uhome.standin");
		if (old instanceof AutoCloseable) {
			((AutoCloseable) old).close();
		}
		UHomeStandIn server = new UHomeStandIn(80);
		System.getProperties().put("uhome.standin", server);
		return server;
	}

	/** the login form (runModel 1) */
	public static Login loginForm() throws Exception {
		final Login login = Robolectric.buildActivity(Login.class, new Intent().putExtra("runModel", Login.RUN_MODEL_LOGIN))
				.setup().get();
		Wait.until(() -> login.findViewById(R.id.btnLogin) != null);
		return login;
	}

	/** logs in through the form and returns the Main intent it started */
	public static Intent logIn(String user, String password) throws Exception {
		final Login login = loginForm();
		((TextView) login.findViewById(R.id.edtUserName)).setText(user);
		((TextView) login.findViewById(R.id.edtPwd)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		final Intent[] main = new Intent[1];
		Wait.until(() -> (main[0] = shadowOf(login).getNextStartedActivity()) != null);
		return main[0];
	}

	/** a real login, then the main screen, used by touch as on a phone */
	public static Main main() throws Exception {
		Intent intent = logIn(USER, PASSWORD);
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		return Robolectric.buildActivity(Main.class, intent).setup().get();
	}

	public static String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast)).getText().toString();
	}

	public static void waitForToast(final String text) throws Exception {
		Wait.until(() -> text.equals(toast()));
	}
}
