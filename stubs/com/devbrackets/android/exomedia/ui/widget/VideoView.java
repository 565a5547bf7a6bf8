/*
 * Stand-in for ExoMedia's VideoView, whose own dependencies are not served here: only the members
 * the ads player calls, playing through android.media.MediaPlayer on this view's surface. The
 * player is released when the view leaves its window.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.IOException;

/**
 * Extends SurfaceView and drives one android.media.MediaPlayer directly, unlike ExoMedia's
 * VideoView, which extends RelativeLayout. Here, start, pause, position and duration do nothing or
 * give 0 until the prepared callback sets the flag. Any error or detach from the window clears
 * that flag.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private OnPreparedListener onPreparedListener;
	private OnCompletionListener onCompletionListener;
	private OnErrorListener onErrorListener;
	private boolean prepared;
	private float volume = 1.0f;

	public VideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
		mediaPlayer.setOnPreparedListener(mp -> {
			prepared = true;
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared();
			}
		});
		mediaPlayer.setOnCompletionListener(mp -> {
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion();
			}
		});
		mediaPlayer.setOnErrorListener((mp, what, extra) -> reportError(new IOException("MediaPlayer error " + what + ", " + extra)));
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	/** Prepares the media asynchronously; a source that cannot be opened reaches the error listener. */
	public void setVideoURI(Uri uri) {
		reset();
		try {
			mediaPlayer.setDataSource(getContext(), uri);
			mediaPlayer.setVolume(volume, volume);
			mediaPlayer.prepareAsync();
		} catch (IOException | RuntimeException e) {
			post(() -> reportError(e));
		}
	}

	public void start() {
		if (prepared) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	public long getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	public void stopPlayback() {
		if (prepared) {
			mediaPlayer.stop();
			prepared = false;
		}
	}

	public void reset() {
		prepared = false;
		mediaPlayer.reset();
	}

	public void setVolume(float volume) {
		this.volume = volume;
		mediaPlayer.setVolume(volume, volume);
	}

	public float getVolume() {
		return volume;
	}

	private boolean reportError(Exception e) {
		prepared = false;
		return onErrorListener != null && onErrorListener.onError(e);
	}

	@Override public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}

	@Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override public void surfaceDestroyed(SurfaceHolder holder) {
		mediaPlayer.setDisplay(null);
	}

	@Override protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		prepared = false;
		mediaPlayer.release();
	}
}
