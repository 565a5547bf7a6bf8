/*
 * Drives one AdsPlayerView laid over the host player's ad container. If loading the native
 * APIRequest library fails, the constructor reports a ManagerErrorEvent and returns with no view,
 * so most later calls do nothing. requestAds uses the URL from setUrlRequest, pauses the host
 * player and starts a background request thread. Queries read the view's current ad at
 * currentAdIndex, falling back to empty strings, zero or false.
 */
package com.solvevia.playerads.manager;

import app.ads.player.AdsPlayerView;
import app.ads.player.AdsShowComparator;
import app.ads.player.ManagerErrorEvent;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.solvevia.playerads.events.AdsEvent;
import com.solvevia.playerads.events.IPlayer;
import com.solvevia.playerads.events.OnAdsEventListener;
import com.solvevia.playerads.models.AdsModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SHAdsManager implements ISHAdsManager{
	public String					urlRequest;
	public AdsPlayerView			adsView;
	public OnAdsEventListener		listener		= null;
	public IPlayer				    player;
	public FrameLayout 	        adsContainer;
	public Context         			context;

	public SHAdsManager(Context context, IPlayer player, OnAdsEventListener listener) {
		// UnsatisfiedLinkError is an Error, not an Exception, so it gets its own catch.
		try {
			System.loadLibrary("APIRequest");
		} catch (Exception e) {
			if (listener != null){
				listener.onAdsEventListener(new ManagerErrorEvent(this));
			}
			return;
		} catch (UnsatisfiedLinkError e) {
			if (listener != null){
				listener.onAdsEventListener(new ManagerErrorEvent(this));
			}
			return;
		}

		if (player != null) {
			this.adsContainer = player.getAdsContainer();
		}
		this.player = player;
		this.context = context;
		urlRequest = "";
		// adsView is still null here, so only the field is set; the new view gets the listener
		// below.
		this.setOnAdsEventListener(listener);

		// No container means no view, leaving the ad controls inert.
		if (adsContainer != null && adsView == null) {
			adsView = new AdsPlayerView(this.context);
			adsView.player = this.player;
			adsView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
			adsContainer.addView(adsView);
			if (listener != null) {
				adsView.setAdsEventListener(listener);
			}
		}
	}

	@Override
	public void setUrlRequest(String url) {
		urlRequest = url;
	}

	@Override
	public void requestAds() {
		// Defaults to resetting the view first.
		requestAds(true);
	}
	
	@Override
	public void requestAds(boolean reset) {
		// A null or empty URL sends the listener a linkRequestEmpty event with no ad.
		if (!TextUtils.isEmpty(urlRequest)) {
			if (adsView != null) {
				adsView.adUrl = urlRequest;
				// With reset false the view's earlier state carries into the new request.
				if (reset) {
					adsView.reset();
				}
				adsView.player.pause();
				// Drop pending callbacks before starting a new request
				try {
					// Failures here are ignored so the request still starts.
					adsView.adContainer.removeCallbacks(adsView.checkAdsRunnable);
					adsView.removeCallbacks(adsView.progressRunnable);
				} catch (Exception ex) {
				}
				// Every call creates and starts a new request thread.
				adsView.requestThread = new Thread(adsView.requestAdsTask, "ThreadRequestAds");
				adsView.requestThread.start();
			}
		} else {
			if (listener != null) {
				AdsEvent event = new AdsEvent() {
					@Override
					public AdsModel getAds() {
						return null;
					}
					@Override
					public AdsEventType getType() {
						return AdsEventType.linkRequestEmpty;
					}
				};
				listener.onAdsEventListener(event);
			}
		}
	}
	
	
	@Override
	public void resumeAds() {
		if (adsView != null && adsView.videoView != null) {
			// Reports resume for the current ad before restarting playback.
			adsView.dispatchEvent(adsView.currentAds.get(adsView.currentAdIndex), AdsEvent.AdsEventType.resume);
			adsView.videoView.start();
		}
	}

	@Override
	public void pauseAds() {
		if (adsView != null && adsView.videoView != null) {
			adsView.dispatchEvent(adsView.currentAds.get(adsView.currentAdIndex), AdsEvent.AdsEventType.pause);
			adsView.videoView.pause();
		}
	}

	@Override
	public void skipAllAds(boolean hide) {
		if (adsView != null) {
			// Only stores the flag; no skip happens here.
			adsView.hideMultiAds = hide;
		}
	}

	@Override
	public void skipAds() {
		if (adsView != null) {
			adsView.skipAd();
		}
	}

	@Override
	public void releaseAds() {
		if (adsView != null) {
			// The view stays attached, so ads can be requested again.
			adsView.reset();
		}
	}
	
	@Override
	public List<String> getMarkerShowAds(){
		if (adsView != null){
			return adsView.getSortedOffsets();
		}
		return new CopyOnWriteArrayList<String>();
	}
	@Override
	public List<String> getListAdsShowed(){
		if (adsView != null){
			// Sorts the view's own list in place and returns that list, not a copy.
			Collections.sort(adsView.shownOffsets, new AdsShowComparator(adsView));
			return adsView.shownOffsets;
		}
		return new CopyOnWriteArrayList<String>();
	}
	@Override
	public String getType() {
		// Returns the current ad's time offset; a bad index or any other exception gives an empty
		// string.
		if (adsView != null && adsView.currentAds != null && adsView.currentAds.size() > 0){
			try{
				return adsView.currentAds.get(adsView.currentAdIndex).getTimeOffset();
			}catch (Exception ex){
				return "";
			}
		}
		return "";
	}
	@Override
	public String getDurationAds() {
		if (adsView != null && adsView.currentAds != null && adsView.currentAds.size() > 0){
			try{
				return adsView.currentAds.get(adsView.currentAdIndex).getDuration();
			}catch (Exception ex){
				return "";
			}
		}
		return "";
	}
	@Override
	public int getProgressAds() {
		if (adsView != null){
			return adsView.getCurrentPercent();
		}
		return 0;
	}
	@Override
	public String getAdsId() {
		if (adsView != null && adsView.currentAds != null && adsView.currentAds.size() > 0){
			try{
				return adsView.currentAds.get(adsView.currentAdIndex).getIdAds();
			}catch (Exception ex){
				return "";
			}
		}
		return "";
	}

	@Override
	public float getVolumeAds() {
		// A view without a video view reports volume 1.0; no view reports 0.0.
		if (adsView != null){
			float vol = 1.0f;
			if(adsView.videoView != null) {
				vol = adsView.videoView.getVolume();
			}
			return vol;
		}
		return 0.0f;
	}

	@Override
	public boolean isPlayingAds() {
		if (adsView != null) {
			// Reads the view's adShowing flag, not the video view's state.
			return adsView.adShowing;
		}
		return false;
	}

	public OnAdsEventListener getOnAdsEventListener() {
		return listener;
	}

	@Override
	public void setOnAdsEventListener(OnAdsEventListener listener) {
		// Keeps the view's listener in step with this field when the view exists.
		if (adsView != null) {
			adsView.eventListener = listener;
		}
		this.listener = listener;
	}

	@Override
	public void muteAds(boolean mute){
		if (adsView != null) {
			adsView.setMuted(mute);
		}
		
	}

}
