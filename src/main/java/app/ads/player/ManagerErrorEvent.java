package app.ads.player;

import com.solvevia.playerads.events.AdsEvent;
import com.solvevia.playerads.manager.SHAdsManager;
import com.solvevia.playerads.models.AdsModel;

/** Sent when the manager cannot load its native library, so no ads can be requested. */
public class ManagerErrorEvent implements AdsEvent {
	public final SHAdsManager manager;

	public ManagerErrorEvent(SHAdsManager manager) {
		this.manager = manager;
	}

	@Override public AdsModel getAds() {
		// No ad concerns this event, so listeners must expect null from getAds here.
		return null;
	}

	@Override public AdsEventType getType() {
		return AdsEventType.managerError;
	}
}
