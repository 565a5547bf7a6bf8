/*
 * Plain mutable holder for one media file's URL value and attributes, with a toString for
 * debugging.
 */
package ads.vast.model;

import java.math.BigInteger;

public class MediaFile {
	public String		value;
	public String		id;
	public String		delivery;
	public String		type;
	/**
	 * The BigInteger and Boolean fields stay null when never set, while width and height default
	 * to zero.
	 */
	public BigInteger	bitrate;
	public int			width;
	public int			height;
	public Boolean		scalable;
	public Boolean		maintainAspectRatio;
	public String		apiFramework;
	
	@Override
	public String toString() {
		return "MediaFile [value=" + value + ", id=" + id + ", delivery=" + delivery
				+ ", type=" + type + ", bitrate=" + bitrate + ", width=" + width
				+ ", height=" + height + ", scalable=" + scalable + ", maintainAspectRatio="
				+ maintainAspectRatio + ", apiFramework=" + apiFramework + "]";
	}
}
