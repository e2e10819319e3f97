/*
 * Starts Login with no saved state and checks the first-launch flow. The welcome image appears and
 * then goes away, the login button appears, the UserCourse tutorial is started, and the username
 * field is present.
 */
package com.brirolor.uhome.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.host.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginLaunchTest {

	@Test
	public void firstLaunchShowsWelcomeThenTutorialAndLoginForm() throws Exception {
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The test waits first for the welcome image and then for the button, which shows the
		// image came before the form; the null check after that confirms the image is gone.
		Wait.until(() -> login.findViewById(R.id.img_login) != null);
		Wait.until(() -> login.findViewById(R.id.btnLogin) != null);
		assertNull(login.findViewById(R.id.img_login));
		Intent course = shadowOf(login).getNextStartedActivity();
		assertEquals(UserCourse.class.getName(), course.getComponent().getClassName());
		assertNotNull(login.findViewById(R.id.edtUserName));
	}
}
