/*
 * Data holder whose toString flattens both URL lists through joinUrls.
 */
package ads.vast.model;

import java.util.List;

/** Click-through URL together with the click tracking and custom click URLs. */
public class VideoClicks {
	
	public String clickThrough;
	/**
	 * Either list may be null; joinUrls and toString handle that.
	 */
	public List<String> clickTracking;
	public List <String> customClick;

	public VideoClicks() {
	}
	
	public String getClickThrough() {
		return clickThrough;
	}
	
	@Override
	public String toString() {
		return "VideoClicks [clickThrough=" + clickThrough +
			", clickTracking=[" + joinUrls(clickTracking) + "]" +
			", customClick=[" + joinUrls(customClick) + "]" + 
			" ]";
	}

	/**
	 * Concatenates the entries with no separator, so [a, b] becomes "ab"; a null list yields an
	 * empty string.
	 */
	public final String joinUrls (List<String> urls) {
		StringBuffer buff = new StringBuffer();
		if (urls == null) {
			return "";
		}
		for (int i = 0; i < urls.size(); i++ ) {
			buff.append(urls.get(i).toString());
		}
		return buff.toString();		
	}
}
