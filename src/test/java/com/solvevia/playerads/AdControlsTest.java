/*
 * Drives a playing pre-roll through SHAdsManager's public calls and the view's buttons, then
 * checks volume, playback state, logged events and tracking pings on the local AdServer. The
 * @Before starts the example on a two-ad VAST tag, so each test begins with ad a1 playing.
 */
package com.solvevia.playerads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.ads.player.AdsPlayerView;

import com.solvevia.playerads.manager.SHAdsManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** On a playing pre-roll ad: mute, pause, resume, learn more, state and release. */
public class AdControlsTest extends AdsTestCase {
	private SHAdsManager manager;
	private AdsPlayerView view;

	@Before public void startAd() throws Exception {
		// Both ads have no skipoffset, so the default skip delay applies.
		server.tags.put("/vast.xml", AdServer.vast(server.ad("a1", null), server.ad("a2", null)));
		start("/vast.xml", "a1", "a2");
		manager = activity.adsManager;
		view = manager.adsView;
	}

	@Test public void muteButtonMuteAdsPauseAndResume() {
		manager.muteAds(true);
		assertEquals(0f, manager.getVolumeAds(), 0f);
		manager.muteAds(false);
		assertEquals(1f, manager.getVolumeAds(), 0f);
		// The mute image toggles: the first click mutes and the second unmutes, and the volume
		// changes as it does with muteAds.
		view.muteImage.performClick();
		assertEquals(0f, manager.getVolumeAds(), 0f);
		view.muteImage.performClick();
		assertEquals(1f, manager.getVolumeAds(), 0f);
		// Four toggles, two from calls and two from clicks; other events may fall between them.
		PrerollTest.assertInOrder(events(), "mute", "unmute", "mute", "unmute");

		manager.pauseAds();
		assertFalse(view.videoView.isPlaying());
		manager.resumeAds();
		assertTrue(view.videoView.isPlaying());
		PrerollTest.assertInOrder(events(), "pause", "resume");
		// These pings come from the pause and resume Tracking URLs that AdServer.ad writes for a1.
		assertTrue(server.pings.contains("/track/a1/pause"));
		assertTrue(server.pings.contains("/track/a1/resume"));
	}

	@Test public void learnMoreOpensTheClickThrough() {
		view.learnMoreText.performClick();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/a1", intent.getDataString());
		assertTrue(events().contains("clicked"));
		assertTrue(server.pings.contains("/track/a1/click"));
	}

	@Test public void stateOfThePlayingAd() {
		// Five seconds into a 10 s ad, progress falls between 50 and 60 percent, and the skip
		// label reads 6 minus 5 elapsed, which is 1.
		tick(5);
		assertEquals("start", manager.getType());
		assertEquals("00:00:10", manager.getDurationAds());
		assertEquals("a1", manager.getAdsId());
		assertTrue(manager.getProgressAds() >= 50 && manager.getProgressAds() < 60);
		assertEquals(1f, manager.getVolumeAds(), 0f);
		assertTrue(manager.isPlayingAds());
		// The list holds break offsets, not ad ids.
		assertEquals(List.of("start"), manager.getListAdsShowed());
		assertEquals("without a skipoffset, 6 s", "You can skip after 1", view.skipText.getText().toString());
	}

	@Test public void releaseClearsTheBreakAndANewRequestPlaysAfresh() throws Exception {
		manager.releaseAds();
		assertEquals(View.GONE, view.adContainer.getVisibility());
		assertEquals(View.GONE, view.titleText.getVisibility());
		assertTrue(manager.getMarkerShowAds().isEmpty());
		assertTrue(manager.getListAdsShowed().isEmpty());
		assertFalse(manager.isPlayingAds());

		// After release, requesting the same tag again must start over at the first ad, not
		// continue the earlier break.
		manager.requestAds();
		awaitRequest();
		assertEquals("Title a1", view.titleText.getText().toString());
		assertEquals("1 of 2 Ads", view.numberOfAdsText.getText().toString());
		assertTrue(view.videoView.isPlaying());
	}
}
