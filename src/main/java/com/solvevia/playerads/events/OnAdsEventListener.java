/*
 * Callback through which the ads player hands each AdsEvent to the app.
 */
package com.solvevia.playerads.events;

public interface OnAdsEventListener {
	void onAdsEventListener(AdsEvent event);
}
