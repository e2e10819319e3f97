/*
 * Checks the activities tab, at index 4. Its list must show the server's four activities newest
 * first. Only today's activities count towards Configs.ActivityCount and the tab badge. A tap
 * opens ActivityDetail with the title and the HTML body, and an empty reply clears both the list
 * and the count.
 */
package com.brirolor.uhome.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.brirolor.uhome.merchant.R;
import com.brirolor.uhome.merchant.config.Configs;
import com.brirolor.uhome.merchant.entity.MovementCall;
import com.brirolor.uhome.merchant.host.StandIn;
import com.brirolor.uhome.merchant.host.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.UHomeStandIn;

@RunWith(RobolectricTestRunner.class)
public class LatestActivitiesTest {

	private UHomeStandIn server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.restart();
	}

	@Test
	public void newestFirstTodaysCountAndTheDetailPage() throws Exception {
		final Main main = StandIn.main();
		main.getTabHost().setCurrentTab(4);
		LatestActivities la = (LatestActivities) main.getCurrentActivity();
		final ListView lv = (ListView) la.findViewById(android.R.id.list);
		// The list fills asynchronously, so the test waits for all four items before reading their
		// captions in order.
		Wait.until(() -> lv.getAdapter().getCount() == 4);
		String[] captions = { "周末满减活动", "新品上架推荐", "社区团购开始报名", "春节配送安排" };
		for (int i = 0; i < 4; i++) {
			assertEquals(captions[i], ((MovementCall) lv.getAdapter().getItem(i)).getCaption());
		}
		// only today's activities count, and the count reaches the main screen's badge
		assertEquals(2, Configs.ActivityCount);
		// The badge is the txtTabNum view inside the fifth tab indicator.
		Wait.until(() -> "2".equals(OrderManagerTest.text(main.getTabWidget().getChildAt(4), R.id.txtTabNum)));

		lv.performItemClick(null, 0, 0);
		ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, shadowOf(la).getNextStartedActivity())
				.setup().get();
		assertEquals("周末满减活动", OrderManagerTest.text(detail, R.id.activitytitle));
		WebView page = (WebView) detail.findViewById(R.id.activitywebview);
		// The page body is loaded with loadDataWithBaseURL, so the shadow's last recorded call
		// holds the HTML that is checked here.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("满50减10"));

		// a reply with no activities empties the list and today's count
		synchronized (server) {
			server.activities.clear();
			// updateMovementCall is called directly instead of waiting for a resume, and idling
			// the main looper runs whatever it posted.
			la.updateMovementCall();
			shadowOf(Looper.getMainLooper()).idle();
		}
		Wait.until(() -> lv.getAdapter().getCount() == 0 && Configs.ActivityCount == 0);
	}
}
