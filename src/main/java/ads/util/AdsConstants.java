package ads.util;

/**
 * Shared ad defaults. The skip offset is static and not final.
 */
public class AdsConstants {

	/** Seconds before an ad can be skipped; showAd replaces it with the ad's own skipoffset. */
	public static long defaultSkipOffset = 6;

}
