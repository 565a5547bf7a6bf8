/*
 * Contract for an ad manager: set the request URL, request ads, control playback, muting and
 * skipping, and query the current ad's state, offsets and progress, with events sent to one
 * listener.
 */
package com.solvevia.playerads.manager;

import com.solvevia.playerads.events.OnAdsEventListener;

import java.util.List;

public interface ISHAdsManager {
	void setUrlRequest (String url);
	void requestAds();
	void requestAds(boolean reset);
	void resumeAds();
	void pauseAds();
	void skipAllAds(boolean hide);
	void muteAds(boolean mute);
	void skipAds();
	List<String> getMarkerShowAds();
	List<String> getListAdsShowed();
	void releaseAds();
	String getType();
	String getDurationAds();
	int getProgressAds();
	String getAdsId();
	float getVolumeAds();
	boolean isPlayingAds();
	void setOnAdsEventListener(OnAdsEventListener listener);
	
}
