/*
 * Tests VMAP playlists and direct VAST tags requested mid-content. It covers start, mid and end
 * breaks fetched from separate tags, the countdown ring shown before a mid-roll, a break whose
 * time was seeked past, and direct tags requested at 40 s, which get the marker 00:00:45.
 */
package com.solvevia.playerads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.ads.player.AdsPlayerView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** VMAP breaks at start, mid-content with the countdown ring, and at the end. */
public class VmapTest extends AdsTestCase {

	/**
	 * Builds one linear AdBreak whose AdTagURI, wrapped in CDATA, points at tagPath on the server.
	 */
	private String adBreak(String timeOffset, String tagPath) {
		return "<vmap:AdBreak timeOffset=\"" + timeOffset + "\" breakType=\"linear\"><vmap:AdSource>"
				+ "<vmap:AdTagURI templateType=\"vast3\"><![CDATA[" + server.url(tagPath) + "]]></vmap:AdTagURI>"
				+ "</vmap:AdSource></vmap:AdBreak>";
	}

	/** Ticks until the countdown shows at contentSeconds, then checks the ring from 5 down to 0 and the ad after it. */
	private void countdownThenAd(AdsPlayerView view, int contentSeconds) {
		// 600 ticks of 0.1 s bound the wait to 60 s of simulated time, the length of the content.
		for (int i = 0; i < 600 && view.adsBeforeLayout.getVisibility() != View.VISIBLE; i++) {
			tick(0.1);
		}
		// The key matches within the second before contentSeconds + 1; Robolectric also runs the 300 ms slide-in on the clock
		int position = activity.contentPlayer.getCurrentPosition();
		// For the 30 s break the caller passes 25, so the ring must appear about 5 s before the
		// break, within a 1.5 s window.
		assertTrue(position + " ms", position >= contentSeconds * 1000 && position < contentSeconds * 1000 + 1500);
		assertTrue(events().contains("adbreakready"));
		// The ring reads 5, 4, and so on down to 0, one step per second. One more tick then hides
		// it, and the ad plays while the content is paused.
		for (int seconds = 5; seconds >= 0; seconds--) {
			assertEquals(View.VISIBLE, view.adsBeforeLayout.getVisibility());
			assertEquals(seconds, view.timeBeforeProgress.mProgress);
			tick(1);
		}
		tick(1);
		assertEquals(View.GONE, view.adsBeforeLayout.getVisibility());
		assertTrue(view.videoView.isPlaying());
		assertFalse(activity.contentPlayer.isPlaying());
	}

	@Test public void playsStartMidAndEndBreaks() throws Exception {
		server.tags.put("/vmap.xml", "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">"
				+ adBreak("start", "/pre.xml") + adBreak("00:00:30", "/mid.xml") + adBreak("end", "/post.xml") + "</vmap:VMAP>");
		server.tags.put("/pre.xml", AdServer.vast(server.ad("pre", null)));
		server.tags.put("/mid.xml", AdServer.vast(server.ad("mid", null)));
		server.tags.put("/post.xml", AdServer.vast(server.ad("post", null)));
		start("/vmap.xml", "pre", "mid", "post");
		AdsPlayerView view = activity.adsManager.adsView;
		// The markers follow the order of the VMAP's breaks.
		assertEquals(List.of("start", "00:00:30", "end"), activity.adsManager.getMarkerShowAds());

		assertEquals("Title pre", view.titleText.getText().toString());
		tick(AD_MS / 1000 + 1);
		assertTrue(events().contains("contentresumerequested"));
		assertTrue(activity.contentPlayer.isPlaying());

		// The mid-roll at 00:00:30 shows its countdown from 25 s.
		countdownThenAd(view, 25);
		assertEquals("mid", activity.adsManager.getAdsId());
		// Clears the log so that contentresumerequested is checked for the mid-roll alone, not
		// matched by the pre-roll's.
		ShadowLog.clear();
		tick(AD_MS / 1000 + 1);
		assertTrue(events().contains("contentresumerequested"));
		assertTrue(activity.contentPlayer.isPlaying());

		// Waits up to 40 s for the content to reach its end and the post-roll to start.
		for (int i = 0; i < 40 && !view.titleText.getText().toString().equals("Title post"); i++) {
			tick(1);
		}
		assertEquals("Title post", view.titleText.getText().toString());
		assertEquals(CONTENT_MS, activity.contentPlayer.getCurrentPosition());
		tick(AD_MS / 1000 + 1);
		assertTrue(events().contains("alladscompleted"));
		assertEquals(List.of("start", "00:00:30", "end"), activity.adsManager.getListAdsShowed());
	}

	@Test public void playsAMidRollWhoseSecondWasSeekedPast() throws Exception {
		server.tags.put("/vmap.xml", "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">"
				+ adBreak("00:00:30", "/mid.xml") + "</vmap:VMAP>");
		server.tags.put("/mid.xml", AdServer.vast(server.ad("mid", null)));
		start("/vmap.xml", "mid");
		// Seeks to 40 s, past the 30 s break; the countdown must still appear, now at 40 s.
		activity.seekTo(40_000);
		tick(1);
		activity.resume();

		countdownThenAd(activity.adsManager.adsView, 40);
		assertEquals("mid", activity.adsManager.getAdsId());
	}

	/** Plays content for 40 s, then requests a direct VAST tag of these ads. */
	private void requestAt40Seconds(String vast) throws InterruptedException {
		// No tag at first, so the content plays from 0 up to 40 s before the direct VAST tag is
		// requested.
		start(null);
		activity.resume();
		tick(40);
		server.tags.put("/vast.xml", vast);
		// Registered here because start(null) registered no ad media.
		media("/media/a1.mp4", AD_MS);
		activity.adsManager.setUrlRequest(server.url("/vast.xml"));
		activity.adsManager.requestAds();
		awaitRequest();
	}

	@Test public void directVastRequestedMidContentPlaysAfterTheCountdown() throws Exception {
		requestAt40Seconds(AdServer.vast(server.ad("a1", null)));

		// Requested at 40 s, the break is marked 00:00:45, 5 s ahead, which leaves room for the
		// countdown.
		assertEquals(List.of("00:00:45"), activity.adsManager.getMarkerShowAds());
		countdownThenAd(activity.adsManager.adsView, 40);
		assertEquals("00:00:45", activity.adsManager.getType());
	}

	@Test public void directVastWithoutMediaMidContentEndsItsBreakOnceContentPlays() throws Exception {
		// The regex removes the whole MediaFiles block; this works because the markup has no line
		// breaks. The break must end with alladscompleted once content plays again.
		requestAt40Seconds(AdServer.vast(server.ad("a1", null).replaceFirst("<MediaFiles>.*</MediaFiles>", "")));
		tick(10);
		activity.resume();
		tick(10);

		assertTrue(events().contains("alladscompleted"));
		assertTrue(activity.contentPlayer.isPlaying());
	}
}
