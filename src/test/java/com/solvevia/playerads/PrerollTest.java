/*
 * Plays a two-ad pre-roll to its end and checks titles, the ad counter, the event order, the
 * loaded pings and content resuming. assertInOrder is shared with the other tests.
 */
package com.solvevia.playerads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import android.view.View;

import app.ads.player.AdsPlayerView;

import java.util.List;

import org.junit.Test;

/** A "start" break of two ads plays through, then content resumes. */
public class PrerollTest extends AdsTestCase {

	@Test public void playsBothAdsThenResumesContent() throws Exception {
		server.tags.put("/vast.xml", AdServer.vast(server.ad("a1", null), server.ad("a2", null)));
		start("/vast.xml", "a1", "a2");
		AdsPlayerView view = activity.adsManager.adsView;

		assertEquals("Title a1", view.titleText.getText().toString());
		assertEquals("1 of 2 Ads", view.numberOfAdsText.getText().toString());
		assertEquals(View.VISIBLE, view.currentProgress.getVisibility());
		assertTrue(view.videoView.isPlaying());
		// Each tick covers one 10 s ad plus a one-second margin.
		tick(AD_MS / 1000 + 1);
		assertEquals("Title a2", view.titleText.getText().toString());
		assertEquals("2 of 2 Ads", view.numberOfAdsText.getText().toString());
		tick(AD_MS / 1000 + 1);

		assertInOrder(events(), "adbuffering", "loaded", "contentpauserequested", "start", "complete",
				"contentresumerequested", "alladscompleted");
		assertTrue(server.pings.contains("/track/a1/loaded"));
		assertTrue(server.pings.contains("/track/a2/loaded"));
		assertEquals(View.GONE, view.adContainer.getVisibility());
		assertTrue(activity.contentPlayer.isPlaying());
	}

	@Test public void playsAnAdWhoseTitleHoldsMarkup() throws Exception {
		// Puts a space, a <b> element and another space before the title text; the view must still
		// show just "Title a1", and the ad must still play.
		server.tags.put("/vast.xml", AdServer.vast(server.ad("a1", null).replace("<AdTitle>", "<AdTitle> <b>New</b> ")));
		start("/vast.xml", "a1");

		assertEquals("Title a1", activity.adsManager.adsView.titleText.getText().toString());
		assertTrue(activity.adsManager.adsView.videoView.isPlaying());
	}

	/**
	 * Each expected event must appear after the one matched before it, and other events may come
	 * between. For example, with events [a, x, b] and expected a, b: a is found at 0, the search
	 * moves on from 1, and b is found there.
	 */
	static void assertInOrder(List<String> events, String... expected) {
		int from = 0;
		for (String event : expected) {
			int at = events.subList(from, events.size()).indexOf(event);
			assertTrue(event + " after position " + from + " in " + events, at >= 0);
			from += at + 1;
		}
	}
}
