package com.solvevia.playerads.example;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.solvevia.playerads.events.AdsEvent;
import com.solvevia.playerads.events.IPlayer;
import com.solvevia.playerads.events.OnAdsEventListener;
import com.solvevia.playerads.manager.SHAdsManager;

import java.io.IOException;

/**
 * The example: an app screen whose content plays in a MediaPlayer, with the ads library over it.
 * The Intent gives the content URL and the ad tag URL.
 */
public class PlayerActivity extends Activity implements IPlayer, OnAdsEventListener {
	public static final String TAG = "PlayerActivity";
	public static final String EXTRA_CONTENT_URL = "contentUrl";
	public static final String EXTRA_AD_TAG_URL = "adTagUrl";

	/**
	 * Created with the Activity and never replaced.
	 */
	public final MediaPlayer contentPlayer = new MediaPlayer();
	public FrameLayout adsContainer;
	public SHAdsManager adsManager;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adsContainer = new FrameLayout(this);
		setContentView(adsContainer);
		try {
			contentPlayer.setDataSource(getIntent().getStringExtra(EXTRA_CONTENT_URL));
			// prepare blocks until the player is ready. On failure the error is logged, and ads
			// are still requested.
			contentPlayer.prepare();
		} catch (IOException e) {
			Log.e(TAG, "content cannot play", e);
		}
		// The Activity is passed for every argument. It implements IPlayer and OnAdsEventListener.
		adsManager = new SHAdsManager(this, this, this);
		adsManager.setUrlRequest(getIntent().getStringExtra(EXTRA_AD_TAG_URL));
		adsManager.requestAds();
	}

	@Override public void onAdsEventListener(AdsEvent event) {
		// Tests read these lines, in order, as the event history.
		Log.d(TAG, event.getType().name());
		// Content restarts only when the library asks for it.
		if (event.getType() == AdsEvent.AdsEventType.contentresumerequested) {
			resume();
		}
	}

	@Override public FrameLayout getAdsContainer() {
		return adsContainer;
	}

	@Override public int getDurationPlayer() {
		return contentPlayer.getDuration();
	}

	@Override public int getCurentTime() {
		return contentPlayer.getCurrentPosition();
	}

	// The ads library may call these from its request thread; content resumes after a seek it asked for.
	@Override public void pause() {
		// Runs on the UI thread. pause is called only while playing, because MediaPlayer rejects
		// pause in some other states.
		runOnUiThread(() -> {
			if (contentPlayer.isPlaying()) {
				contentPlayer.pause();
			}
		});
	}

	@Override public void resume() {
		// Always posted, even from the main thread, so it runs after work already queued there.
		new Handler(Looper.getMainLooper()).post(contentPlayer::start);
	}

	@Override public void seekTo(int msec) {
		// Runs on the calling thread, unlike pause and resume.
		contentPlayer.seekTo(msec);
	}

	@Override public boolean isPlaying() {
		return contentPlayer.isPlaying();
	}
}
