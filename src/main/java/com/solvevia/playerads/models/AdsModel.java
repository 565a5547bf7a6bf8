/*
 * Wraps one VAST Ad element from a parsed DOM document and reads its first Linear creative on
 * demand: media files, click URLs, tracking URLs keyed by event type, skip offset and duration.
 * Every getter searches the DOM at call time through the elements, texts and firstText helpers, so
 * the model keeps no parsed copies. When there is no Ad or no Linear, the list getters return
 * empty lists and firstText returns null. timeOffset and currentUrlVideo are plain fields that
 * callers set.
 */
package com.solvevia.playerads.models;

import ads.util.XmlTools;
import ads.vast.model.MediaFile;
import ads.vast.model.VideoClicks;

import com.solvevia.playerads.events.AdsEvent.AdsEventType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** One VAST Ad: its media files, clicks, tracking URLs and the break offset it plays at. */
public class AdsModel {

	private final Element ad;
	private String timeOffset;
	private String currentUrlVideo;

	/** Reads the document's first Ad; a document without one (VMAP, or none at all) gives an empty model. */
	public AdsModel(Document document) {
		// getElementsByTagName searches every descendant, so item(0) is the first Ad in document
		// order; it is null when there is none, which leaves ad null.
		this(document == null ? null : (Element) document.getElementsByTagName("Ad").item(0));
	}

	private AdsModel(Element ad) {
		this.ad = ad;
	}

	/** A model for each Ad of the document, in document order. */
	public List<AdsModel> getAllVASTModels() {
		List<AdsModel> models = new CopyOnWriteArrayList<>();
		if (ad != null) {
			// This goes back to the owner document, so the list holds every Ad of the document,
			// including the one this model wraps.
			NodeList ads = ad.getOwnerDocument().getElementsByTagName("Ad");
			for (int i = 0; i < ads.getLength(); i++) {
				models.add(new AdsModel((Element) ads.item(i)));
			}
		}
		return models;
	}

	public List<MediaFile> getMediaFiles() {
		List<MediaFile> mediaFiles = new ArrayList<>();
		for (Node node : elements(linear(), "MediaFile")) {
			MediaFile mediaFile = new MediaFile();
			mediaFile.value = XmlTools.getFirstText(node);
			mediaFile.id = XmlTools.getAttribute(node, "id");
			mediaFile.delivery = XmlTools.getAttribute(node, "delivery");
			mediaFile.type = XmlTools.getAttribute(node, "type");
			String bitrate = XmlTools.getAttribute(node, "bitrate");
			// An empty bitrate gives null. Any other value must be a whole number, or the
			// BigInteger constructor throws NumberFormatException.
			mediaFile.bitrate = bitrate.isEmpty() ? null : new BigInteger(bitrate);
			mediaFile.width = toInt(XmlTools.getAttribute(node, "width"));
			mediaFile.height = toInt(XmlTools.getAttribute(node, "height"));
			mediaFile.scalable = toBoolean(XmlTools.getAttribute(node, "scalable"));
			mediaFile.maintainAspectRatio = toBoolean(XmlTools.getAttribute(node, "maintainAspectRatio"));
			mediaFile.apiFramework = XmlTools.getAttribute(node, "apiFramework");
			mediaFiles.add(mediaFile);
		}
		return mediaFiles;
	}

	public VideoClicks getVideoClicks() {
		Element linear = linear();
		VideoClicks videoClicks = new VideoClicks();
		videoClicks.clickThrough = firstText(linear, "ClickThrough");
		videoClicks.clickTracking = texts(linear, "ClickTracking");
		videoClicks.customClick = texts(linear, "CustomClick");
		return videoClicks;
	}

	/** The Linear's Tracking URLs under the event each names (VAST's "skip" as skipped), ClickTracking as clicked. */
	public Map<AdsEventType, List<String>> getTrackingUrls() {
		Element linear = linear();
		Map<AdsEventType, List<String>> trackingUrls = new EnumMap<>(AdsEventType.class);
		for (Node node : elements(linear, "Tracking")) {
			String event = XmlTools.getAttribute(node, "event");
			try {
				// "skip" maps to skipped. Any other name must match an AdsEventType constant
				// exactly, case included: "firstQuartile" is kept, but "FirstQuartile" makes
				// valueOf throw and the catch drops it.
				AdsEventType type = event.equals("skip") ? AdsEventType.skipped : AdsEventType.valueOf(event);
				// Several Tracking elements for the same event gather in one list, in document
				// order.
				trackingUrls.computeIfAbsent(type, key -> new ArrayList<>()).add(XmlTools.getFirstText(node));
			} catch (IllegalArgumentException e) {
				// an event this player never sends
			}
		}
		// put replaces any clicked list built from Tracking elements with the ClickTracking URLs.
		List<String> clickTracking = texts(linear, "ClickTracking");
		if (!clickTracking.isEmpty()) {
			trackingUrls.put(AdsEventType.clicked, clickTracking);
		}
		return trackingUrls;
	}

	public String getSkipOffset() {
		return XmlTools.getAttribute(linear(), "skipoffset");
	}

	public String getDuration() {
		return firstText(linear(), "Duration");
	}

	public String getAdsTitles() {
		return firstText(ad, "AdTitle");
	}

	public String getIdAds() {
		return XmlTools.getAttribute(ad, "id");
	}

	public String getTimeOffset() {
		return timeOffset;
	}

	public void setTimeOffset(String timeOffset) {
		this.timeOffset = timeOffset;
	}

	public void setCurrentUrlVideo(String currentUrlVideo) {
		this.currentUrlVideo = currentUrlVideo;
	}

	/**
	 * The first Linear anywhere under the Ad; null when ad is null or has no Linear.
	 */
	private Element linear() {
		List<Node> linears = elements(ad, "Linear");
		return linears.isEmpty() ? null : (Element) linears.get(0);
	}

	/**
	 * A null parent gives an empty list. This is how a missing Ad or Linear falls through every
	 * getter without a null check.
	 */
	private static List<Node> elements(Element parent, String tag) {
		List<Node> nodes = new ArrayList<>();
		if (parent != null) {
			NodeList list = parent.getElementsByTagName(tag);
			for (int i = 0; i < list.getLength(); i++) {
				nodes.add(list.item(i));
			}
		}
		return nodes;
	}

	private static List<String> texts(Element parent, String tag) {
		List<String> texts = new ArrayList<>();
		for (Node node : elements(parent, tag)) {
			texts.add(XmlTools.getFirstText(node));
		}
		return texts;
	}

	/**
	 * null when no element has that tag.
	 */
	private static String firstText(Element parent, String tag) {
		List<String> texts = texts(parent, tag);
		return texts.isEmpty() ? null : texts.get(0);
	}

	/**
	 * Empty gives 0; anything else goes to parseInt, which throws on text that is not a number.
	 */
	private static int toInt(String value) {
		return value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	/**
	 * Empty gives null, meaning the attribute is absent. Boolean.valueOf is true only for "true",
	 * in any case, and false for anything else.
	 */
	private static Boolean toBoolean(String value) {
		return value.isEmpty() ? null : Boolean.valueOf(value);
	}
}
