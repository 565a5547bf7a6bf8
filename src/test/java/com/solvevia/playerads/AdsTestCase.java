package com.solvevia.playerads;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;

import com.solvevia.playerads.example.PlayerActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Runs the example Activity against ad tags and media served from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdsTestCase {
	public static final int CONTENT_MS = 60_000;
	/**
	 * The lengths the shadow player reports. AD_MS matches the tags' 00:00:10 Duration.
	 */
	public static final int AD_MS = 10_000;

	protected AdServer server;
	protected PlayerActivity activity;

	@Before public void startServer() throws IOException {
		server = new AdServer();
		// Animators end at once, so that idling the looper does not run their frames on and on
		ValueAnimator.setDurationScale(0f);
		media("/content.mp4", CONTENT_MS);
	}

	@After public void stopServer() {
		server.stop();
	}

	protected void media(String path, int durationMs) {
		// The shadow player plays exactly this URL for durationMs, with a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url(path)), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	/** Serves the ads' media, then starts the example with the tag at tagPath (null: no tag). */
	protected PlayerActivity start(String tagPath, String... adIds) throws InterruptedException {
		// Registered before the Activity starts, because the request is made during onCreate.
		for (String id : adIds) {
			media("/media/" + id + ".mp4", AD_MS);
		}
		Intent intent = new Intent()
				.putExtra(PlayerActivity.EXTRA_CONTENT_URL, server.url("/content.mp4"))
				.putExtra(PlayerActivity.EXTRA_AD_TAG_URL, tagPath == null ? null : server.url(tagPath));
		activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		awaitRequest();
		return activity;
	}

	/** Waits for the ad request's thread, then runs what it posted. */
	protected void awaitRequest() throws InterruptedException {
		Thread thread = activity.adsManager.adsView.requestThread;
		if (thread != null) {
			// The wait is bounded, so a stuck request fails the test instead of hanging it. A null
			// thread is skipped.
			thread.join(10_000);
		}
		// Runs what the request posted to the main looper. Without it, no event reaches the
		// listener.
		shadowOf(getMainLooper()).idle();
	}

	protected void tick(double seconds) {
		// Advances the looper's fake clock by exactly this much. For example, 0.1 gives 100 ms.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** The ads events the example has heard so far, in order. */
	protected List<String> events() {
		// Every Log line under TAG counts, including the Activity's "content cannot play" error.
		return ShadowLog.getLogsForTag(PlayerActivity.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
	}
}
