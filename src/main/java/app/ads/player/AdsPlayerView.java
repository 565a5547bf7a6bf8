/*
 * Plays video ads over a host player reached through IPlayer. requestAdsTask fetches ad XML from
 * adUrl, and parseVastXml groups the parsed ads into adsByOffset, keyed by "start", "end" or a
 * formatted time. It then posts checkAdsRunnable, which makes checkAds poll once a second and
 * match the host position to a break. Mid-rolls get a countdown with a preloaded first ad; other
 * breaks go straight to showAd. The video callbacks drive updateProgress for quartile and skip
 * state, and onCompletion, skipAd and onError go through advanceAd, which moves to the next ad or
 * ends the break. dispatchEvent tells the listener and posts the first tracking URL for each
 * event.
 */
package app.ads.player;

import ads.vast.model.MediaFile;
import ads.vast.model.SerializableDocument;
import ads.util.AdsConstants;
import ads.util.AdsUtils;
import ads.vast.model.Logger;
import ads.util.XmlTools;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.solvevia.playerads.customviews.CircularProgressBar;
import com.solvevia.playerads.events.AdsEvent;
import com.solvevia.playerads.events.IPlayer;
import com.solvevia.playerads.events.OnAdsEventListener;
import com.solvevia.playerads.models.AdsModel;
import com.solvevia.playerads.natives.APIRequest;
import com.ynsuper.parservast.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdsPlayerView extends RelativeLayout implements OnPreparedListener, OnCompletionListener, OnErrorListener {

	public static final String TAG = "AdsPlayerView";

	public FrameLayout adContainer;
	public TextView numberOfAdsText, skipText, learnMoreText, titleText;
	public LinearLayout adsBeforeLayout;
	public ProgressBar loadingProgress, currentProgress;
	public CircularProgressBar timeBeforeProgress;
	public ImageView muteImage;
	public VideoView videoView;
	public Runnable progressRunnable, checkAdsRunnable;
	/**
	 * Index into currentAds of the ad being shown. A skip with hideMultiAds pushes it to the list
	 * size.
	 */
	public int currentAdIndex;
	/**
	 * prepared is set by onPrepared and cleared before a countdown preload. inAdsBefore is true
	 * while a mid-roll countdown runs, and it stops onPrepared from starting playback.
	 */
	public boolean prepared, inAdsBefore, muted = false;
	/**
	 * Level restored on unmute. attachVideoListeners captures it from the video view, with 0.5
	 * used when the view reports zero or less.
	 */
	public float volume;
	/**
	 * Keys are "start", "end" or time strings; each value holds one break's ads in order.
	 */
	public Map<String, List<AdsModel>> adsByOffset = new ConcurrentHashMap<>();
	public OnAdsEventListener eventListener;
	/**
	 * The four quartile flags make each progress event fire once per ad; advanceAd clears them
	 * before the next ad.
	 */
	public boolean startSent, firstQuartileSent, midpointSent, thirdQuartileSent, adShowing, checking = false,
			requestingAds;
	/**
	 * checkAds replaces this with the map's own list for a matched break, so clearing it in
	 * advanceAd also empties that map entry. A "start" or "end" lookup can set it to null.
	 */
	public List<AdsModel> currentAds = new CopyOnWriteArrayList<AdsModel>();
	/**
	 * Offset of the break being counted down, marked as shown when the countdown ends.
	 */
	public String currentOffset = "";
	public String adUrl, skipPrefix;
	public IPlayer player;
	/**
	 * Offsets whose break has started. Polling stops once its size reaches the number of map keys.
	 */
	public List<String> shownOffsets = new ArrayList<>();
	public Thread requestThread;

	/**
	 * Seconds left before the ad can be skipped; updateProgress recomputes it every tick.
	 */
	public long skipOffset = AdsConstants.defaultSkipOffset;
	public int countdown = 5; // seconds left in the countdown before an upcoming ad break
	public boolean directVast;
	public boolean hideMultiAds = true;

	public AdsPlayerView(Context context) {
		super(context, null, 0);
		RelativeLayout.inflate(getContext(), R.layout.video_player_vast, this);
		loadingProgress = findViewById(R.id.prgress_loading_ads);
		muteImage = findViewById(R.id.image_mute);
		numberOfAdsText = findViewById(R.id.text_number_of_ads);
		titleText = findViewById(R.id.text_ads_title);
		timeBeforeProgress = findViewById(R.id.progress_time_before);
		learnMoreText = findViewById(R.id.text_learn_more);
		adContainer = findViewById(R.id.view_container_ads);
		adsBeforeLayout = findViewById(R.id.linear_progress_show_ads_before);
		skipText = findViewById(R.id.text_skip_ads);
		currentProgress = findViewById(R.id.progress_current_position);

		skipPrefix = getResources().getString(R.string.string_can_skip_after);
		setupViews();
		dispatchEvent(null, AdsEvent.AdsEventType.creativeView);

	}

	/**
	 * Sizes the progress bar in percent (0 to 100) and the countdown ring to 5, matching the
	 * starting countdown value. It also wires the buttons and builds the two runnables that reset
	 * and checkAds post and remove.
	 */
	public final void setupViews() {
		loadingProgress.getIndeterminateDrawable()
				.setColorFilter(getResources().getColor(R.color.color_progress_ads), PorterDuff.Mode.SRC_IN);

		currentProgress.setMax(100);
		currentProgress.setProgress(0);
		timeBeforeProgress.setMaxProgress(5);
		timeBeforeProgress.setTextColor(Color.WHITE);
		timeBeforeProgress.setProgress(5);
		learnMoreText.setOnClickListener(view -> {
			// Any failure, such as an empty ad list or an index past its end, is caught, so the
			// click does nothing.
			try {
				AdsModel adsModel = currentAds.get(currentAdIndex);
				if (!TextUtils.isEmpty(adsModel.getVideoClicks().getClickThrough())) {
					Intent adsUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adsModel.getVideoClicks().getClickThrough()));
					getContext().startActivity(adsUrlIntent);
					dispatchEvent(currentAds.get(currentAdIndex), AdsEvent.AdsEventType.clicked);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		});
		skipText.setOnClickListener(v -> skipAd());
		muteImage.setOnClickListener(view -> {
			// Muting is ignored until the ad video has prepared, so the stored volume is not
			// applied to an unloaded view.
			if ((videoView != null) && prepared) {
				if (!muted) {
					muteImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_mute));
					videoView.setVolume(0.0f);
					dispatchEvent(null, AdsEvent.AdsEventType.mute);
				} else {
					muteImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_unmute));
					videoView.setVolume(volume);
					dispatchEvent(null, AdsEvent.AdsEventType.unmute);
				}
				muted = !muted;
			}
		});
		progressRunnable = () -> updateProgress();
		checkAdsRunnable = () -> checkAds();
	}

	public void reset() {
		// If the thread was never created or cannot be stopped, the exception is printed and reset
		// carries on.
		try {
			requestThread.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestingAds = false;
		// checkAdsRunnable is posted on adContainer and progressRunnable on this view, so each
		// must be removed from the view it was posted on.
		adContainer.removeCallbacks(checkAdsRunnable);
		removeCallbacks(progressRunnable);
		shownOffsets.clear();
		adsByOffset.clear();
		if (null != currentAds) {
			currentAds.clear();
		}

		adShowing = false;
		checking = false;
		currentAdIndex = 0;
		currentOffset = "";
		countdown = 5;
		if (null != videoView) {
			try {
				adContainer.removeView(videoView);
				adContainer.removeAllViews();
				videoView = null;
			} catch (Exception e) {}
		}
		directVast = false;
		prepared = false;
		inAdsBefore = false;
		// showAd overwrites AdsConstants.defaultSkipOffset with each ad's value, so this takes the
		// last parsed skip time.
		skipOffset = AdsConstants.defaultSkipOffset;
		setControlsVisibility(View.GONE);
	}

	public Runnable requestAdsTask = new Runnable() {

		@Override public void run() {
			// The flag keeps a second run from requesting while one is in progress; it is cleared
			// at the end of every path.
			if (requestingAds) {
				return;
			}
			requestingAds = true;

			if (!TextUtils.isEmpty(adUrl)) {
				String adTagXML = APIRequest.getRequest(adUrl);
				if (!TextUtils.isEmpty(adTagXML)) {
					Logger.log(TAG, "runableRequestAds xml ");
					// Parsing also posts the first checkAds, so polling begins only after a
					// non-empty response.
					parseVastXml(adTagXML);
					try {
						dispatchEvent(null, AdsEvent.AdsEventType.gotAds);
					} catch (Exception e) {}
				} else {
					Logger.log(TAG, "runableRequestAds xml isEmpty");
					try {
						dispatchEvent(null, AdsEvent.AdsEventType.noAdsToShow);
					} catch (Exception e) {}
					Logger.log(TAG, "vastModel2 onResponse: null");
					// With no ads to play, the host is resumed here because no break will resume
					// it later.
					player.resume();
				}
			} else {
				player.resume();
				Logger.log(TAG, "runableRequestAds xml isEmpty");
				dispatchEvent(null, AdsEvent.AdsEventType.noAdsToShow);
				Logger.log(TAG, "vastModel2 onResponse: null");
			}
			requestingAds = false;
		}
	};

	@Override public void onCompletion() {
		// Stops the progress loop before advanceAd; the next ad's onPrepared starts it again.
		removeCallbacks(progressRunnable);

		// A "start" or "end" lookup in checkAds can leave currentAds null.
		if (null != currentAds) {
			advanceAd();
		}
	}

	@Override public void onPrepared() {
		if (!muted) {
			videoView.setVolume(volume);
		}
		prepared = true;
		// A countdown preload only prepares; checkAds starts it when the countdown ends, which
		// needs prepared to be true.
		if (!inAdsBefore) {
			loadingProgress.setVisibility(View.GONE);

			videoView.start();
			setMuted(muted);
			AdsModel adsModel = null;
			if ((currentAds != null) && (currentAds.size() > 0)) {
				try {
					adsModel = currentAds.get(currentAdIndex);
				} catch (Exception e) {}
			}
			dispatchEvent(adsModel, AdsEvent.AdsEventType.loaded);
		}

		// Starts the once-per-second progress loop for preloads and playing ads alike.
		postDelayed(progressRunnable, 1000);
	}

	public int getCurrentPercent() {
		if (videoView != null) {
			// For example, 15000 ms of 30000 ms gives 50. A duration of zero makes the float
			// division give NaN, which casts to 0 for position 0, or Infinity, which casts to
			// Integer.MAX_VALUE, for any later position.
			return (int) (((float) videoView.getCurrentPosition() / (float) videoView.getDuration()) * 100f);
		} else {
			return 0;
		}
	}

	/**
	 * The skipped event carries the current ad. With hideMultiAds set, the index is then pushed to
	 * the list size. The advanceAd increment then passes the end, so one skip ends the whole break.
	 */
	public void skipAd() {
		try {
			dispatchEvent(currentAds.get(currentAdIndex), AdsEvent.AdsEventType.skipped);
		} catch (Exception e) {}
		if (hideMultiAds) {
			currentAdIndex = currentAds.size();
		}

		advanceAd();
	}

	/**
	 * Called on completion, skip and error. Only the final branch ends the break; the other branch
	 * just stops the current ad and waits for the next checkAds tick to show the next index.
	 */
	public void advanceAd() {

		currentAdIndex = currentAdIndex + 1;
		if (currentAdIndex >= currentAds.size()) {
			dispatchEvent(null, AdsEvent.AdsEventType.complete);
			currentAds.clear();
			currentAdIndex = 0;

			// The host is sent back two seconds so that content resumes just before the break. For
			// example, 60500 ms of 120000 gives a seek to 58500, and 1500 ms gives 0. At 120000 of
			// 120000 the whole seconds are equal, so no seek happens and no contentresumerequested
			// is sent.
			int currentPosition = player.getCurentTime();
			int duration = player.getDurationPlayer();
			int seekToTime = -1000;
			int backTime = 2000;

			if ((currentPosition - backTime) <= 0) {
				seekToTime = 0;
			} else {
				if ((currentPosition / 1000) < (duration / 1000)) {
					seekToTime = currentPosition - backTime;
				}
			}

			if (seekToTime != -1000) {
				player.seekTo(seekToTime);
				dispatchEvent(null, AdsEvent.AdsEventType.contentresumerequested);
			}
			if (null != videoView) {
				videoView.reset();
			}
			try {
				adContainer.removeView(videoView);
				adContainer.removeAllViews();
				videoView = null;
			} catch (Exception e) {}
			// Fades the container out, and setControlsVisibility then hides it, the controls and
			// the counter.
			Animation animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_ads);
			adContainer.startAnimation(animationFadeOut);

			setControlsVisibility(View.GONE);
			adShowing = false;
			inAdsBefore = false;
		} else {
			if (videoView != null) {
				videoView.stopPlayback();
			}
			// Clearing adShowing lets the next checkAds tick reach showAd. For a mid-roll,
			// currentAds is not replaced because its offset is now in shownOffsets, so the tick
			// keeps the same list and calls showAd at the new index.
			adShowing = false;
			startSent = false;
			firstQuartileSent = false;
			midpointSent = false;
			thirdQuartileSent = false;
			Logger.log(TAG, "checkProgressAds : >= 99 : 99%   currentListVast: " + currentAds.get(0)
					.getAdsTitles());
			dispatchEvent(null, AdsEvent.AdsEventType.complete);
		}
	}

	public boolean onError(Exception e) {
		// The failed ad is skipped; with hideMultiAds this ends the whole break.
		skipAd();
		dispatchEvent(null, AdsEvent.AdsEventType.playError);

		Logger.log(TAG, "onError Exception: " + e.getMessage());

		return true;
	}

	/**
	 * Needed for each new video view before it is added, so prepare, completion and error events
	 * reach this class.
	 */
	public final void attachVideoListeners() {
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		volume = videoView.getVolume();
		if (volume <= 0) {
			volume = 0.5f;
		}
		muteImage.setImageResource(R.drawable.icon_unmute);
	}

	public final void parseVastXml(String vastXml) {
		Document document = XmlTools.stringToDocument(vastXml);

		AdsModel adsModel = new AdsModel(document);

		List<AdsModel> vastModels = adsModel.getAllVASTModels();
		// A response with no direct VAST ads is read as VMAP. Each vmap:AdBreak gives its
		// timeOffset to every ad fetched from the trimmed text of its vmap:AdSource children.
		if (vastModels.size() == 0) {
			directVast = false;

			SerializableDocument serializableDocument = new SerializableDocument(document);

			List<AdsModel> vastAdsModels = new ArrayList<>(5);

			NodeList vmapList = serializableDocument.document.getElementsByTagName("vmap:AdBreak");
			int vmapNodeLength = vmapList.getLength();
			for (int j = 0; j < vmapNodeLength; j++) {
				Node vmapNode = vmapList.item(j);
				String timeOffset = XmlTools.getAttribute(vmapNode, "timeOffset");

				NodeList vastNodeList = vmapNode.getChildNodes();
				for (int k = 0; k < vastNodeList.getLength(); k++) {
					Node vastNode = vastNodeList.item(k);
					String vastNodeName = vastNode.getNodeName();

					if (vastNodeName.equalsIgnoreCase("vmap:AdSource")) {
						String adSourceContent = vastNode.getTextContent().trim();
						String adSourceXml = AdsUtils.fetchRequest(adSourceContent);
						document = XmlTools.stringToDocument(adSourceXml);

						AdsModel vastModel = new AdsModel(document);
						vastModel.setTimeOffset(timeOffset);
						vastAdsModels.add(vastModel);
					}
				}
			}
			// VMAP ads sharing an offset are appended to one list in document order, so they play
			// as one multi-ad break.
			for (AdsModel vastModel : vastAdsModels) {
				String offset = vastModel.getTimeOffset();
				if (adsByOffset.containsKey(offset)) {
					List<AdsModel> vastModelList = adsByOffset.get(offset);
					if (null == vastModelList) {
						vastModelList = new CopyOnWriteArrayList<>();
					}
					vastModelList.add(vastModel);
					adsByOffset.remove(offset);
					adsByOffset.put(offset, vastModelList);
				} else {
					List<AdsModel> vastModelList = new CopyOnWriteArrayList<>();
					vastModelList.add(vastModel);
					adsByOffset.put(offset, vastModelList);
				}
			}
		} else {
			directVast = true;
			// A direct VAST gets a key from the host time. At 0 s the formatted 0 is used;
			// otherwise the key is five seconds ahead, for example 35 s at 30 s. This lets
			// checkAds, which looks five seconds ahead, find it on the next tick and run the
			// countdown.
			int time = player.getCurentTime() / 1000;
			String offset;
			if (time <= 0) {
				offset = AdsUtils.formatTime(time);
			} else {
				offset = AdsUtils.formatTime(time + 5);
			}
			String timeOffset = adsModel.getTimeOffset();
			if (TextUtils.isEmpty(timeOffset)) {
				if (offset.equals("00:00:00")) {
					timeOffset = "start";
				} else {
					timeOffset = offset;
				}
			}
			// A zero time, given or derived, becomes "start", so checkAds plays it as a pre-roll
			// at positions up to 1000 ms.
			if (timeOffset.equals("00:00:00")) {
				timeOffset = "start";
			}
			if (vastModels.size() > 0) {
				for (AdsModel vastModel : vastModels) {
					vastModel.setTimeOffset(timeOffset);
				}
				// Unlike VMAP, this replaces any list already stored under the key.
				adsByOffset.put(timeOffset, vastModels);
				Logger.log(TAG, "getMediaFiles key " + timeOffset);

			}
		}
		// post runs checkAds on the view's UI thread even when parsing ran on another thread.
		adContainer.post(checkAdsRunnable);
	}

	public final void showAd(AdsModel adsModel) {

		String videoUrl = getMediaUrl(adsModel);
		Logger.log(TAG, "checkScreenForAdsAndShow: " + videoUrl);
		String offset = adsModel.getTimeOffset();
		player.pause();
		skipText.setVisibility(View.GONE);
		// Recording the offset here lets the termination test in checkAds count "start" and "end"
		// breaks, which skip the countdown.
		if (null != shownOffsets) {
			if (!shownOffsets.contains(offset)) {
				shownOffsets.add(offset);
			}
		} else {
			shownOffsets = new CopyOnWriteArrayList<>();
			if (!shownOffsets.contains(offset)) {
				shownOffsets.add(offset);
			}
		}
		adsModel.setCurrentUrlVideo(videoUrl);
		if (null == videoView) {
			videoView = new VideoView(getContext());
			attachVideoListeners();
			FrameLayout.LayoutParams videoParam = new FrameLayout.LayoutParams(-1, -1);
			adContainer.addView(videoView, videoParam);
		}

		// Only the first ad of a break fades in; later ads reuse the visible container.
		if (currentAdIndex <= 0) {
			Animation animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_ads);
			adContainer.startAnimation(animationFadeIn);
		}

		currentProgress.setProgress(0);
		currentProgress.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
		muteImage.setVisibility(View.VISIBLE);
		learnMoreText.setVisibility(View.VISIBLE);
		adContainer.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(adsModel.getAdsTitles());
		if (videoView != null) {
			try {
				videoView.stopPlayback();
			} catch (Exception e) {}
		}
		Uri adverts;
		try {
			adverts = Uri.parse(videoUrl);
			if (adverts == null) {
				throw new NullPointerException("Adverts uri is null.");
			}
		} catch (Exception e) {
			adShowing = true;

			dispatchEvent(currentAds.get(currentAdIndex), AdsEvent.AdsEventType.contentpauserequested);
			skipAd();
			return;
		}
		videoView.setVideoURI(adverts);
		dispatchEvent(adsModel, AdsEvent.AdsEventType.adbuffering);
		try {
			String skip = adsModel.getSkipOffset();
			// The skip offset is read as H:M:S, so "00:01:30" gives 90 seconds. Any missing or
			// malformed value falls back to 6. The result goes into the static AdsConstants field,
			// which every instance shares.
			String[] skipOffsetSplit = skip.split(":");
			int hour = Integer.parseInt(skipOffsetSplit[0]);
			int minute = Integer.parseInt(skipOffsetSplit[1]);
			int seconds = Integer.parseInt(skipOffsetSplit[2]);
			AdsConstants.defaultSkipOffset = hour * 3600 + minute * 60 + seconds;
		} catch (Exception e) {
			AdsConstants.defaultSkipOffset = 6;
		}
		skipOffset = AdsConstants.defaultSkipOffset;
		updateAdCounter();
		if (null != eventListener) {
			dispatchEvent(adsModel, AdsEvent.AdsEventType.loaded);
		}

		// While this is true, checkAds only reschedules itself, until advanceAd clears it.
		adShowing = true;

		dispatchEvent(currentAds.get(currentAdIndex), AdsEvent.AdsEventType.contentpauserequested);
	}

	/**
	 * For VMAP ads, the file best suited to the view size is chosen. For direct VAST ads, the
	 * first media file is taken as is; an ad without one gives a null URL.
	 */
	public final String getMediaUrl(AdsModel adsModel) {
		String url;
		if (!directVast) {
			// The view's size before layout is 0 by 0, and every file then passes the size test,
			// so the smallest one is picked.
			MediaFile mediaFile = pickBestMedia(getWidth(), getHeight(), adsModel.getMediaFiles());
			url = mediaFile.value;
		} else {
			List<MediaFile> mediaFiles = adsModel.getMediaFiles();
			url = mediaFiles.isEmpty() ? null : mediaFiles.get(0).value;
		}
		return url;
	}

	public final boolean hasOffset(String offset) {

		if (null != shownOffsets) {
			return shownOffsets.contains(offset);
		} else {
			// Creates the list on demand, so callers can add to shownOffsets right after a false
			// result.
			shownOffsets = new CopyOnWriteArrayList<>();
			return false;
		}
	}

	public final void checkAds() {
		// Keeps polling during an ad without re-matching breaks.
		if (adShowing) {
			adContainer.postDelayed(checkAdsRunnable, 1000);
			return;
		}
		// checking guards re-entry, and a missing player skips matching but still reschedules
		// below.
		if (!checking && player != null) {
			checking = true;
			int duration = player.getDurationPlayer();
			int currentPosition = player.getCurentTime();
			// For example, at 55200 ms this formats 60 seconds.
			String currentTime = AdsUtils.formatTime(currentPosition / 1000 + 5);

			Logger.log(TAG,
					"currentPosition):  " + currentPosition + " duration:  " + duration + " | listTimeOfSetShowed" + shownOffsets
							.size() + "   | mapListVAST:  " + adsByOffset.keySet().size() + " hideMultiAds: " + hideMultiAds);
			// Positions at or below one second count as the "start" break. Positions whose whole
			// seconds reach the duration's whole seconds count as the "end" break. Any other
			// position looks up the earliest time key not yet shown at or before the one formatted
			// from position plus five seconds, else that key itself, so a mid-roll is found five
			// ticks before its offset, or on the next tick when a late tick or a seek passed its
			// key. For example, at 55 s it matches the key for 60 s, which drives the countdown.
			if (currentPosition <= 1000) {
				inAdsBefore = false;
				// The "start" list is empty after its break is cleared, so a later tick under one
				// second does not pause the host again.
				currentAds = adsByOffset.get("start");
				if (currentAds != null) {
					if (!currentAds.isEmpty()) {
						player.pause();
					}
				}
			} else if ((currentPosition / 1000) >= (duration / 1000)) {
				inAdsBefore = false;
				currentAds = adsByOffset.get("end");
			} else {
				for (String offset : getSortedOffsets()) {
					if (offset.compareTo(currentTime) <= 0 && !hasOffset(offset)) {
						currentTime = offset;
						break;
					}
				}
				if (adsByOffset.containsKey(currentTime)) {
					inAdsBefore = true;
					currentAds = adsByOffset.get(currentTime);
				}
			}
			if ((currentAds != null) && (!currentAds.isEmpty())) {
				if (inAdsBefore) {
					if (adsBeforeLayout.getVisibility() != View.VISIBLE) {
						adsBeforeLayout.setVisibility(View.VISIBLE);
					}
					timeBeforeProgress.setProgress(countdown);
					Logger.log(TAG, "checkAdsBefore TIME_CHECK_ADS_BEFORE: " + countdown);
					// The first countdown tick preloads the break's first ad into the video view
					// while content keeps playing.
					if (countdown == 5) {
						Animation myAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_left_right);
						adsBeforeLayout.startAnimation(myAnimation);

						if ((videoView == null)) {
							videoView = new VideoView(getContext());
							attachVideoListeners();
							FrameLayout.LayoutParams videoParam = new FrameLayout.LayoutParams(-1, -1);
							adContainer.addView(videoView, videoParam);
						}
						if (videoView != null) {
							videoView.stopPlayback();
						}
						// Cleared so the start below waits for this preload's onPrepared, not a
						// prepared flag left from an earlier ad.
						prepared = false;
						currentAdIndex = 0;

						if ((currentAds != null) && (currentAdIndex < currentAds.size())) {
							AdsModel firstAdsModel = currentAds.get(currentAdIndex);
							currentOffset = firstAdsModel.getTimeOffset();
							String mediaUrl = getMediaUrl(firstAdsModel);
							if (!TextUtils.isEmpty(mediaUrl)) {
								videoView.setVideoURI(Uri.parse(mediaUrl));
								dispatchEvent(firstAdsModel, AdsEvent.AdsEventType.adbreakready);
							}
						}
					}
					// The ad starts on the seventh tick: counts 5 to 0 each decrement, and at -1
					// it runs, about six seconds after detection.
					if (countdown < 0) {
						Animation myAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_right_left);
						adsBeforeLayout.startAnimation(myAnimation);

						inAdsBefore = false;
						if (!hasOffset(currentOffset)) {
							shownOffsets.add(currentOffset);
						}
						countdown = 5;
						adsBeforeLayout.setVisibility(View.GONE);
						// If the preload has not prepared yet, nothing starts here. On the next
						// tick inAdsBefore is false and currentAds is kept, so the else branch
						// calls showAd for index 0, which loads it again.
						if ((prepared) && (videoView != null)) {
							player.pause();
							setControlsVisibility(View.VISIBLE);
							loadingProgress.setVisibility(View.GONE);
							updateAdCounter();
							adShowing = true;
							videoView.start();
						}
						adsBeforeLayout.setVisibility(View.GONE);
					} else {
						countdown = countdown - 1;
					}
				} else { //start ads
					// Pre-rolls, post-rolls and later ads of a started break go straight to
					// showAd; any exception from it counts as a failed ad.
					if (adContainer.getVisibility() != View.VISIBLE || currentAdIndex < currentAds.size()) {
						try {
							Logger.log(TAG, "checkAds numberOfAds multi " + currentAdIndex + " of " + currentAds.size());
							showAd(currentAds.get(currentAdIndex));
						} catch (Exception e) {
							skipAd();
						}
					}
				}
			}

			checking = false;
			// After advanceAd ends a break, the list is empty and the index is 0, which meets the
			// first test. With keys start, 00:01:00 and end, polling stops once all three are in
			// shownOffsets.
			if (((null == currentAds) || (currentAdIndex >= currentAds.size()))
					&& (shownOffsets.size() >= adsByOffset.keySet().size())) {
				adContainer.removeCallbacks(checkAdsRunnable);
				if ((null != currentAds) && (!currentAds.isEmpty())) {
					try {
						dispatchEvent(currentAds.get(currentAdIndex), AdsEvent.AdsEventType.alladscompleted);
					} catch (Exception e) {}
				} else {
					dispatchEvent(null, AdsEvent.AdsEventType.alladscompleted);
				}

				// Returns without rescheduling, so this is the only path that ends polling apart
				// from reset.
				player.resume();
				return;
			}
		}
		// Reached while an ad is not showing and breaks remain, or while checking or the player is
		// missing.
		adContainer.postDelayed(checkAdsRunnable, 1000);
	}

	/**
	 * Sorts keys as strings with "start" read as 00:00:00, so it comes first. "end" sorts after
	 * every digit-led key because 'e' follows the digits.
	 */
	public List<String> getSortedOffsets() {
		List<String> keys = new ArrayList<String>(adsByOffset.keySet());
		Collections.sort(keys, new Comparator<String>() {

			@Override public int compare(String o1, String o2) {
				if (o1.equals("start")) {
					o1 = "00:00:00";
				}
				if (o2.equals("start")) {
					o2 = "00:00:00";
				}
				return o1.compareTo(o2);
			}
		});

		if (adsByOffset == null) {
			keys = new CopyOnWriteArrayList<String>();
		}

		return keys;
	}

	/**
	 * Orders files by pixel area, smallest first, and never returns 0. For example, 640x360
	 * (230400) against 1280x720 (921600) gives -1, and equal areas give 1.
	 */
	public static int compareByArea(MediaFile a, MediaFile b) {

		if ((a.width * a.height) >= (b.width * b.height)) {
			return 1;
		} else {
			return -1;
		}
	}

	public final void updateAdCounter() {
		if (currentAds.size() > 1) {
			numberOfAdsText.setVisibility(View.VISIBLE);
			// For example, index 1 of three ads shows "2 of 3 Ads"; a single ad hides the counter.
			numberOfAdsText.setText(String.format("%d of %d Ads", (currentAdIndex + 1), currentAds.size()));
		} else {
			numberOfAdsText.setVisibility(View.GONE);
			numberOfAdsText.setText("");
		}
	}

	/**
	 * The listener is told first. Tracking is posted only when an ad is passed, so events sent
	 * with null, such as mute, quartiles and complete, reach the listener alone.
	 */
	public final void dispatchEvent(final AdsModel ads, final AdsEvent.AdsEventType eventType) {
		AdsEvent event = new AdsEvent() {

			@Override public AdsModel getAds() {
				return ads;
			}

			@Override public AdsEventType getType() {
				return eventType;
			}
		};

		if (null != eventListener) {
			eventListener.onAdsEventListener(event);
		}

		if (ads != null) {
			final Map<AdsEvent.AdsEventType, List<String>> trackingUrls = ads.getTrackingUrls();
			if (trackingUrls != null && trackingUrls.containsKey(eventType) &&
					trackingUrls.get(eventType) != null && trackingUrls.get(eventType)
					.size() > 0) {
				try {
					// Only the first URL listed for the event type is requested, and a failed
					// request is ignored.
					APIRequest.postRequest(trackingUrls.get(eventType).get(0));
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Shows or hides every ad control and the container together; the video view's own visibility
	 * is left as it is.
	 */
	public final void setControlsVisibility(int visibility) {
		loadingProgress.setVisibility(visibility);
		currentProgress.setVisibility(visibility);
		adsBeforeLayout.setVisibility(visibility);
		muteImage.setVisibility(visibility);
		learnMoreText.setVisibility(visibility);
		skipText.setVisibility(visibility);
		numberOfAdsText.setVisibility(visibility);
		adContainer.setVisibility(visibility);
		titleText.setVisibility(visibility);
	}

	public void setAdsEventListener(OnAdsEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public final MediaFile pickBestMedia(int width, int height, List<MediaFile> mediaFiles) {
		// Sorts the list it is given in place, smallest area first, then returns the first file
		// covering the view in both dimensions. For example, a 1080x608 view with 640x360,
		// 1280x720 and 1920x1080 files picks 1280x720.
		Collections.sort(mediaFiles, AdsPlayerView::compareByArea);

		MediaFile mediaToUse = new MediaFile();

		for (MediaFile media : mediaFiles) {
			if ((media.width >= width) && (media.height >= height)) {
				return media;
			}
		}
		// No file covers the view, so the largest is used. With an empty list, the fresh MediaFile
		// is returned.
		if (null == mediaToUse.value && mediaFiles.size() > 0) {
			try {
				mediaToUse = mediaFiles.get(mediaFiles.size() - 1);
			} catch (Exception e) {}
		}
		return mediaToUse;
	}

	/**
	 * Runs every second from onPrepared until completion or reset removes it, or until the video
	 * view is gone.
	 */
	@SuppressLint("SetTextI18n") public final void updateProgress() {
		if (videoView == null) {
			return;
		}
		int progress = getCurrentPercent();
		// A lower percent than the bar means a new ad has begun, so the bar restarts from zero.
		if (currentProgress.getProgress() > progress) {
			currentProgress.setProgress(0);
		}

		try {
			if (!inAdsBefore)
				dispatchEvent(null, AdsEvent.AdsEventType.adprogress);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the highest band reached is checked on each tick. A jump from 20% to 80% sends
		// thirdQuartile but never firstQuartile or midpoint for that ad.
		if (progress >= 75) {
			if (!thirdQuartileSent) {
				Logger.log(TAG, "checkProgressAds : >= 75 : " + progress + "%   numberAdsShow: " + currentAdIndex);
				dispatchEvent(null, AdsEvent.AdsEventType.thirdQuartile);
				thirdQuartileSent = true;
			}
		} else if (progress >= 50) {
			if (!midpointSent) {
				Logger.log(TAG, "checkProgressAds : >= 50 : " + progress + "%   numberAdsShow: " + currentAdIndex);
				dispatchEvent(null, AdsEvent.AdsEventType.midpoint);
				midpointSent = true;
			}
		} else if (progress >= 25) {
			if (!firstQuartileSent) {
				Logger.log(TAG, "checkProgressAds : >= 25 : " + progress + "%   numberAdsShow: " + currentAdIndex);
				dispatchEvent(null, AdsEvent.AdsEventType.firstQuartile);
				firstQuartileSent = true;
			}
		} else if (progress >= 0) {
			if (!startSent) {
				Logger.log(TAG, "checkProgressAds : >= 0 : " + progress + "%   numberAdsShow: " + currentAdIndex);
				dispatchEvent(null, AdsEvent.AdsEventType.start);
				startSent = true;
			}
		}

		// Animates the bar over one second, matching the tick interval.
		ObjectAnimator animation = ObjectAnimator.ofInt(currentProgress, "progress", progress);
		animation.setDuration(1000);
		animation.setInterpolator(new LinearInterpolator());
		animation.start();

		// For example, a skip offset of 6 at 2500 ms leaves 4, shown after the prefix with
		// skipping disabled. From 6000 ms the value is 0, and the skip text enables.
		skipOffset = AdsConstants.defaultSkipOffset - (videoView.getCurrentPosition() / 1000);
		if (skipOffset > 0) {
			if (videoView.isPlaying()) {
				skipText.setVisibility(View.VISIBLE);
			} else {
				skipText.setVisibility(View.GONE);
			}
			skipText.setText(skipPrefix + " " + skipOffset);
			skipText.setEnabled(false);
		} else {
			String skipTitle = getContext().getString(R.string.string_skipable);
			skipText.setText(skipTitle);
			skipText.setEnabled(true);
		}
		postDelayed(progressRunnable, 1000);
	}

	/**
	 * Without a video view, or before prepare, only the flag is stored. onPrepared then applies
	 * the volume and calls this again to set the icon and send the event.
	 */
	public final void setMuted(boolean muted) {
		if (videoView == null) {
			this.muted = muted;
			return;
		}
		if (prepared) {
			if (muted) {
				muteImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_mute));
				videoView.setVolume(0.0f);
				dispatchEvent(null, AdsEvent.AdsEventType.mute);
			} else {
				muteImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_unmute));
				videoView.setVolume(volume);
				dispatchEvent(null, AdsEvent.AdsEventType.unmute);
			}
		}
		this.muted = muted;
	}

}
