/*
 * Checks that the manager adds its view to the app's container at full width, that a plain VAST
 * tag becomes a single "start" break, and how an empty URL or an empty or failed answer is
 * reported.
 */
package com.solvevia.playerads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The view attaches over the app's container, and a tag is requested and parsed. */
public class AttachAndRequestTest extends AdsTestCase {

	@Test public void attachesAndGetsAStartBreak() throws Exception {
		server.tags.put("/vast.xml", AdServer.vast(server.ad("a1", null)));
		start("/vast.xml", "a1");

		FrameLayout container = activity.getAdsContainer();
		assertEquals(1, container.getChildCount());
		assertSame(activity.adsManager.adsView, container.getChildAt(0));
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, container.getChildAt(0).getLayoutParams().width);
		assertTrue(events().contains("gotAds"));
		// A VAST tag with no VMAP around it gets one break, marked "start".
		assertEquals(List.of("start"), activity.adsManager.getMarkerShowAds());
	}

	@Test public void emptyUrlSendsLinkRequestEmpty() throws Exception {
		// A null tag path puts a null URL in the Intent, and the only event must be
		// linkRequestEmpty.
		start(null);
		assertEquals(List.of("linkRequestEmpty"), events());
	}

	@Test public void emptyOrFailedAnswerSendsNoAdsAndResumesContent() throws Exception {
		server.tags.put("/empty.xml", "");
		// "/empty.xml" answers 200 with no body and "/missing.xml" answers 404; both must end in
		// noAdsToShow with content playing. Each pass builds a new activity, and clearing the log
		// keeps each pass's events separate.
		for (String path : Arrays.asList("/empty.xml", "/missing.xml")) {
			start(path);
			assertTrue(events().contains("noAdsToShow"));
			assertTrue(activity.contentPlayer.isPlaying());
			ShadowLog.clear();
		}
	}
}
