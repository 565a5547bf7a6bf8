package com.solvevia.playerads.events;

import com.solvevia.playerads.models.AdsModel;

/** What the ads player reports to the app: the event's type and the ad it concerns, if any. */
public interface AdsEvent {
	AdsModel getAds();
	AdsEventType getType();

	/**
	 * AdsModel matches VAST Tracking event names to these constants with valueOf. Renaming a
	 * constant stops its URLs being read.
	 */
	enum AdsEventType {
		managerError, linkRequestEmpty, gotAds, noAdsToShow, adbreakready, adbuffering, loaded,
		contentpauserequested, contentresumerequested, alladscompleted, creativeView, start, adprogress,
		firstQuartile, midpoint, thirdQuartile, complete, skipped, playError, clicked, mute, unmute, pause,
		resume
	}
}
