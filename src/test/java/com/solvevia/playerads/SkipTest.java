/*
 * Covers skipping: the label counting down from a skipoffset, a skip moving on to the next ad,
 * skipAllAds ending the whole break, media that fails to prepare, and an ad with no media URL.
 */
package com.solvevia.playerads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ads.player.AdsPlayerView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The skip label counts down from the skipoffset, and a skip moves on or ends the break. */
public class SkipTest extends AdsTestCase {

	@Test public void skipLabelCountsDownThenSkipsOneAdOrTheWholeBreak() throws Exception {
		// Only a1 has a skipoffset, of 5 s.
		server.tags.put("/vast.xml", AdServer.vast(server.ad("a1", "00:00:05"), server.ad("a2", null), server.ad("a3", null)));
		start("/vast.xml", "a1", "a2", "a3");
		AdsPlayerView view = activity.adsManager.adsView;
		// With false, a skip moves on to the next ad instead of ending the break.
		activity.adsManager.skipAllAds(false);

		// After 2 of 5 seconds the label reads 3 and is disabled; at 5 s it becomes "Skip Ad" and
		// is enabled.
		tick(2);
		assertEquals("You can skip after 3", view.skipText.getText().toString());
		assertFalse(view.skipText.isEnabled());
		tick(3);
		assertEquals("Skip Ad", view.skipText.getText().toString());
		assertTrue(view.skipText.isEnabled());
		view.skipText.performClick();
		tick(1);
		assertTrue(events().contains("skipped"));
		assertTrue(server.pings.contains("/track/a1/skip"));
		assertEquals("2 of 3 Ads", view.numberOfAdsText.getText().toString());

		// With true, skipping a2 ends the break: the counter stays at 2 of 3, and a3 never plays.
		activity.adsManager.skipAllAds(true);
		activity.adsManager.skipAds();
		tick(1);
		assertTrue(server.pings.contains("/track/a2/skip"));
		assertEquals("2 of 3 Ads", view.numberOfAdsText.getText().toString());
		assertTrue(events().contains("alladscompleted"));
		assertFalse(activity.adsManager.isPlayingAds());
	}

	@Test public void mediaThatCannotPrepareCountsAsASkip() throws Exception {
		server.tags.put("/vast.xml", AdServer.vast(server.ad("a1", null), server.ad("a2", null)));
		// a1's media throws IOException when it prepares, so only a2's media is served. The
		// expected order is skipped, then playError, then alladscompleted, with content playing
		// afterwards.
		ShadowMediaPlayer.addException(DataSource.toDataSource(server.url("/media/a1.mp4")), new IOException("no media"));
		start("/vast.xml", "a2");
		tick(1);

		PrerollTest.assertInOrder(events(), "skipped", "playError", "alladscompleted");
		assertTrue(activity.contentPlayer.isPlaying());
	}

	@Test public void adWithoutMediaUrlMovesToTheNextAd() throws Exception {
		// Removing a1's media URL leaves an empty MediaFile. The tag is requested only after
		// skipAllAds(false), so the player should move on to a2.
		server.tags.put("/vast.xml", AdServer.vast(server.ad("a1", null).replace(server.url("/media/a1.mp4"), ""), server.ad("a2", null)));
		start(null, "a2");
		activity.adsManager.skipAllAds(false);
		activity.adsManager.setUrlRequest(server.url("/vast.xml"));
		activity.adsManager.requestAds();
		awaitRequest();
		tick(1);

		assertEquals("Title a2", activity.adsManager.adsView.titleText.getText().toString());
		assertTrue(activity.adsManager.adsView.videoView.isPlaying());
	}
}
