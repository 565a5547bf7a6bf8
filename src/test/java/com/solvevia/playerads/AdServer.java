/*
 * A test HTTP server on a free loopback port, built on the JDK's com.sun.net.httpserver. A GET
 * receives the body stored in tags for its path, or 404. A POST is recorded in pings and answered
 * 200 even when no tag exists. ad and vast build VAST markup whose URLs point back at this server.
 */
package com.solvevia.playerads;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Serves ad tags on 127.0.0.1 and records the paths that tracking pings POST to. */
public class AdServer {
	public final Map<String, String> tags = new ConcurrentHashMap<>();
	public final List<String> pings = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public AdServer() throws IOException {
		// Port 0 lets the system pick a free port; url reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Only POSTs count as pings, so fetching tags or media never shows up in pings.
			boolean ping = exchange.getRequestMethod().equals("POST");
			if (ping) {
				pings.add(path);
			}
			String tag = tags.get(path);
			byte[] body = tag == null ? new byte[0] : tag.getBytes(StandardCharsets.UTF_8);
			// A length of -1 means no body. A tag stored as "" therefore answers 200 with nothing
			// in it, while an unknown GET path answers 404.
			exchange.sendResponseHeaders(tag == null && !ping ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** A VAST Ad whose Linear pings /track/{id}/{event} for loaded, pause, resume and skip. */
	public String ad(String id, String skipOffset) {
		StringBuilder tracking = new StringBuilder();
		// Only these four events get Tracking URLs; the click ping comes from ClickTracking
		// instead.
		for (String event : new String[] {"loaded", "pause", "resume", "skip"}) {
			tracking.append("<Tracking event=\"").append(event).append("\">")
					.append(url("/track/" + id + "/" + event)).append("</Tracking>");
		}
		// A null skipOffset leaves out the attribute. The Duration of 10 s matches
		// AdsTestCase.AD_MS, and the test must register /media/{id}.mp4 with ShadowMediaPlayer
		// before it can play.
		return "<Ad id=\"" + id + "\"><InLine><AdTitle>Title " + id + "</AdTitle><Creatives><Creative>"
				+ "<Linear" + (skipOffset == null ? "" : " skipoffset=\"" + skipOffset + "\"") + ">"
				+ "<Duration>00:00:10</Duration><TrackingEvents>" + tracking + "</TrackingEvents>"
				+ "<VideoClicks><ClickThrough>https://example.com/" + id + "</ClickThrough>"
				+ "<ClickTracking>" + url("/track/" + id + "/click") + "</ClickTracking></VideoClicks>"
				+ "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
				+ url("/media/" + id + ".mp4") + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad>";
	}

	/**
	 * Joins the ads in argument order; with no arguments it gives a VAST element holding no Ad.
	 */
	public static String vast(String... ads) {
		return "<VAST version=\"3.0\">" + String.join("", ads) + "</VAST>";
	}
}
